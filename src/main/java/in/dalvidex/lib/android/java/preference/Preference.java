package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.ColorUtils;
import unnamed.ThemeUtils;
import unnamed.je;

/**
 * Base for the app's own preferences. It restyles the bound row and keeps the title view so it can
 * be recoloured later.
 */
public class Preference extends androidx.preference.Preference {
    public TextView titleView;

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disabled rows use the secondary text colour. Nothing happens before the first bind, while
     * titleView is still null.
     */
    public void updateTitleColor(boolean enabled) {
        if (titleView == null)
            return;
        titleView.setTextColor(enabled ? ThemeUtils.getPrimaryTextColor(b_2)
                : ThemeUtils.getSecondaryTextColor(b_2));
    }

    @Override
    public void r(je holder) {
        super.r(holder);
        //apply global style
        ThemeUtils.applyWindowStyle(holder.a);

        int mode = ThemeUtils.getThemeMode(b_2);
        // Theme mode 2 picks the light window background. Every other mode picks the dark one.
        holder.a.setBackgroundColor(ColorUtils.resolveColor(
                b_2, (mode == 2)
                        ? ColorRes.window_background_light : ColorRes.window_background_dark));

        // Title and summary are optional here. Each is styled only if present, so subclass layouts
        // may omit them.
        titleView = (TextView) holder.a.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextColor(ThemeUtils.getPrimaryTextColor(b_2));
            titleView.setEllipsize(null);
            titleView.setSingleLine(false);
        }
        TextView textView = (TextView) holder.a.findViewById(android.R.id.summary);
        if (textView != null) {
            textView.setTextColor(ThemeUtils.getSecondaryTextColor(b_2));
            textView.setEllipsize(null);
            textView.setSingleLine(false);
        }
    }
}
