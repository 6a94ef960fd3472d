package in.dalvidex.justremind.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;

import android.support.v4.content.ContextCompat;

import in.dalvidex.justremind.utils.AppUtils;

/**
 * A {@link android.preference.Preference} with colors based on its theme.
 * 
 */
public class Preference extends android.preference.Preference {

	/**
	 * Cached from the most recent bind and null until the first one; a bind colors it by the
	 * enabled state.
	 */
	private TextView titleView;

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		BaseApplication.styleView(view);

		titleView = (TextView) view.findViewById(android.R.id.title);
		// The null checks let this work with layouts that have no title or summary.
		if (titleView != null) {
			titleView.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getThemedResId(getContext(),
					isEnabled() ? android.R.attr.textColorPrimaryInverse : android.R.attr.textColorSecondaryInverse)));
			titleView.setEllipsize(null);
			titleView.setSingleLine(false);
		}

		TextView summary = (TextView) view.findViewById(android.R.id.summary);
		if (summary != null) {
			summary.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getThemedResId(getContext(),
					android.R.attr.textColorSecondaryInverse)));
			summary.setEllipsize(null);
			summary.setSingleLine(false);
		}
	}

	/**
	 * Recolors the currently bound title; the next onBindView colors it the same way.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The title color also shows the enabled state.
		if (titleView != null) {
			if (enabled) {
				titleView.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getThemedResId(
						getContext(), android.R.attr.textColorPrimaryInverse)));
			} else {
				titleView.setTextColor(ContextCompat.getColor(getContext(), AppUtils.getThemedResId(
						getContext(),
						android.R.attr.textColorSecondaryInverse)));
			}
		}
	}
}
