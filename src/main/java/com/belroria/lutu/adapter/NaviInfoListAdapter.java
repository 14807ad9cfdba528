/*
 * Lists point-of-interest search results, numbered from 1, with name, distance and detail text.
 * The position is stored in each button's tag and read back on click. "Details" returns the
 * position to the calling activity with result code 100 and closes it. "Start navigation" records
 * the place in navigation history if it is new, opens `NavMapActivity` for it, and closes the
 * current activity.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.ui.NavMapActivity;
import com.belroria.lutu.utils.SharedPreferencesUtils;

import java.util.List;

public class NaviInfoListAdapter extends BaseAdapter {
	private List<PoiDetailBean> listInfo;
	private static final String TAG = NaviInfoListAdapter.class.getSimpleName();
	private Activity mContext;
	private int screen_width;

	public NaviInfoListAdapter(List<PoiDetailBean> list, Activity context) {
		listInfo = list;
		mContext = context;
		/* 获得屏幕宽度 */
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}

	@Override
	public int getCount() {
		// The count comes straight from `listInfo`, so the list must not be null.
		return listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		if (v == null) {
			viewHolder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.item_navilist, null);
			viewHolder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			viewHolder.tv_distance = (TextView) v.findViewById(R.id.tv_distance);
			viewHolder.tv_location = (TextView) v.findViewById(R.id.tv_location);
			viewHolder.ll_look_details = (LinearLayout) v.findViewById(R.id.ll_look_details);
			viewHolder.rl_root = (RelativeLayout) v.findViewById(R.id.rl_root);
			viewHolder.tv_num = (TextView) v.findViewById(R.id.tv_number);
			viewHolder.ll_startnav = (LinearLayout) v.findViewById(R.id.ll_startnav);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		// Tags are rewritten on every bind, so a recycled row's buttons report their current
		// position, not the one they were first inflated for.
		viewHolder.ll_look_details.setTag(position);
		viewHolder.ll_startnav.setTag(position);
		// For example, position 0 is shown as "1.".
		viewHolder.tv_num.setText(position + 1 + ".");
		viewHolder.tv_name.setText(listInfo.get(position).getAddress());
		// `getDistance()` is inserted as-is between the fixed prefix and the kilometre unit; no
		// formatting is applied here.
		viewHolder.tv_distance.setText("距离" + listInfo.get(position).getDistance() + "千米" );
		viewHolder.tv_location.setText(listInfo.get(position).getAddressDetail());
		viewHolder.ll_startnav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
			    LatLng latLng = new LatLng(listInfo.get(position).getLatitude(), listInfo.get(position).getLongitude());
				goNavi(position, latLng);
			}
		});
		viewHolder.ll_look_details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int position = (Integer) v.getTag();
				intent.putExtra("position", position);
				// The receiver of result code 100 gets the tapped row's index in the "position"
				// extra.
				mContext.setResult(100, intent);
				mContext.finish();
			}
		});

		return v;

	}

	public void setListInfo(List<PoiDetailBean> list) {
		listInfo = list;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_distance;
		TextView tv_location;
		TextView tv_num;
		LinearLayout ll_look_details;
		LinearLayout ll_startnav;
		public RelativeLayout rl_root;

	}

	/**
	 * Does nothing when `latLonPoint` is null. Otherwise it copies the result into a fresh
	 * `NavAddressEntity`, taking coordinates from the list entry rather than from `latLonPoint`.
	 */
	private void goNavi(int position, LatLng latLonPoint) {
		if (latLonPoint != null) {
			Intent intent = new Intent(mContext, NavMapActivity.class);
			NavAddressEntity bean = listInfo.get(position);
			NavAddressEntity navAddressEntity = new NavAddressEntity();
			navAddressEntity.latitude = bean.getLatitude();
			navAddressEntity.longitude = bean.getLongitude();
			navAddressEntity.address = bean.getAddress();
			long time = System.currentTimeMillis();
			// Creation and update times share one timestamp, marking a brand-new record.
			navAddressEntity.createDate = time;
			navAddressEntity.updateDate = time;
			// City name and code come from shared preferences and fall back to an empty string
			// when they were never saved.
			String addr = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
			String cityCode = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
			navAddressEntity.city = addr;
			navAddressEntity.cityCode = cityCode;
			// History holds one entry per address string: an existing entry is neither duplicated
			// nor updated with the new timestamps.
			if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress()))// 不存在就添加
																				// 存在就不添加
			{
				NavAddressDao.addNavAddress(navAddressEntity);
			}
			intent.putExtra("bean", navAddressEntity);
			intent.putExtra("end_address", navAddressEntity.getAddress());
			mContext.startActivity(intent);
			// The activity finishes right after starting navigation, so back from the map skips
			// this result list.
			mContext.finish();
		}
	}

}
