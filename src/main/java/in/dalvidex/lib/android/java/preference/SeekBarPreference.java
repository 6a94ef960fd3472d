/*
 * Preference whose row hosts a slider run by a SeekBarController. The controller is built from the
 * XML attributes with this object as its callback and is attached to the row on every bind. The
 * initial value comes from the persisted int when restoring, otherwise from the XML default (50
 * when the attribute holds no integer), otherwise half of the controller's max. updateTitleColor
 * also enables or disables the slider.
 */
package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import unnamed.PreferenceLayoutRes;
import unnamed.SeekBarCallback;
import unnamed.SeekBarController;
import androidx.preference.PreferenceViewHolder;

public class SeekBarPreference extends Preference implements SeekBarCallback {

    public SeekBarController seekBar;

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(PreferenceLayoutRes.seekbar_preference);
        seekBar = new SeekBarController(getContext(), attrs, this);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to 50 when the attribute holds no integer.
        return a.getInt(index, 50);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValuee) {
        // Half of max is the fallback; with a max of 100, the slider starts at 50 when nothing is
        // persisted.
        int defaultValue = seekBar.max / 2;
        if (restoreValue) {
            seekBar.setProgress(getPersistedInt(defaultValue));
        } else {
            // Sets progress directly rather than through setProgress. A default that is not an
            // Integer, null included, throws inside the try and leaves progress at max / 2.
            seekBar.progress = seekBar.max / 2;
            try {
                defaultValue = (Integer) defaultValuee;
                seekBar.progress = defaultValue;
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void updateTitleColor(boolean enabled) {
        super.updateTitleColor(enabled);
        // The disabled state is also stored on the controller, so it applies even before a view is
        // bound.
        seekBar.disabled = !enabled;
        if (seekBar.seekBarView != null) {
            seekBar.seekBarView.setEnabled(enabled);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // keep the icon view visible
        holder.itemView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        // The icon is forced visible first, and the controller is rebound on every bind so it
        // works with the row currently shown.
        seekBar.bindView(holder.itemView);
    }
}
