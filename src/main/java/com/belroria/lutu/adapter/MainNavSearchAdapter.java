/*
 * Binds a list of NavAddressEntity to suggestion rows and turns the two row buttons into Messages
 * on the Handler given at construction, so the adapter never acts on a choice itself. roloadList
 * swaps the list and redraws it. getCount, getItem and getView all index that same list, so a
 * position in a message matches the list last loaded.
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
import android.widget.TextView;

import com.belroria.lutu.R;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion list of the main search (SearchFragment). The add button puts the address into the
 * search box (what 10, obj the address); the map button shows the results on the map (what 30,
 * obj the row position as an Integer).
 */
public class MainNavSearchAdapter extends BaseAdapter {
	public static final int SEND_TEXT = 10;
	public static final int SEND_MAP = 30;
	private Context mContext;
	private Handler mHandler;
	private List<NavAddressEntity> mList = new ArrayList<NavAddressEntity>();

	public MainNavSearchAdapter(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * Shows the given list as it is, an empty one included.
	 */
	public void roloadList(List<NavAddressEntity> list) {
		// A null list becomes an empty one, so getCount and getView never see null. A non-null
		// list is kept by reference, so the caller's later edits show only after another notify.
		mList = list == null ? new ArrayList<NavAddressEntity>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when a reload moves a row.
		return position;
	}

	static final class ViewHolder {
		TextView tv_address;
		TextView tv_location;
		ImageView iv_navadd;
		ImageView iv_location;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the layout is inflated and
		// searched only once per new row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.main_item_navsearchaddr, null);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.iv_navadd = (ImageView) convertView.findViewById(R.id.iv_navadd);
			holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NavAddressEntity bean = mList.get(position);
		holder.tv_address.setText(bean.getAddress());
		// Only PoiDetailBean rows can have a detail line. The else branch must hide it, or a
		// recycled row would keep the previous row's detail. GONE also frees the line's space.
		String detail = bean instanceof PoiDetailBean ? ((PoiDetailBean) bean).getAddressDetail() : null;
		if (detail != null && detail.length() > 0) {
			holder.tv_location.setText(detail);
			holder.tv_location.setVisibility(View.VISIBLE);
		} else {
			holder.tv_location.setVisibility(View.GONE);
		}
		// The listeners are set again on every bind, because a recycled view still holds the
		// listener of the row it showed before.
		holder.iv_navadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message.obtain(mHandler, SEND_TEXT, bean.getAddress()).sendToTarget();
			}
		});
		holder.iv_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is sent, not the entity, so the receiver must index the same list
				// it last passed to roloadList.
				Message.obtain(mHandler, SEND_MAP, Integer.valueOf(position)).sendToTarget();
			}
		});
		return convertView;
	}
}
