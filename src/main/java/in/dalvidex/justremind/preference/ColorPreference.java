/*
 * A Preference that stores an int colour-scheme index. On bind it places a swatch of the stored
 * scheme's colour in the row's widget frame. A click opens ColorPickerDialog seeded with the
 * stored index; a picked value is persisted only if the change listener accepts it, and
 * notifyChanged then rebinds the row so the swatch updates.
 */
package in.dalvidex.justremind.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import in.dalvidex.justremind.utils.AppUtils;
import in.dalvidex.justremind.views.ColorPickerDialog;

/**
 * The colour scheme row: shows the chosen scheme's colour and, on a click, the colour picker.
 * Stores the picked index 0-7.
 */
public class ColorPreference extends Preference {

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No widget layout is inflated; the swatch is built in code in onBindView.
		setWidgetLayoutResource(0);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A missing XML default reads as 0.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, nothing is read here, because the value is read with getPersistedInt at
		// bind and click time.
		if (!restoreValue)
			persistInt((Integer) defaultValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			frame.removeAllViews();
			ImageView swatch = new ImageView(getContext());
			// 31 dp converted to pixels; for example, density 2.0 gives 62 px.
			int size = (int) (31 * getContext().getResources().getDisplayMetrics().density);
			swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			// The stored index is mapped through COLOR_MAP to a background resource.
			swatch.setBackgroundResource(AppUtils.COLOR_MAP.get(getPersistedInt(0)));
			frame.addView(swatch);
			frame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onClick() {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), getPersistedInt(0));
		dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// callChangeListener lets a registered listener veto the pick, and then nothing is
				// stored.
				if (callChangeListener(color)) {
					persistInt(color);
					notifyChanged();
				}
			}
		});
		dialog.show();
	}
}
