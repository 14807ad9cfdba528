/*
 * Draws the search history with two row layouts: ordinary address rows, and a clear-history row
 * for the final placeholder entry. getItemViewType picks the layout and getView inflates the
 * matching one. Clearing deletes the stored addresses through NavAddressDao and empties the list
 * in place. That list is the caller's own object, so the caller sees it empty too.
 */
package com.belroria.lutu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;

import java.util.List;

/**
 * Address history of the main search (SearchFragment). The caller appends one placeholder entry
 * ("假数据"), drawn as the "clear history" row. The add button fills the search box (what 10, obj
 * the address); the navigate button opens navigation (what 20, obj the entity).
 */
public class MainSearchHistoryAdapter extends BaseAdapter {
	public static final int SEND_TEXT = 10;
	public static final int SEND_NAV = 20;
	/**
	 * Type numbers must stay below getViewTypeCount (2), since ListView uses them as indexes into
	 * its recycle bins.
	 */
	private static final int LAST_VIEW_TYPE = 0;
	private static final int OTHER_VIEW_TYPE = 1;
	private Context mContext;
	private List<NavAddressEntity> mList;
	private Handler mHandler;

	public MainSearchHistoryAdapter(Context context, List<NavAddressEntity> list, Handler handler) {
		mContext = context;
		mList = list;
		mHandler = handler;
	}

	public void roloadList(List<NavAddressEntity> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getItemViewType assume a non-null list and are
		// reached only when the count is above zero.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A row is the placeholder only when it is last and its address is null or the marker. For
		// [A, B, marker] of size 3, position 2 gives LAST_VIEW_TYPE and positions 0 and 1 give
		// OTHER_VIEW_TYPE. A null address anywhere but last is an ordinary row.
		String address = mList.get(position).address;
		return position == mList.size() - 1 && (address == null || address.equals("假数据")) ? LAST_VIEW_TYPE
				: OTHER_VIEW_TYPE;
	}

	static final class ViewHolder {
		TextView tv_address;
		ImageView iv_navadd;
		ImageView iv_nav;
		View view_line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == LAST_VIEW_TYPE) {
			if (convertView == null) {
				// ListView recycles only views of the same type, so a non-null convertView here is
				// always the clear-history layout.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_clearhistory, null);
			}
			RelativeLayout rl_clear_listview = (RelativeLayout) convertView.findViewById(R.id.rl_clear_listview);
			// The row takes the click itself, so the list's item click never sees the placeholder.
			rl_clear_listview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored rows are deleted first, then the shared list is cleared,
					// placeholder included. The count drops to 0 and no row, not even this one, is
					// drawn afterwards.
					NavAddressDao.deleteAddress();
					mList.clear();
					notifyDataSetChanged();
				}
			});
			// With only the placeholder left (size 1) there is nothing to clear, so the row is
			// hidden. From two entries on, it shows.
			rl_clear_listview.setVisibility(mList.size() < 2 ? View.GONE : View.VISIBLE);
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_item_navhistory, null);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.iv_navadd = (ImageView) convertView.findViewById(R.id.iv_navadd);
			holder.iv_nav = (ImageView) convertView.findViewById(R.id.iv_nav);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NavAddressEntity bean = mList.get(position);
		holder.tv_address.setText(bean.getAddress());
		// The divider is hidden only under the last row. When the placeholder is present it is
		// always last, so ordinary rows keep their divider.
		holder.view_line.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
		holder.iv_navadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message.obtain(mHandler, SEND_TEXT, bean.getAddress()).sendToTarget();
			}
		});
		holder.iv_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity itself is sent, so the receiver gets the very object held in the
				// list.
				Message.obtain(mHandler, SEND_NAV, bean).sendToTarget();
			}
		});
		return convertView;
	}
}
