package com.belroria.lutu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.ui.NavigationSearchActivity;

import java.util.List;

/**
 * Drop-down of POI suggestions for an AutoCompleteTextView. The rows are the caller's own list, in
 * its order, so a clicked position indexes that list directly. The filter keeps every row: the
 * suggestions already come from a search for the typed text.
 */
public class NavSearchAdapter extends BaseAdapter implements Filterable {
	/**
	 * Message.what codes, as in NavHistoryAdapter: SEND_TEXT from the add button, SEND_NAV from the
	 * navigate button. Both carry the address as obj and the entity under "selectedAddress".
	 */
	public static final int SEND_TEXT = 10;
	public static final int SEND_NAV = 20;
	private Context mContext;
	private List<NavAddressEntity> mList;
	private Handler mHandler;
	private Filter mFilter;

	public NavSearchAdapter(List<NavAddressEntity> list, Context context, Handler handler) {
		mList = list;
		mContext = context;
		mHandler = handler;
	}

	@Override
	public int getCount() {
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

	static final class ViewHolder {
		TextView tv_address;
		TextView tv_location;
		ImageView iv_navadd;
		ImageView iv_nav;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navsearchaddr, null);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.iv_navadd = (ImageView) convertView.findViewById(R.id.iv_navadd);
			holder.iv_nav = (ImageView) convertView.findViewById(R.id.iv_nav);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NavAddressEntity bean = mList.get(position);
		holder.tv_address.setText(bean.getAddress());
		// Only POI results carry a detail line.
		String detail = bean instanceof PoiDetailBean ? ((PoiDetailBean) bean).getAddressDetail() : null;
		if (detail != null && detail.length() > 0) {
			holder.tv_location.setText(detail);
			holder.tv_location.setVisibility(View.VISIBLE);
		} else {
			holder.tv_location.setVisibility(View.GONE);
		}
		holder.iv_navadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(SEND_TEXT, bean);
			}
		});
		holder.iv_nav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(SEND_NAV, bean);
			}
		});
		return convertView;
	}

	private void send(int what, NavAddressEntity bean) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = bean.getAddress();
		// A plain entity: the history table keeps NavAddressEntity, not its PoiDetailBean subclass.
		NavAddressEntity entity = new NavAddressEntity(bean.address, bean.city, bean.cityCode);
		entity.latitude = bean.latitude;
		entity.longitude = bean.longitude;
		// The destination search's intoNavMap only updates by identity, so its navigate button hands
		// it a stored row; the other screens keep their history as they do.
		if (what == SEND_NAV && mContext instanceof NavigationSearchActivity) {
			if (!NavAddressDao.isExistNavAddress(entity.getAddress())) {
				NavAddressDao.addNavAddress(entity);
			} else {
				entity = NavAddressDao.getNavAddressEntity(entity.getAddress());
			}
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("selectedAddress", entity);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					results.values = mList;
					results.count = getCount();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
		}
		return mFilter;
	}
}
