/*
 * Checkbox preference that restyles its row on every bind. It applies the shared window style,
 * picks a light or dark background colour by theme mode, and gives the title and summary the
 * theme's primary and secondary text colours, wrapping them instead of truncating.
 */
package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.ColorRes;
import unnamed.ColorUtils;
import unnamed.ThemeUtils;
import androidx.preference.PreferenceViewHolder;

public class CheckBoxPreference extends androidx.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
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

        TextView textView = (TextView) holder.itemView.findViewById(android.R.id.title);
        textView.setTextColor(ThemeUtils.getPrimaryTextColor(getContext()));
        // Clearing ellipsize and single-line lets long titles and summaries wrap. Both views are
        // used without null checks, so the layout must provide a title and a summary.
        textView.setEllipsize(null);
        textView.setSingleLine(false);
        textView = (TextView) holder.itemView.findViewById(android.R.id.summary);
        textView.setTextColor(ThemeUtils.getSecondaryTextColor(getContext()));
        textView.setEllipsize(null);
        textView.setSingleLine(false);
    }
}
