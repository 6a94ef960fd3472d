package in.dalvidex.lib.android.java.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.DrawableRes;
import unnamed.ThemeUtils;
import unnamed.je;

public class PreferenceCategory extends androidx.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void r(je holder) {
        super.r(holder);

        int mode = ThemeUtils.getThemeMode(b_2);
        // Mode 2 selects the light category background, and every other mode the dark one.
        holder.a.setBackgroundResource(mode == 2
                ? DrawableRes.bg_pref_category_light : DrawableRes.bg_pref_category_dark);

        ((TextView) holder.a.findViewById(android.R.id.title)).setVisibility(View.GONE);
        holder.u = false;
        holder.v = false;
    }
}
