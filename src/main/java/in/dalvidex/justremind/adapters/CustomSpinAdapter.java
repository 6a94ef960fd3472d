/*
 * An ArrayAdapter of strings whose closed spinner row and drop-down rows use the same layout. Each
 * row is restyled with the Lato regular typeface and the theme's text colour every time the base
 * adapter builds or recycles it.
 */
package in.dalvidex.justremind.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.utils.AppUtils;

/**
 * Spinner rows and their drop-down in Lato, in the theme's text colour. The row layout's root is
 * the TextView.
 */
public class CustomSpinAdapter extends ArrayAdapter<String>
{
	public CustomSpinAdapter(Context context, int layoutRes, String[] items)
	{
		super(context, layoutRes, items);
		// The drop-down reuses the closed row's layout, so both need the root TextView that style
		// casts to.
		setDropDownViewResource(layoutRes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return style((TextView) super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return style((TextView) super.getDropDownView(position, convertView, parent));
	}

	/**
	 * Styling runs on every call because super may return a recycled convertView.
	 */
	private TextView style(TextView view)
	{
		view.setTypeface(BaseApplication.getTypeFLatoReg());
		view.setTextColor(AppUtils.getTextColorForTheme(getContext()));
		return view;
	}
}
