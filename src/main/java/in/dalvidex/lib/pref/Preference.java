/*
 * Base plain preference that the colour, seek bar and ringtone preferences extend. Binding styles
 * the row, sets a theme-mode background and recolours the title and summary. It keeps the title
 * view so that updateTitleColor can later switch it between the primary and secondary colour to
 * show the enabled or disabled state.
 */
package in.dalvidex.lib.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ColorHelper;
import androidx.preference.PreferenceViewHolder;
import unnamed.ThemeHelper;

public class Preference extends androidx.preference.Preference {
	public TextView titleView;
	
	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Does nothing until the row has been bound, since titleView is only assigned in
	 * onBindViewHolder. True gives the primary text colour and false the secondary.
	 */
	public void updateTitleColor(boolean enable) {
		if(titleView == null) {
			return;
		}
		
		if(enable) {
			titleView.setTextColor(ThemeHelper.getPrimaryTextColor(getContext()));
		}
		else {
			titleView.setTextColor(ThemeHelper.getSecondaryTextColor(getContext()));
		}
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		ThemeHelper.styleItemView(holder.itemView);

		// list background colour for the current theme mode
		int state = ThemeHelper.getThemeMode(getContext());
		if(state == 2) {
			holder.itemView.setBackgroundColor(ColorHelper.getColor(getContext(), 2131099671));
		}
		else {
			holder.itemView.setBackgroundColor(ColorHelper.getColor(getContext(), 2131099670));
		}

		// Stored in the field so later updateTitleColor calls reach the same view. A layout
		// without a title yields null, which both this method and updateTitleColor check.
		titleView = holder.itemView.findViewById(android.R.id.title);

		if(titleView != null) {
			titleView.setTextColor(ThemeHelper.getPrimaryTextColor(getContext()));
			titleView.setEllipsize(null);
			titleView.setSingleLine(false);
		}
		
		TextView summaryView = holder.itemView.findViewById(android.R.id.summary);

		if(summaryView != null) {
			summaryView.setTextColor(ThemeHelper.getSecondaryTextColor(getContext()));
			summaryView.setEllipsize(null);
			summaryView.setSingleLine(false);
		}
	}
}
