/*
 * Preference that stores a ringtone URI as a string and uses the system ringtone picker intent as
 * its action. The XML default is read as a string and is parsed and persisted only when no stored
 * value is being restored.
 */
package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.PreferenceManager;

public class RingTonePreference extends Preference {
    public int ringtoneType = RingtoneManager.TYPE_ALL;

    public RingTonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIntent(new Intent(RingtoneManager.ACTION_RINGTONE_PICKER));
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValuee) {
        String defValue = (String) defaultValuee;
        // When restoreValue is true the stored string is left as it is. An empty or missing
        // default persists nothing.
        if (restoreValue)
            return;
        // Get the default value from the XML attributes
        if (!TextUtils.isEmpty(defValue)) {
            Uri ringtoneUri = Uri.parse(defValue);
            persistString(ringtoneUri != null ? ringtoneUri.toString() : "");
        }
    }

    @Override
    public void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Reads the XML default as a string, which onSetInitialValue then casts.
        return a.getString(index);
    }

}
