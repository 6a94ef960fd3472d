/*
 * Builds the navigation drawer list from DrawerItem entries of three kinds: ordinary items,
 * sub-headings and offers. The kind is not stored on the item. Instead, addSubHeading and
 * addOffers record the index at which they appended in a TreeSet, and getItemViewType looks
 * positions up there. Those indexes are only valid while items are appended, which is why
 * removeAll clears the sets together with the list. getView styles a row by kind when it is first
 * inflated, and sets the title, icon and clickability on every bind.
 */
package in.dalvidex.justremind.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.utils.AppUtils;

import java.util.ArrayList;
import java.util.TreeSet;

public class DrawerAdapter extends BaseAdapter
{
	private ArrayList<DrawerItem> mDrawerOptions = new ArrayList<DrawerItem>();

	/**
	 * Positions, boxed as Integers, of rows added through addSubHeading; mOfferSet does the same
	 * for addOffers.
	 */
	private TreeSet mSubHeadingSet = new TreeSet();
	private TreeSet mOfferSet = new TreeSet();

	private Context mContext;

	private static final int TYPE_DRAWER_ITEM = 0;
	private static final int TYPE_SUB_HEADING = 1;

	private static final int TYPE_OFFERS = 2;

	/**
	 * The list keeps a recycled-view pool per type, so getItemViewType must return values from 0
	 * up to this count minus one.
	 */
	private static final int TYPE_TOTAL_COUNT = 3;

	public DrawerAdapter(Context context)
	{
		mContext = context;
	}

	public void addItem(DrawerItem item)
	{
		mDrawerOptions.add(item);
		notifyDataSetChanged();
	}

	public void removeAll()
	{
		if (mDrawerOptions != null)
		{
			mDrawerOptions.clear();
		}
		mSubHeadingSet.clear();
		mOfferSet.clear();
	}

	public void addSubHeading(DrawerItem item)
	{
		mDrawerOptions.add(item);
		// size() - 1 is the index just appended; for example, with four rows already present the
		// heading lands at index 4, and 4 goes into the set.
		mSubHeadingSet.add(mDrawerOptions.size() - 1);
		notifyDataSetChanged();
	}

	public void addOffers(DrawerItem item)
	{
		mDrawerOptions.add(item);
		mOfferSet.add(mDrawerOptions.size()-1);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDrawerOptions.size();
	}

	@Override
	public Object getItem(int i)
	{
		return mDrawerOptions.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public int getViewTypeCount()
	{
		return TYPE_TOTAL_COUNT;
	}

	@Override
	public int getItemViewType(int position)
	{
		int type = 0;

		// Sub-headings are checked first, so a position present in both sets counts as a heading.
		if (mSubHeadingSet.contains(position))
		{
			type = TYPE_SUB_HEADING;
		}
		else if(mOfferSet.contains(position))
		{
			type = TYPE_OFFERS;
		}
		else
		{
			type = TYPE_DRAWER_ITEM;
		}

		return type;
	}

	@Override
	@TargetApi (Build.VERSION_CODES.JELLY_BEAN)
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		final int type = getItemViewType(i);

		ViewHolder holder;

		// Kind-specific typeface, icon visibility and background are applied only here; reuse
		// keeps them correct because the list only hands back views of the same view type.
		if (view == null)
		{
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.view_drawer_item, viewGroup, false);
			holder.ivDrawerIcon = (ImageView) view.findViewById(R.id.iv_draw_item);
			holder.tvDrawerTitle = (TextView) view.findViewById(R.id.tv_draw_item);

			switch (type)
			{
				case TYPE_DRAWER_ITEM:
					holder.ivDrawerIcon.setVisibility(View.VISIBLE);
					holder.tvDrawerTitle.setTypeface(BaseApplication.getTypeFLatoReg());
                    AppUtils.setBackGround(view,null);
					break;
				case TYPE_SUB_HEADING:
					holder.tvDrawerTitle.setTypeface(BaseApplication.getTypeFLatoBla());
					holder.ivDrawerIcon.setVisibility(View.INVISIBLE);
					break;
				case TYPE_OFFERS:
					holder.tvDrawerTitle.setTypeface(BaseApplication.getTypeFLatoBla());
					holder.ivDrawerIcon.setVisibility(View.VISIBLE);
                    AppUtils.setBackGround(view, R.drawable.bt_prem_selector);
					break;
				default:
					break;
			}
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		// Titles are parsed as HTML, so markup in a title is rendered rather than shown literally.
		holder.tvDrawerTitle.setText(Html.fromHtml(mDrawerOptions.get(i).getTitle()));

		switch (type)
		{
			case TYPE_DRAWER_ITEM:
				// Only headings are made clickable; a clickable row consumes its own touches, so a
				// tap on a heading does not reach the list's item-click handling, while taps on
				// the other rows do.
				view.setClickable(false);
				holder.ivDrawerIcon.setImageResource(mDrawerOptions.get(i).getIcon());
				break;
			case TYPE_SUB_HEADING:
				view.setClickable(true);
				break;
			case TYPE_OFFERS:
				view.setClickable(false);
				holder.ivDrawerIcon.setImageResource(mDrawerOptions.get(i).getIcon());
				break;
			default:
				break;
		}
		return view;
	}

	private static class ViewHolder
	{
		protected TextView tvDrawerTitle;
		protected ImageView ivDrawerIcon;
	}
}
