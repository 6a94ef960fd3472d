package in.dalvidex.lib.pref;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

public class RingTonePreference extends Preference {
	public int                     ringtoneType = RingtoneManager.TYPE_ALL;
	
	public RingTonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

        // The intent is built with the ringtone picker action.
        setIntent(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
	}

    @Override
	public final void onAttachedToHierarchy(androidx.preference.PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
	}

    @Override
    public final Object onGetDefaultValue(TypedArray ta, int index) {
        // The default is kept as a string, which is the form onSetInitialValue casts it to.
        return ta.getString(index);
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String value = (String) defaultValue;

		// Nothing is written when restoring. Otherwise a non-empty default is parsed as a URI and
		// its string form passed to persistString; an empty or null default writes nothing.
		if(restoreValue) {
			return;
		}

        if(!TextUtils.isEmpty(value)) {
			Uri uri = Uri.parse(value);
			persistString(uri != null ? uri.toString() : "");
		}
    }
}
