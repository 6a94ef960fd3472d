/*
 * Category header that draws only a themed background: it picks a light or dark drawable by theme
 * mode, hides the title text and turns off the dividers above and below.
 */
package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.DrawableRes;
import unnamed.ThemeUtils;
import androidx.preference.PreferenceViewHolder;

public class PreferenceCategory extends androidx.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        int mode = ThemeUtils.getThemeMode(getContext());
        // Theme mode 2 selects the light drawable; any other mode selects the dark one.
        holder.itemView.setBackgroundResource(mode == 2
                ? DrawableRes.bg_pref_category_light : DrawableRes.bg_pref_category_dark);

        ((TextView) holder.itemView.findViewById(android.R.id.title)).setVisibility(View.GONE);
        // With dividers disabled on both sides, no separators are drawn around the header.
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);
    }
}
