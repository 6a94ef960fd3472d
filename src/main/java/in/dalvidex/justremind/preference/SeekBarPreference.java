/*
 * Shows an integer setting on a seek bar and saves it as an int, with a SeekBarHelper holding the
 * bar's state. Each constructor builds the helper with this preference as its listener, so value
 * changes come back through onValueChanged, which persists the value and notifies listeners. Max
 * and enabled changes are written to the helper's fields first and reach the SeekBar only once a
 * view has been bound.
 */
package in.dalvidex.justremind.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import in.dalvidex.lib.preference.Preference;

import unnamed.OnSeekBarValueChangeListener;
import unnamed.SeekBarHelper;

/**
 * Preference that shows a seek bar and persists its value as an int.
 */
public class SeekBarPreference extends Preference implements
        OnSeekBarValueChangeListener {

    public SeekBarHelper seekBarHelper;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(2131492962);
        seekBarHelper = new SeekBarHelper(getContext(),attrs, this);
    }

    public SeekBarPreference(Context context) {
        super(context, null);
        setLayoutResource(2131492962);
        seekBarHelper = new SeekBarHelper(getContext(), null,this);
    }

    @Override public void onValueChanged(int value) {
        persistInt(value);
        notifyChanged();
    }

    public void setValue(int value) {
        this.seekBarHelper.setValue(value);
    }

    public void setMax(int max) {
        SeekBarHelper helper = this.seekBarHelper;
        helper.max = max;
        // The helper's seekBar stays null until bindView runs, so this check lets setMax be called
        // before the preference is shown.
        helper.refresh();
        SeekBar seekBar = helper.seekBar;
        if (seekBar != null) {
            seekBar.setMax(helper.max);
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        this.seekBarHelper.bindView(view);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Used when the XML default attribute has no int value, so the default becomes 50.
        return a.getInt(index, 50);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        SeekBarHelper helper = this.seekBarHelper;
        int max = helper.max;
        // Integer division, so a max of 100 gives 50 and a max of 7 gives 3. This is the fallback
        // when nothing has been persisted.
        int half = max / 2;
        if (restoreValue) {
            helper.setValue(getPersistedInt(half));
        } else {
            // Fall back to the middle of the range if the default value is not an Integer
            helper.value = max / 2;
            // A non-Integer default throws ClassCastException and a null default throws
            // NullPointerException on unboxing. Both are swallowed, so max / 2 stays as the value.
            try {
                helper.value = (Integer) defaultValue;
            } catch (Exception e) {}
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        SeekBarHelper helper = this.seekBarHelper;
        // The flag is stored even when no SeekBar is bound yet.
        helper.disabled = !enabled;
        SeekBar seekBar = helper.seekBar;
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
    }
}
