/*
 * Renders a ringtone picker setting whose title and summary get inverse text colors from the
 * current theme and may span several lines. onBindView does this after the platform binds the row,
 * so it repeats on each rebind.
 */
package in.dalvidex.justremind.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;

import android.support.v4.content.ContextCompat;

import in.dalvidex.justremind.utils.AppUtils;

/**
 * A {@link android.preference.RingtonePreference} which has theme-based text color.
 * 
 */
public class RingtonePreference extends android.preference.RingtonePreference {

	public RingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		// Called first so the styling below overrides whatever the platform applied.
		super.onBindView(view);

		BaseApplication.styleView(view);

		// Title and summary must exist in the layout, because neither lookup is null-checked.
		TextView title = (TextView) view.findViewById(android.R.id.title);
		title.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getThemedResId(getContext(),
				android.R.attr.textColorPrimaryInverse)));
		title.setEllipsize(null);
		title.setSingleLine(false);

		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		summary.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getThemedResId(getContext(),
				android.R.attr.textColorSecondaryInverse)));
		summary.setEllipsize(null);
		summary.setSingleLine(false);
	}
}
