/*
 * Plain data for one drawer row: a title that DrawerAdapter renders as HTML, an icon resource, and
 * a count string with a visibility flag. The one-argument constructor defaults the icon to the
 * launcher icon. DrawerAdapter reads only the title and icon.
 */
package in.dalvidex.justremind.adapters;

import in.dalvidex.justremind.R;

public class DrawerItem
{
	private String mTitle;
	private int mIcon;
	private String mCount;
	/**
	 * Starts false, so the count is marked visible only by the four-argument constructor or by
	 * setCountVisible.
	 */
	private boolean isCountVisible = false;

	public DrawerItem()
	{
	}

	public DrawerItem(String title)
	{
		mTitle = title;
		mIcon = R.drawable.ic_launcher;
	}

	public DrawerItem(String title, int icon)
	{
		mTitle = title;
		mIcon = icon;
	}

	public DrawerItem(String title, int icon, boolean countVisible, String count)
	{
		mTitle = title;
		mIcon = icon;
		isCountVisible = countVisible;
		mCount = count;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setmTitle(String title)
	{
		mTitle = title;
	}

	public int getIcon()
	{
		return mIcon;
	}

	public void setmIcon(int icon)
	{
		mIcon = icon;
	}

	public String getCount()
	{
		return mCount;
	}

	public void setmCount(String count)
	{
		mCount = count;
	}

	public boolean isCountVisible()
	{
		return isCountVisible;
	}

	public void setCountVisible(boolean countVisible)
	{
		isCountVisible = countVisible;
	}
}
