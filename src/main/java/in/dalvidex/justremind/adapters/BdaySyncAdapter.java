/*
 * Feeds a list with BdayItem rows, each showing a contact photo, the name and a formatted birth
 * date. Callers fill the adapter with addItem and empty it with deleteAll. Neither call notifies
 * the list, so the list refreshes only when notifyDataSetChanged is called. getView reuses rows
 * through a ViewHolder kept in the view's tag and loads photos with Picasso.
 */
package in.dalvidex.justremind.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.utils.PrefUtils;

import java.util.ArrayList;

public class BdaySyncAdapter extends BaseAdapter
{
	private ArrayList<BdayItem> mBirthDays = new ArrayList<BdayItem>();
	private Context mContext;

	public BdaySyncAdapter(Context context)
	{
		mContext = context;
	}

	public void addItem(BdayItem item)
	{
		mBirthDays.add(item);
	}

	public void deleteAll()
	{
		if (mBirthDays != null)
		{
			mBirthDays.clear();
		}
	}

	@Override
	public int getCount()
	{
		return mBirthDays.size();
	}

	@Override
	public Object getItem(int i)
	{
		return mBirthDays.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The position doubles as the id, so ids follow list order rather than the item.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ViewHolder holder;

		BdayItem item = mBirthDays.get(i);

		// Typefaces are set only when a row is first inflated; recycled rows keep theirs.
		if (view == null)
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.view_birthday_item, viewGroup, false);
			holder = new ViewHolder();
			holder.tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
            holder.tvContactName.setTypeface(BaseApplication.getTypeFLatoBla());
            holder.ivContactPic = (ImageView) view.findViewById(R.id.iv_bday_sync_photo);
			holder.tvBirthDate = (TextView) view.findViewById(R.id.tv_contact_birth_date);
            holder.tvBirthDate.setTypeface(BaseApplication.getTypeFLatoReg());
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

        String photoStr = item.getPhotoUrl();

        // A null or empty photo string loads the placeholder directly; a photo that fails to load
        // falls back to the same placeholder through error().
        if (!TextUtils.isEmpty(photoStr))
        {
            Uri photoUri = Uri.parse(photoStr);
            Picasso.with(mContext).load(photoUri). error(R.drawable.ic_no_image).into(holder.ivContactPic);
        }
        else
        {
            Picasso.with(mContext).load(R.drawable.ic_no_image).into(holder.ivContactPic);
        }
		holder.tvContactName.setText(item.getName());
        String bDate = PrefUtils.getFormattedDate(mContext, item.getBirthDate(), true);
        holder.tvBirthDate.setText(bDate);
		return view;
	}

	private class ViewHolder
	{
		protected TextView tvContactName;
        protected ImageView ivContactPic;
        protected TextView tvBirthDate;
	}
}
