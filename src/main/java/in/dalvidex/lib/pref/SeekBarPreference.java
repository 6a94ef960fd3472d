/*
 * Preference row with a seek bar whose state lives in a SeekBarHelper, created with this object as
 * its callback. Both constructors set the row layout and build the helper. Binding hands the row
 * view to the helper, and updateTitleColor also enables or disables the bar.
 */
package in.dalvidex.lib.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import unnamed.SeekBarCallback;

public class SeekBarPreference extends Preference implements SeekBarCallback {
	public SeekBarHelper seekBarHelper;

	public SeekBarPreference(Context context) {
		super(context, null);

		// layout resource of the seek bar row
		setLayoutResource(2131492866);

		seekBarHelper = new SeekBarHelper(context, null, this);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// layout resource of the seek bar row
		setLayoutResource(2131492866);

		seekBarHelper = new SeekBarHelper(context, attrs, this);
	}
	
	@Override
	public final void updateTitleColor(boolean enable) {
		super.updateTitleColor(enable);

		// The flag is stored on the helper even while seekBar is still null, so the disabled state
		// is kept.
		seekBarHelper.disabled = !enable;

		View seekBar = seekBarHelper.seekBar;

		if(seekBar != null) {
			seekBar.setEnabled(enable);
		}
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		holder.itemView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);

		seekBarHelper.bind(holder.itemView);
	}

	@Override
	public final Object onGetDefaultValue(TypedArray a, int index) {
		// A missing default attribute yields 50.
		return a.getInt(index, 50);
	}

	@Override
	public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Restoring reads the stored int, falling back to half the helper's max (50 when max is
		// 100), and passes it through setCurrentValue. Otherwise the field is set directly.
		int initialValue = seekBarHelper.max / 2;

		if(restoreValue) {
			initialValue = getPersistedInt(initialValue);
			seekBarHelper.setCurrentValue(initialValue);
			return;
		}

		seekBarHelper.currentValue = seekBarHelper.max / 2;

		// A null or non-Integer default fails the cast and leaves the midpoint in place.
		try {
			seekBarHelper.currentValue = (Integer) defaultValue;
		} catch(Exception e) {
			// keep the middle value when no usable default is given
		}
	}
	
	public interface SeekBarMarker {
	}
}
