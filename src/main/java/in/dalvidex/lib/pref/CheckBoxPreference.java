/*
 * Restyles the standard check box preference row each time it is bound. After the library binds
 * it, the row goes through the shared item styling and gets a background colour picked by theme
 * mode. Its title and summary then take the primary and secondary text colours and may wrap over
 * several lines.
 */
package in.dalvidex.lib.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ColorHelper;
import androidx.preference.PreferenceViewHolder;
import unnamed.ThemeHelper;

public class CheckBoxPreference extends androidx.preference.CheckBoxPreference {
	
	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		ThemeHelper.styleItemView(holder.itemView);

		// list background colour for the current theme mode
		int state = ThemeHelper.getThemeMode(getContext());
		// Theme mode 2 selects one colour resource; every other mode value falls back to the
		// second.
		if(state == 2) {
			holder.itemView.setBackgroundColor(ColorHelper.getColor(getContext(), 2131099671));
		}
		else {
			holder.itemView.setBackgroundColor(ColorHelper.getColor(getContext(), 2131099670));
		}

		TextView titleView = holder.itemView.findViewById(android.R.id.title);
		titleView.setTextColor(ThemeHelper.getPrimaryTextColor(getContext()));
		// Clearing the ellipsis and the single-line limit lets long text wrap instead of being cut
		// off.
		titleView.setEllipsize(null);
		titleView.setSingleLine(false);

		TextView summaryView = holder.itemView.findViewById(android.R.id.summary);
		summaryView.setTextColor(ThemeHelper.getSecondaryTextColor(getContext()));
		summaryView.setEllipsize(null);
		summaryView.setSingleLine(false);
	}
}
