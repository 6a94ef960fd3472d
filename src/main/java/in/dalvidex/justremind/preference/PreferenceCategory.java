/*
 * Binds a settings group header. It passes only the title view to BaseApplication.styleView,
 * leaves the title color alone, and lets the title wrap.
 */
package in.dalvidex.justremind.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;

/**
 * A {@link android.preference.PreferenceCategory} whose title text wraps.
 * 
 */
public class PreferenceCategory extends android.preference.PreferenceCategory {

	public PreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// The header layout must contain android.R.id.title, because the result is used without a
		// null check.
		TextView title = (TextView) view.findViewById(android.R.id.title);

		BaseApplication.styleView(title);

		// Let the title text wrap
		title.setEllipsize(null);
		title.setSingleLine(false);
	}
}
