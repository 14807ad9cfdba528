/*
 * Lists saved navigation history (addresses or routes) with an optional "clear history" footer.
 * The footer is the last list entry when that entry's address is null or equals a fixed marker
 * string. Normal rows are drawn by `bean.type`, and their add and navigate buttons post `Message`s
 * to the supplied `Handler`. The footer deletes the matching records through `NavAddressDao` and
 * empties the shared list. When the host is `ActivitySubscribeAddLoc`, every row uses the search
 * icon, and the first row matching the user's located address is relabelled.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.ui.ActivitySubscribeAddLoc;

import java.util.List;

/**
 * @category 历史收藏地址记录
 * 
 */
public class NavHistoryAdapter extends BaseAdapter {
	private static final String TAG = NavHistoryAdapter.class.getSimpleName();
	private Activity activity;
	private List<NavAddressEntity> mList;
	/**
	 * The caller's handler receives `SEND_TEXT` or `SEND_NAV` messages, with the address in `obj`
	 * and the entity under "selectedAddress".
	 */
	private Handler mHandler;

	// 最后一条数据的显示类型
	private static final int LAST_VIEW_TYPE = 0;

	// 其他数据的显示类型
	private static final int OTHER_VIEW_TYPE = 1;
	// 显示种类
	private static final int MAX_VIEW_TYPE = 2;
	public static final int SEND_TEXT = 10;
	public static final int SEND_NAV = 20;

	private boolean isSubscribe;

