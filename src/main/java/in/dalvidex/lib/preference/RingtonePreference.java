/*
 * Keeps the platform ringtone picker's behaviour but restyles its row each time it is bound. It
 * applies the shared preference style, colours the title and summary from PreferenceThemeUtils,
 * and lets both wrap over several lines instead of being cut off.
 */
package in.dalvidex.lib.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.PreferenceThemeUtils;

public class RingtonePreference extends android.preference.RingtonePreference {

	public RingtonePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		PreferenceThemeUtils.applyStyle(view);
		// The casts and calls assume the bound layout contains both android.R.id.title and
		// android.R.id.summary.
		TextView titleView = (TextView) view.findViewById(android.R.id.title);
		titleView.setTextColor(PreferenceThemeUtils.getTitleColor(getContext()));
		titleView.setEllipsize(null);
		titleView.setSingleLine(false);
		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		summaryView.setTextColor(PreferenceThemeUtils.getSummaryColor(getContext()));
		summaryView.setEllipsize(null);
		summaryView.setSingleLine(false);
	}

}
