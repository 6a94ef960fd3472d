package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.ColorUtils;
import unnamed.ThemeUtils;
import unnamed.je;

public class ListPreference extends androidx.preference.ListPreference {

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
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

        // Title and summary are used without a null check, so the layout must contain both.
        // Clearing ellipsize lets them wrap.
        TextView textView = (TextView) holder.a.findViewById(android.R.id.title);
        textView.setTextColor(ThemeUtils.getPrimaryTextColor(b_2));
        textView.setEllipsize(null);
        textView.setSingleLine(false);
        textView = (TextView) holder.a.findViewById(android.R.id.summary);
        textView.setTextColor(ThemeUtils.getSecondaryTextColor(b_2));
        textView.setEllipsize(null);
        textView.setSingleLine(false);
    }
}