	public NavHistoryAdapter(Activity activity, List<NavAddressEntity> list, Handler handler) {
		this.activity = activity;
		mList = list;
		this.mHandler = handler;
		// Compared by class name, so only that exact activity class (not a subclass) turns on
		// subscribe mode.
		if (activity.getClass().getName().equals(ActivitySubscribeAddLoc.class.getName())) {
			isSubscribe = true;
		} else {
			isSubscribe = false;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 有多少个类型的itemview
	@Override
	public int getViewTypeCount() {
		return MAX_VIEW_TYPE;
	}

	@Override
	public int getItemViewType(int position) {

		// The footer type requires both being the last position and the null or marker address. A
		// real address in the last slot stays an ordinary row, so a list without the marker entry
		// has no footer.
		return position == mList.size() - 1
				&& (mList.get(position).address == null || (mList.get(position).address != null && mList.get(position).address
						.equals("假数据"))) ? LAST_VIEW_TYPE : OTHER_VIEW_TYPE;
	}

	static final class ViewHolder1 {
		ImageView iv_navadd;
		TextView tv_address;
		TextView tv_center;
		ImageView iv_nav;
		ImageView iv_icon;
		View view_line;
		/**
		 * Holds the layout's original address colours, so a recycled row can undo the "my
		 * location" highlight.
		 */
		ColorStateList addressColors;
	}

	static final class ViewHolder2 {
		RelativeLayout rl_clear_listview;
	}

	/**
	 * A null or empty list is ignored and the old list is kept. Only a non-empty list replaces
	 * `mList`.
	 */
	public void roloadList(List<NavAddressEntity> list) {
		notifyDataSetChanged();
		if (list != null && list.size() > 0) {
			mList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 viewHolder1 = null;
		ViewHolder2 viewHolder2 = null;

		int type = getItemViewType(position);

		// Because `getViewTypeCount` is 2, `ListView` hands back a recycled view of the same type
		// only. That keeps the tag cast below matching the holder class.
		if (convertView == null) {
			switch (type) {
			case OTHER_VIEW_TYPE:
				viewHolder1 = new ViewHolder1();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_navhistory, null);
				viewHolder1.iv_navadd = (ImageView) convertView.findViewById(R.id.iv_navadd);
				viewHolder1.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				viewHolder1.addressColors = viewHolder1.tv_address.getTextColors();
				viewHolder1.tv_center = (TextView) convertView.findViewById(R.id.tv_center);
				viewHolder1.iv_nav = (ImageView) convertView.findViewById(R.id.iv_nav);
				viewHolder1.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				viewHolder1.view_line = (View) convertView.findViewById(R.id.view_line);
				convertView.setTag(viewHolder1);
				break;
			case LAST_VIEW_TYPE:
				viewHolder2 = new ViewHolder2();
				convertView = LayoutInflater.from(activity).inflate(R.layout.layout_clearhistory, null);
				viewHolder2.rl_clear_listview = (RelativeLayout) convertView.findViewById(R.id.rl_clear_listview);
				convertView.setTag(viewHolder2);
				break;
			}
		} else {
			switch (type) {
			case OTHER_VIEW_TYPE:
				viewHolder1 = (ViewHolder1) convertView.getTag();
				break;
			case LAST_VIEW_TYPE:
				viewHolder2 = (ViewHolder2) convertView.getTag();
				break;
			}

		}

		switch (type) {
		case OTHER_VIEW_TYPE:
			final NavAddressEntity bean = mList.get(position);
			Drawable drawable = null;
			// Types 0 and 1 show one address with both buttons, differing only in icon. Type 2
			// shows "start-end" from `address` and `eAddress` without buttons. Any other value
			// leaves the recycled row's texts and icon unchanged.
			switch (bean.type) {
			case 0:
				drawable = activity.getResources().getDrawable(R.drawable.icon_gary_search);
				viewHolder1.tv_address.setText(bean.getAddress());
				viewHolder1.tv_center.setVisibility(View.GONE);
				viewHolder1.iv_navadd.setVisibility(View.VISIBLE);
				viewHolder1.iv_nav.setVisibility(View.VISIBLE);
				break;
			case 1:
				drawable = activity.getResources().getDrawable(R.drawable.icon_location_g);
				viewHolder1.tv_address.setText(bean.getAddress());
				viewHolder1.tv_center.setVisibility(View.GONE);
				viewHolder1.iv_navadd.setVisibility(View.VISIBLE);
				viewHolder1.iv_nav.setVisibility(View.VISIBLE);
				break;
			case 2:
				drawable = activity.getResources().getDrawable(R.drawable.icon_gary_search);
				viewHolder1.tv_address.setText(bean.getAddress() + "-" + bean.eAddress);
				viewHolder1.iv_navadd.setVisibility(View.GONE);
				viewHolder1.iv_nav.setVisibility(View.GONE);
				viewHolder1.tv_center.setVisibility(View.GONE);
				break;
			case 3:
				drawable = activity.getResources().getDrawable(R.drawable.icon_location_g);
				// The address is read as comma-separated stops. For example, "A,B,C,D" shows "A-D"
				// with waypoints "B,C," (note the trailing comma). "A,B" shows "A-B" with no
				// waypoint line, and "A" shows "A-A".
				String[] roadname = bean.address.split(",");
				String center = null;
				if (roadname.length > 2) {
					center = "途径点： ";
					for (int j = 1; j < roadname.length - 1; j++) {
						center = center + roadname[j] + ",";
					}
				}
				if (center != null) {
					viewHolder1.tv_center.setVisibility(View.VISIBLE);
					viewHolder1.tv_center.setText(center);
				} else {
					viewHolder1.tv_center.setVisibility(View.GONE);
				}
				viewHolder1.tv_address.setText(roadname[0] + "-" + roadname[roadname.length - 1]);
				viewHolder1.iv_navadd.setVisibility(View.GONE);
				viewHolder1.iv_nav.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			// The colour is reset on every bind, so a highlight applied to a recycled view does
			// not leak onto another row.
			viewHolder1.tv_address.setTextColor(viewHolder1.addressColors);
			// In subscribe mode the type-based icon is overridden. Only position 0 can be shown as
			// the user's own location, and only when its address equals the located address
			// exactly.
			if (isSubscribe) {
				drawable = activity.getResources().getDrawable(R.drawable.icon_gary_search);
				String location = Deeper.getInstance().mUser.getLocatedAddress();
				if (position == 0 && location != null && bean.getAddress().equals(location)) {
					drawable = activity.getResources().getDrawable(R.drawable.icon_location_g);
					viewHolder1.tv_address.setTextColor(activity.getResources().getColor(R.color.black_overlay));
					viewHolder1.tv_address.setText("我的位置");
				}
			}
			if (drawable != null) {
				viewHolder1.iv_icon.setImageDrawable(drawable);
			}

			// The divider is hidden on the list's last position.
			if (position == mList.size() - 1) {
				viewHolder1.view_line.setVisibility(View.GONE);
			} else {
				viewHolder1.view_line.setVisibility(View.VISIBLE);
			}

			viewHolder1.iv_navadd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// `Message.obtain` reuses pooled messages. The entity is also sent in the
					// bundle, so the receiver gets coordinates and type as well as the address in
					// `obj`.
					Message msg = Message.obtain();
					msg.what = SEND_TEXT;
					msg.obj = bean.getAddress();
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectedAddress", bean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});

			viewHolder1.iv_nav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Message msg = Message.obtain();
					msg.what = SEND_NAV;
					msg.obj = bean.getAddress();
					Bundle bundle = new Bundle();
					bundle.putSerializable("selectedAddress", bean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
			break;
		case LAST_VIEW_TYPE:
			viewHolder2.rl_clear_listview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row just above the footer decides what is deleted: routes when its type
					// is 2, addresses otherwise. `mList.clear()` empties the caller's list object
					// itself.
					NavAddressEntity lastBean = mList.get(position - 1);
					if (lastBean != null && lastBean.type == 2) {
						NavAddressDao.deleteRoad();
					} else {
						NavAddressDao.deleteAddress();
					}
					mList.clear();
					notifyDataSetChanged();
				}
			});

			// Below two entries only the footer itself can be present, so the clear button is
			// hidden.
			if (mList == null || mList.size() < 2) {
				viewHolder2.rl_clear_listview.setVisibility(View.GONE);
			} else {
				viewHolder2.rl_clear_listview.setVisibility(View.VISIBLE);
			}
			break;
		}
		return convertView;
	}
}
