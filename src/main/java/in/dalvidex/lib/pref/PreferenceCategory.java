/*
 * Turns a category header into a plain spacer. At bind time it sets a background drawable chosen
 * by theme mode, hides the title, and removes the dividers above and below.
 */
package in.dalvidex.lib.pref;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import unnamed.ThemeHelper;

public class PreferenceCategory extends androidx.preference.PreferenceCategory {
	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// list background drawable for the current theme mode
		int state = ThemeHelper.getThemeMode(getContext());

		// Mode 2 uses one drawable resource; any other mode uses the other.
		if(state == 2) {
			holder.itemView.setBackgroundResource(2131230730);
		}
		else {
			holder.itemView.setBackgroundResource(2131230729);
		}

		TextView titleView = holder.itemView.findViewById(android.R.id.title);

		titleView.setVisibility(View.GONE);

		holder.setDividerAllowedAbove(false);
		holder.setDividerAllowedBelow(false);
	}
}
