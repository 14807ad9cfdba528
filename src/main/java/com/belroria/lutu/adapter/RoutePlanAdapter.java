/*
 * Supplies cards for a FancyCoverFlow, one per driving-mode constant in driverMode, each
 * describing a planned route between a start and an end point. The card count and mode labels come
 * from driverMode. Time, distance, roads and congestion come from the RouteLinePlanBean list
 * installed later with setListInfo, matched by position. Both click handlers read startLocation
 * and endLocation, so setMyLocation and setMyEndLocation must be called before any button is
 * tapped. Tapping details opens LookDetailsActivity; tapping start shows a progress dialog, posts
 * a timeout message to the caller's handler and hands a navigation intent to RoutePlayUtil.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.RouteLinePlanBean;
import com.belroria.lutu.ui.LookDetailsActivity;
import com.belroria.lutu.ui.NavMapActivity;
import com.belroria.lutu.ui.SimpleNaviActivity;
import com.belroria.lutu.utils.RoutePlayUtil;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.FancyCoverFlowAdapter;

import java.util.List;

public class RoutePlanAdapter extends FancyCoverFlowAdapter {
	private LatLng startLocation;
	private LatLng endLocation;
	private List<RouteLinePlanBean> listInfo;
	private Activity mContext;
	private ProgressDialog dialog;
	private Handler mHandler;
	private int[] driverMode;
	private int screen_width;
	private static final String TAG=RoutePlanAdapter.class.getSimpleName();
	/**
	 * The display width is read once here, and every card sized later in getCoverFlowItem uses
	 * this value.
	 */
	@SuppressWarnings("deprecation")
	public RoutePlanAdapter(int[] driverMode,Activity context, ProgressDialog dialog, Handler handler){
		this.dialog=dialog;
		this.mHandler=handler;
		this.driverMode=driverMode;
		this.mContext=context;
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
	}
	@Override
	public int getCount() {
		// The card count follows driverMode, not listInfo, so cards appear before route details
		// arrive. Once set, listInfo must hold at least as many entries as driverMode, since
		// entries are read by card position.
		return driverMode.length;
	}

	@Override
	public Object getItem(int position) {
		return driverMode[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCoverFlowItem(final int position, View reusableView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(reusableView == null){
			viewHolder = new ViewHolder();
			reusableView = LayoutInflater.from(mContext).inflate(R.layout.item_routeplan, null);
			viewHolder.tv_time = (TextView)reusableView.findViewById(R.id.tv_time);
			viewHolder.tv_numkm = (TextView)reusableView.findViewById(R.id.tv_numkm);
			viewHolder.tv_driver_mode = (TextView)reusableView.findViewById(R.id.tv_driver_mode);
			viewHolder.iv_plannum = (ImageView)reusableView.findViewById(R.id.iv_plannum);
			viewHolder.tv_result = (TextView)reusableView.findViewById(R.id.tv_result);
			viewHolder.tv_wayof = (TextView)reusableView.findViewById(R.id.tv_wayof);
			viewHolder.ll_look_details = (LinearLayout)reusableView.findViewById(R.id.ll_look_details);
			viewHolder.ll_startnav = (LinearLayout)reusableView.findViewById(R.id.ll_startnav);
			viewHolder.rl_root = (RelativeLayout)reusableView.findViewById(R.id.rl_root);
	        ViewGroup.LayoutParams lp = viewHolder.rl_root.getLayoutParams();
			// Each card is the screen width divided by 1.2, so 1080 px gives 900 px. The same
			// params are set on the root and also wrapped as FancyCoverFlow.LayoutParams for the
			// card itself.
			int w = (int) (screen_width / 1.2);
			lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			lp.width=w;
			viewHolder.rl_root.setLayoutParams(lp);
			reusableView.setLayoutParams(new FancyCoverFlow.LayoutParams(lp));
			reusableView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)reusableView.getTag();
		}
		int index=position;
		// Only positions 0 to 2 have a plan-number icon.
		if(index==0){
			viewHolder.iv_plannum.setImageResource(R.drawable.icon_plan1);
		}else if(index==1){
			viewHolder.iv_plannum.setImageResource(R.drawable.icon_plan2);
		}else if(index==2){
			viewHolder.iv_plannum.setImageResource(R.drawable.icon_plan3);
		}
		
		// Each of the three AMapNavi driving-mode constants maps to a fixed label. Any other mode
		// leaves the label as the layout or a previous binding set it.
		if(driverMode[index]==AMapNavi.DrivingDefault){
			viewHolder.tv_driver_mode.setText("最快速度");
		}else if(driverMode[index]==AMapNavi.DrivingShortDistance){
			viewHolder.tv_driver_mode.setText("最短距离");
		}else if(driverMode[index]==AMapNavi.DrivingSaveMoney){
			viewHolder.tv_driver_mode.setText("最低收费");
		}
		// Route fields are bound only once listInfo holds data; until then a card shows just its
		// mode label and plan icon.
		if(listInfo!=null&&listInfo.size()>0){
			RouteLinePlanBean mRouteLinePlanBean=listInfo.get(position);
			viewHolder.tv_time.setText(mRouteLinePlanBean.getTime());
			viewHolder.tv_numkm.setText(mRouteLinePlanBean.getKm());
			viewHolder.tv_wayof.setText(mRouteLinePlanBean.getByWay());
			String result=mRouteLinePlanBean.getCongestion();
			viewHolder.tv_result.setText(result);
			// The colour is chosen by exact text: one value gives green, a second gives yellow,
			// and every other value gives red.
			if(result.equals("畅通")){
				viewHolder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_green));
			}else if(result.equals("轻度拥堵")){
				viewHolder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_yellow));
			}else{
				viewHolder.tv_result.setTextColor(mContext.getResources().getColor(R.color.nav_result_red));
			}
		}

		// Listeners are replaced on every bind, so a recycled card captures its current position
		// rather than the one it was created for.
		viewHolder.ll_look_details.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until route details exist. startLocation and endLocation must
				// already be set, or reading their fields throws.
				if(listInfo!=null&&listInfo.size()>0){
					RouteLinePlanBean mRouteLinePlanBean=listInfo.get(position);
					Intent intent=new Intent(mContext,LookDetailsActivity.class);
					intent.putExtra("bean", mRouteLinePlanBean);
					intent.putExtra("end_address", NavMapActivity.endAddressName);
					intent.putExtra("driver_type", driverMode[position]);
					intent.putExtra("start_latitude", startLocation.latitude);
					intent.putExtra("start_longitude", startLocation.longitude);
					intent.putExtra("end_latitude", endLocation.latitude);
					intent.putExtra("end_longitude", endLocation.longitude);
					mContext.startActivity(intent);
				}
				
			}
		});
		viewHolder.ll_startnav.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the wait dialog and schedules message 1 on the caller's handler to arrive
				// after 10 seconds.
				progressDialogShowing();
				Intent intent=new Intent(mContext,SimpleNaviActivity.class);
				intent.putExtra("driver_type", driverMode[position]);
				intent.putExtra("start_latitude", startLocation.latitude);
				intent.putExtra("start_longitude", startLocation.longitude);
				intent.putExtra("end_latitude", endLocation.latitude);
				intent.putExtra("end_longitude", endLocation.longitude);
				// The intent is not started here. It is passed to RoutePlayUtil along with the
				// coordinates and mode, and RoutePlayUtil is then registered as the AMapNavi
				// listener so it receives navigation events.
				RoutePlayUtil routePlayUtil=RoutePlayUtil.getInstance(mContext);
				routePlayUtil.initRoute(startLocation.latitude, startLocation.longitude, endLocation.latitude, endLocation.longitude, driverMode[position], 0, intent);
				AMapNavi.getInstance(mContext).setAMapNaviListener(routePlayUtil);
			}	
		});

		return reusableView;
	}
	/**
	 * Replaces the list reference and triggers a rebind of every card.
	 */
	public void setListInfo(List<RouteLinePlanBean> listInfo){
			this.listInfo=listInfo;
			notifyDataSetChanged();
	}
	static class ViewHolder {
		TextView tv_time;
		TextView tv_numkm;
		TextView tv_driver_mode;
		ImageView iv_plannum;
		TextView tv_result;
		TextView tv_wayof;
		LinearLayout ll_look_details;
		LinearLayout ll_startnav;
		RelativeLayout rl_root;
	}
	public void setMyLocation(LatLng myLication){
		this.startLocation=myLication;
	}
	public void setMyEndLocation(LatLng myEndLication){
		this.endLocation=myEndLication;
	}
	/**
	 * Builds a non-cancelable wait dialog, used when the constructor received null.
	 */
	private void initDialog() {
		dialog = new ProgressDialog(mContext);
		dialog.setMessage("导航准备中，请稍等...");
		dialog.setCancelable(false);
	}
	/**
	 * Dismisses only a dialog that exists and is showing, so repeated calls do nothing.
	 */
	public void progressDialogHide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The delayed message is posted before the dialog is shown, so mHandler must not be null. A
	 * null dialog is created here on first use and then reused on later calls.
	 */
	public void progressDialogShowing() {
		mHandler.sendEmptyMessageDelayed(1, 10000);
		if (dialog != null) {
			dialog.show();
		} else {
			initDialog();
			dialog.show();
		}
	}
}
