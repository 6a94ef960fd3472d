/*
 * Dialog setting that picks an alarm buzz duration in seconds on a seek bar. Each time the dialog
 * opens it reloads the stored value, onProgressChanged edits currentValue as the bar moves, and
 * only a positive close stores that value and refreshes the summary.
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

public final class AlarmBuzzDurationPref extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private Context context;
	private TextView valueView;
	private SeekBar seekBar;
	private final int minValue, maxValue, defaultValue;
	/**
	 * Working value while the dialog is open; it is reset from storage on each open, so a
	 * cancelled edit is dropped.
	 */
	private int currentValue;

	public AlarmBuzzDurationPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Bounds come from the app's own attribute namespace, falling back to 2 and 30; the
		// default is android:defaultValue, falling back to 20.
		this.minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/in.dalvidex.justremind", "minValue", 2);
		this.maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/in.dalvidex.justremind", "maxValue", 30);
		this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 20);
	}
	private String formatValueLabel(int value) {
		Resources res = context.getResources();
		// Built from currentValue, a space and the R.string.sec text.
		return new StringBuilder(Integer.toString(currentValue)).append(" ")
				.append(res.getString(R.string.sec)).toString();
	}
	@Override
	public CharSequence getSummary() {
		String summary = super.getSummary().toString();
		// The summary text is a format pattern, filled with the stored value or, if none is
		// stored, defaultValue.
		return String.format(summary, getPersistedInt(defaultValue));
	}
	@Override
	protected View onCreateDialogView() {
		currentValue = getPersistedInt(defaultValue);
		LayoutInflater inflater = (LayoutInflater) getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.buzzduration_number_picker, null);
		// Set Min value.
		TextView minTv = (TextView) view.findViewById(R.id.txvBuzzDurationMin);
		minTv.setTypeface(BaseApplication.getTypeFLatoReg());
		minTv.setText(Integer.toString(minValue));
		// Set Max value.
		TextView maxTv = (TextView) view.findViewById(R.id.txvBuzzDurationMax);
		maxTv.setTypeface(BaseApplication.getTypeFLatoReg());
		maxTv.setText(Integer.toString(maxValue));
		// Setup seekbar. 
		seekBar = (SeekBar)view.findViewById(R.id.skbBuzzDurationNumberPicker);
		// Progress starts at zero, so the range is shifted by minValue: bounds 2 and 30 give a bar
		// from 0 to 28, and a stored 20 sits at 18.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		// Set seekbar active value
		valueView = (TextView) view.findViewById(R.id.txvBuzzDurationActual);
		valueView.setTypeface(BaseApplication.getTypeFLatoReg());
		valueView.setText(formatValueLabel(currentValue));
		
		return view;
	}
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
	    if (positiveResult) {
	        if (shouldPersist())
	        	persistInt(currentValue);
	        notifyChanged();
	    }
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Reverses the shift: progress 18 plus minValue 2 gives 20.
		currentValue = minValue + progress;
		valueView.setText(formatValueLabel(currentValue));
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
