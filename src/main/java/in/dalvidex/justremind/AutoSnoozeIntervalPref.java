/*
 * Dialog setting that picks an auto-snooze interval in minutes on a seek bar. Each open reloads
 * the stored value, and onProgressChanged keeps currentValue and its label in step with the bar. A
 * positive close stores currentValue and calls notifyChanged, so getSummary is redrawn.
 */
package in.dalvidex.justremind;

import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class AutoSnoozeIntervalPref extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private Context context;
	private TextView valueView;
	private SeekBar seekBar;
	private final int minValue, maxValue, defaultValue;
	private int currentValue;

	public AutoSnoozeIntervalPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// When the XML omits them, the bounds fall back to 1 and 60 and the default falls back to
		// 5.
		this.minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/in.dalvidex.justremind", "minValue", 1);
		this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/in.dalvidex.justremind", "maxValue", 60);
		this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 5);
	}
	private String formatValueLabel(int value) {
		String res;
		Resources resources = context.getResources();
		// getQuantityString picks the plural form of R.plurals.minute for value, so 1 and 5 can
		// get different words after the number.
		res = new StringBuilder(Integer.toString(currentValue)).append(" ")
				.append(resources.getQuantityString(R.plurals.minute, value)).toString();
		return res;
	}
	@Override
	public CharSequence getSummary() {
		String summary = super.getSummary().toString();
		// The summary text serves as a format pattern, filled with the stored value or
		// defaultValue.
		return String.format(summary, getPersistedInt(defaultValue));
	}
	@Override
	protected View onCreateDialogView() {
		currentValue = getPersistedInt(defaultValue);
		LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.autosnooze_number_picker, null);
		// Set Min value.
		TextView minTv = (TextView) view.findViewById(R.id.txvAutoSnoozeMinInterval);
		minTv.setTypeface(BaseApplication.getTypeFLatoReg());
		minTv.setText(Integer.toString(minValue));
		// Set Max value.
		TextView maxTv = (TextView) view.findViewById(R.id.txvAutoSnoozeMaxInterval);
		maxTv.setTypeface(BaseApplication.getTypeFLatoReg());
		maxTv.setText(Integer.toString(maxValue));
		// Setup seekbar. 
		seekBar = (SeekBar)view.findViewById(R.id.skbAutoSnoozeNumberPicker);
		// The bar counts from zero, so it is offset by minValue: bounds 1 and 60 give progress 0
		// to 59, and a stored 5 shows as progress 4.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		// Set seekbar active value
		valueView = (TextView) view.findViewById(R.id.txvAutoSnoozeActual);
		valueView.setTypeface(BaseApplication.getTypeFLatoReg());
		valueView.setText(formatValueLabel(currentValue));
		
		return view;
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	    if (positiveResult) {
	        // Cancel skips this block and leaves storage unchanged; the next open starts from the
	        // stored value again.
	        if (shouldPersist())
	        	persistInt(currentValue);
	        notifyChanged();
	    }
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Maps progress back: 4 plus minValue 1 gives 5 minutes.
		currentValue = minValue + progress;
		valueView.setText(formatValueLabel(currentValue));
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
