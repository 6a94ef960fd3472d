/*
 * Lists entries of a file browser: an up-directory row, folders and database files, each row with
 * an options strip that starts hidden. addItem appends and refreshes the list at once, while
 * deleteItem and deleteAll leave the refresh to the caller. getView recycles rows through a
 * ViewHolder that remembers which item it last showed. That way an options strip opened for one
 * entry is hidden when its row is reused for another entry. Folder and up-directory rows always
 * hide the strip.
 */
package in.dalvidex.justremind.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dalvidex.justremind.BaseApplication;
import in.dalvidex.justremind.R;
import in.dalvidex.justremind.utils.PrefUtils;

import java.util.ArrayList;

public class BkpRstrAdapter extends BaseAdapter {
    private ArrayList<BkpRstrItem> mFiles = new ArrayList<>();
    private Context mContext;

    public BkpRstrAdapter(Context context) {
        mContext = context;
    }

    public void addItem(BkpRstrItem item) {
        mFiles.add(item);
        notifyDataSetChanged();
    }

    public boolean deleteItem(int position) {
        boolean status = false;
        // Positions that are negative or past the end are refused and reported as false instead of
        // throwing.
        if (mFiles != null && position >= 0 && mFiles.size() > position) {
            mFiles.remove(position);
            status = true;
        }
        return status;
    }

    public void deleteAll() {
        if (mFiles != null) {
            mFiles.clear();
        }
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        BkpRstrItem item = mFiles.get(pos);

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.view_bkprstr_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tvFileName = (TextView) view.findViewById(R.id.tv_file_name);
            holder.tvFileName.setTypeface(BaseApplication.getTypeFLatoBla());
            holder.ivFileType = (ImageView) view
                    .findViewById(R.id.iv_file_type);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_file_time);
            holder.tvTime.setTypeface(BaseApplication.getTypeFLatoReg());
            holder.llOptions = (LinearLayout) view
                    .findViewById(R.id.ll_bkp_file_options);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A recycled row must not show the option strip opened on another file.
        if (holder.item != item)
            holder.llOptions.setVisibility(View.GONE);
        // Recorded after the comparison so the next reuse of this row can tell whether it now
        // shows a different item.
        holder.item = item;
        holder.tvFileName.setText(item.getFileName());

        int type = item.getFileType();

        // Stays 0 for a type outside the three constants, so such a row gets no icon resource.
        int imgRes = 0;

        switch (type) {
            case BkpRstrItem.TYPE_UP_DIRECTORY:
                imgRes = R.drawable.ic_navigate_up;
                // Navigation rows have no file options, so the strip is forced hidden even when
                // the same item is shown again.
                holder.llOptions.setVisibility(View.GONE);
                break;
            case BkpRstrItem.TYPE_DIRECTORY:
                imgRes = R.drawable.ic_folder;
                holder.llOptions.setVisibility(View.GONE);
                break;
            case BkpRstrItem.TYPE_FILE:
                imgRes = R.drawable.ic_db_file;
                break;
            default:
                break;
        }
        holder.ivFileType.setImageResource(imgRes);

        // Both 0 and -1 mean there is no time and hide the line; otherwise the line shows the
        // date, " | ", and then the time, all taken from the same timestamp.
        if (item.getTime() != 0 && item.getTime() != -1) {
            holder.tvTime.setVisibility(View.VISIBLE);
            String formattedDate = PrefUtils.getFormattedDate(mContext,
                    item.getTime(), false)
                    + " | "
                    + PrefUtils.getFormattedTime(mContext, item.getTime());
            holder.tvTime.setText(formattedDate);
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {
        /**
         * Last item bound to this row, compared by reference in getView.
         */
        BkpRstrItem item;
        protected TextView tvFileName;
        protected ImageView ivFileType;
        protected TextView tvTime;
        protected LinearLayout llOptions;
    }
}
