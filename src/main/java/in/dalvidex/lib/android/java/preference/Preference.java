/*
 * Base row preference for this package. It applies the shared style on each bind and keeps the
 * bound title view, so updateTitleColor can later switch it between primary text colour when
 * enabled and secondary when disabled. Unlike the checkbox, list and switch variants, it tolerates
 * a layout without a title or summary.
 */
package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.ColorUtils;
import unnamed.ThemeUtils;
import androidx.preference.PreferenceViewHolder;

public class Preference extends androidx.preference.Preference {
    /**
     * Title from the latest bind; it stays null until the first bind, and until then
     * updateTitleColor does nothing.
     */
    public TextView titleView;

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTitleColor(boolean enabled) {
        if (titleView == null)
            return;
        titleView.setTextColor(enabled ? ThemeUtils.getPrimaryTextColor(getContext())
                : ThemeUtils.getSecondaryTextColor(getContext()));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        //apply global style
        ThemeUtils.applyWindowStyle(holder.itemView);

        int mode = ThemeUtils.getThemeMode(getContext());
        // Theme mode 2 selects the light window background; every other mode gets the dark one.
        holder.itemView.setBackgroundColor(ColorUtils.resolveColor(
                getContext(), (mode == 2)
                        ? ColorRes.window_background_light : ColorRes.window_background_dark));

        // Refreshed on each bind because a recycled row can supply a different view.
        titleView = (TextView) holder.itemView.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(ThemeUtils.getPrimaryTextColor(getContext()));
            titleView.setEllipsize(null);
            titleView.setSingleLine(false);
        }
        TextView textView = (TextView) holder.itemView.findViewById(android.R.id.summary);
        if (textView != null) {
            textView.setTextColor(ThemeUtils.getSecondaryTextColor(getContext()));
            textView.setEllipsize(null);
            textView.setSingleLine(false);
        }
    }
}
