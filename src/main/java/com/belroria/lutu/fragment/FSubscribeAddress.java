/*
 * Form for adding or editing a subscription to a place: the address comes from
 * ActivitySubscribeAddLoc, the reminder time and repeat days from AlertTimerDialog pickers. Repeat
 * days live in a seven-flag array whose index i stands for day code i+1, rendered as labels by
 * getWeeks and as a comma-separated code string by getPostWeek. When the arguments carry a
 * SubscribeBean the form is prefilled and getSaveData builds an update request holding only
 * changed fields; otherwise it validates the inputs and builds a create request. onActivityCreated
 * must run before onClick or getSaveData, since it creates the day flags and the dialog.
 */
package com.belroria.lutu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.imp.SubscribeChangeData;
import com.belroria.lutu.ui.ActivitySubscribeAddLoc;
import com.belroria.lutu.view.AlertTimerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.altalin.utils.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加订阅地点
 *
 */
public class FSubscribeAddress extends Fragment implements View.OnClickListener,SubscribeChangeData{
	private RelativeLayout layout_time;
	private RelativeLayout layout_day;
	private TextView tv_setTime, tv_setDay;
	private EditText et_search;
	private String TAG = "FSubscribeAddress";
	private SubscribeBean subscribeBean;
	/**
	 * Set when the arguments carry a "data" bean; switches getSaveData between the update and
	 * create forms.
	 */
	private boolean isUpdate=false;
	/**
	 * Index 0 to 6 maps to day codes 1 to 7, which getWeeks renders as 周一 to 周日.
	 */
	private boolean[] mbDayCheck = null;
	private AlertTimerDialog alertTimerDialog;
	/**
	 * Address返回码
	 */
	private final static int RESULT_NAV_ADDRESS_ENTITY = 1001;
	/**
	 * Stays null until a place is picked; its presence decides whether address fields are sent in
	 * an update.
	 */
	NavAddressEntity navAddressEntity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscribe_address, container, false);
		
		layout_time = (RelativeLayout) view.findViewById(R.id.layout_time);
		layout_day = (RelativeLayout) view.findViewById(R.id.layout_day);
		tv_setTime = (TextView) view.findViewById(R.id.tv_setTime);
		tv_setDay = (TextView) view.findViewById(R.id.tv_setDay);
		et_search = (EditText) view.findViewById(R.id.et_search);
		//设置点击监听
		layout_time.setOnClickListener(this);
		layout_day.setOnClickListener(this);
		et_search.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//初始化重复日刷选信息
		mbDayCheck = new boolean[7];
		// Defaults to indices 0 to 4, so getPostWeek gives "1,2,3,4,5" and the label reads 工作日.
		for( int i = 0; i < 7; ++ i ){
			if( i < 5 ){
				mbDayCheck[i] = true;
			}else {
				mbDayCheck[i] = false;
			}
		}
		//设置默认时间和星期几
		tv_setTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		tv_setDay.setText(getWeeks(getPostWeek()));
		
		if(getArguments()!=null){
			if( getArguments().getParcelable("data")!=null){
				//设置现在为修改数据
				isUpdate = true;
				subscribeBean = (SubscribeBean) getArguments().getParcelable("data");
				if(subscribeBean!=null){
					String[] weeks = null;
					// A stored week such as "2,7" clears all flags and sets indices 1 and 6; an
					// empty week leaves the weekday defaults in the array while the label shows 无.
					if(!"".equals(subscribeBean.week)){
						weeks = subscribeBean.week.split(",");
						int wech = weeks.length;
						for( int i = 0; i < 7; ++ i ){
							mbDayCheck[i] = false;
						}
						for( int i = 0; i < wech; ++ i ){
							mbDayCheck[Integer.parseInt(weeks[i]) -1 ] = true;
						}
					}
					et_search.setText(subscribeBean.roadname);
					et_search.setCompoundDrawables(null, null, null, null);
					tv_setTime.setText(subscribeBean.time);
					tv_setDay.setText(getWeeks(subscribeBean.week));
				}
			}
		}
		alertTimerDialog = new AlertTimerDialog(getActivity());
	}
	/**
	 * Whole-set strings get named labels; any other set is looked up code by code in cStr, whose
	 * empty slot 0 lets code 1 map to 周一. Example: "1,3" gives " 周一 周三" with a leading space, and
	 * "6" gives 周六.
	 */
	private String getWeeks(String week) {
		if("".equals(week)){
			week = "无";
		}else if("1,2,3,4,5".equals(week)){
			week = "工作日";
		}else if("1,2,3,4,5,6,7".equals(week)){
			week = "每天";
		}else{
			String[] cStr = {
					"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"
			};
			String[] weeks = null;
			if(week.contains(",")){
				weeks = week.split(",");
				week = "";
				for (int i = 0; i < weeks.length; i++) {
					week += " "+cStr[Integer.parseInt(weeks[i])];
				}
			}else{
				week = cStr[Integer.parseInt(week)];
			}
		}
		return week;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_search:
			Intent et_searchIntent = new Intent(getActivity(),ActivitySubscribeAddLoc.class);
			startActivityForResult(et_searchIntent,100);
			break;
		case R.id.layout_time:
			String[] times = tv_setTime.getText().toString().split(":");
			// Reads the shown "HH:mm" back as the picker's start values, with hours limited to
			// 0–23 and minutes to 0–59; the chosen time is written back into tv_setTime.
			alertTimerDialog.showDialogScrollTime(0, 23, Integer.parseInt(times[0]), 0, 59, Integer.parseInt(times[1])).setTextTo(tv_setTime);
			break;
		case R.id.layout_day:
			// The current day flags go to the dialog before the week picker opens.
			alertTimerDialog.setMbDayCheck(mbDayCheck);
			alertTimerDialog.showDialogScrollWeek().setTextTo(tv_setDay);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, not the request code 100; for 1001 the returned intent
		// must be non-null.
		switch (resultCode){
		case RESULT_NAV_ADDRESS_ENTITY:
			 navAddressEntity = (NavAddressEntity)data.getSerializableExtra("selectedAddress");
			if(navAddressEntity!=null){
				et_search.setText(navAddressEntity.address);
			}
			break;
		}
	}

	@Override
	public void updateData(JSONObject jsData, int position) {
		
	}

	@Override
	public JSONObject getSaveData() {
		// Returns null when validation fails or, for an update, when nothing changed.
		JSONObject jsData = null;
		try {
			if (isUpdate) {
				jsData = new JSONObject();
				jsData.putOpt("userid", Deeper.getInstance().mUser.getUserid());
				// An update always carries the user, action 2 and the bean id, then adds only
				// fields that differ from the stored bean.
				jsData.putOpt("action", 2);
				jsData.putOpt("id", subscribeBean.id);
				if (!tv_setTime.getText().toString().equals(subscribeBean.time)) {
					jsData.putOpt("time", tv_setTime.getText());
				}
				if (!getPostWeek().equals(subscribeBean.week)) {
					jsData.putOpt("week", getPostWeek());
				}
				if (navAddressEntity != null) {
					// address
					jsData.putOpt("roadname", navAddressEntity.address);
					jsData.putOpt("gps",navAddressEntity.latitude + "," + navAddressEntity.longitude);
					jsData.putOpt("city", navAddressEntity.cityCode);
				}
				// If the serialized request mentions none of roadname, time or week, there is
				// nothing to update.
				if (!(jsData.toString().contains("roadname")
						|| jsData.toString().contains("time") || jsData
						.toString().contains("week"))) {
					return null;
				}
			} else {
				if (navAddressEntity == null) {
					ToastUtil.show(getActivity(), "请选择订阅地点");
					return null;
				}
				if (tv_setTime.getText() == null) {
					ToastUtil.show(getActivity(), "请选择提醒时间");
					return null;
				}
				// getPostWeek is empty exactly when no day is checked.
				if (getPostWeek().trim().length() <= 0) {
					ToastUtil.show(getActivity(), "请选择重复日期");
					return null;
				}
				jsData = new JSONObject();
				jsData.putOpt("userid", Deeper.getInstance().mUser.getUserid());
				jsData.putOpt("type", 1);
				jsData.putOpt("utype", 2);
				// address
				jsData.putOpt("roadname", navAddressEntity.address);
				jsData.putOpt("gps", navAddressEntity.latitude + ","+ navAddressEntity.longitude);
				jsData.putOpt("city", navAddressEntity.cityCode);
				jsData.putOpt("week", getPostWeek());
				jsData.putOpt("time", tv_setTime.getText()); // HH:mm
			}
		} catch (JSONException e1) {
			// On a JSONException the trace is printed and whatever was built so far is returned.
			e1.printStackTrace();
		}
		return jsData;
	}

	private String getPostWeek() {
		// Appends i+1 and a comma for each checked day, then drops the last comma; e.g. indices 0,
		// 2 and 6 give "1,3,7", and no checked day gives "".
		String week = "";
		for (int i = 0; i < 7; i++) {
			if (mbDayCheck[i] == true) {
				week += (i+1)+",";
			}
		}
		if (week.length() > 0) {
			week = week.substring(0, week.length()-1);
		}else {
			return week;
		}
		return week;
	}
}
