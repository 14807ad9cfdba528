/*
 * Shows a detail panel for one selected item over the shared map. While it is open, the other
 * on-screen markers are hidden; when its view is destroyed, the camera, markers and map listeners
 * are restored. onCreateView records the camera to return to: the live camera on a fresh open, or
 * the user's saved center and zoom when rebuilt from saved state, in which case it also pops
 * itself. initLayout then reads the arguments and starts a "cmcar" load through DataLoader, and
 * onLoadData turns the returned ids into sParam, which the favor and share actions reuse. Map
 * touches decide whether a map click dismisses the panel, and a share result can trigger a
 * combined map-and-panel screenshot.
 */
package com.belroria.lutu.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.belroria.lutu.imp.OnMapChangeListener;
import com.belroria.lutu.ui.ActivityDialogShare;
import com.belroria.lutu.ui.ActivityLogin;
import com.belroria.lutu.utils.DateUtil;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.utils.MyMapOnclickListener;
import com.belroria.lutu.utils.ScreenShotUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GFragment;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadItem sends the request and stores the reply in fields; onLoadData then reads those fields to
 * update the UI. The map interfaces route the shared AMap's clicks, touches and screenshots here.
 */
public class FragmentItemBasic extends GFragment implements DataLoaderHandler, AMap.OnMapClickListener,AMap.OnMapTouchListener,AMap.OnMapScreenShotListener {
	private static final String TAG = FragmentItemBasic.class.getSimpleName();
	private View vwLayoutDetail;
	public View vwLayoutMark;

	/**
	 * The camera target and zoom that onDestroyView moves the map back to.
	 */
	private LatLng posCenter;
	private float fMapZoom;
	private boolean bInDetail;  //是否在DETAIL界面内

	private View vwFlipper;
	JSONObject jsData;
	private JSONObject jsFavor , jsShare;
	/**
	 * parseJsonCMCar replaces this with {"ids":[...]} taken from the reply, so favor and share
	 * send the server's ids rather than the original argument.
	 */
	private String sParam;		//用于从车辆信息到记录的数据提取 
	public AMap aMap ;
	/**
	 * Time window from the "st" and "et" arguments, formatted into the cmcar query.
	 */
	private long stime;
	private long etime;
	/**
	 * Item type from the "rt" argument; showShare sends one video id for types 2, 3 and 5 and the
	 * ids list for the others.
	 */
	public int mRt;
	/**
	 * Markers collected by hideMarks, which showMarks makes visible again when the view goes away.
	 */
	private ArrayList<Marker> array;
	
	public String videoId;
	
	public Bundle data;
	public DataLoader mDataLoader;
	
	/**
	 * Set on the first finished camera move, so markers are hidden only once per fragment.
	 */
	private boolean isHide = false;
	public final float fDefaultPos = 0.6f;

	public OnMapChangeListener onMapChangeListener;
	public String share_pic;
	public String share_address;
	public String share_time;
	/**
	 * True when rebuilt from saved state; initLayout then skips the first load.
	 */
	private boolean isBack = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Local.G_ISBACK = true;
		aMap = Local.G_MAP_MGR.aMap;
		if (Local.REFRESH)
			Local.REFRESH = false;
		// A fresh open snapshots the current camera. A rebuilt fragment pops itself off the back
		// stack and takes the position stored on the user instead.
		if(savedInstanceState == null){
			isBack = false;
			posCenter = aMap.getCameraPosition().target;
			fMapZoom = aMap.getCameraPosition().zoom;
		}else{
			isBack = true;
			getFragmentManager().popBackStack();
			User user = Deeper.getInstance().mUser;
			posCenter = user.getCenterLatLng();
			fMapZoom = user.getMapZoom();
		}
		// Created before initMapView, so the camera listener's hideMarks always has a list to
		// fill.
		array=new ArrayList<Marker>();
		initMapView();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void initMapView() {
		// Turns off the map manager's own touch handling while this panel takes map clicks and
		// touches; onDestroyView turns it back on.
		Local.G_MAP_MGR.setMapTouch(false);
		aMap.setOnMapTouchListener(this);
		aMap.setOnMapClickListener(this);
		
		// The listener is kept on the shared map manager rather than set on aMap, and
		// onDestroyView clears it.
		Local.G_MAP_MGR.listenerCamera = new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
				if(!isHide){
					isHide = true;
					hideMarks();
				}
			}
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
			}
		};
	}
	void hideMarks(){
		// Hides every on-screen marker except one whose attached object prints as "detail". It
		// then stores all of them, the detail marker included, in array.
		List<Marker> markerList = aMap.getMapScreenMarkers();
		if(markerList != null){
			for(Marker m:markerList){
				if(m.getObject() == null || !m.getObject().toString().equals("detail"))
					m.setVisible(false);
			}
			array.addAll(markerList);
		}
		// isHide is already true when this is called from the camera listener, so the change
		// listener is told only after that first hide.
		if(onMapChangeListener != null && isHide)
			onMapChangeListener.onMapChangeFinish();
	}
	
	void showMarks(){
		if(array != null && array.size()>0){
			for(Marker marker:array)
				marker.setVisible(true);
		}
	}
	
	/**
	 * A positive zoom moves and zooms to the stored fMapZoom; otherwise only the position changes.
	 * init is copied to the manager's bShowItemBasic.
	 */
	public void moveMapCenter(LatLng pos , boolean init ,float zoom) {
		Local.G_MAP_MGR.bShowItemBasic = init ;
		if(zoom > 0)
			Local.G_MAP_MGR.changeCamera(CameraUpdateFactory.newLatLngZoom(pos, fMapZoom), null);
		else
			Local.G_MAP_MGR.changeCamera(CameraUpdateFactory.changeLatLng(pos), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Undoes initMapView: drops the camera listener, re-enables map touch and hands clicks to
		// a MyMapOnclickListener.
		Local.G_MAP_MGR.listenerCamera = null;
		Local.G_MAP_MGR.setMapTouch(true);
		aMap.setOnMapClickListener(new MyMapOnclickListener(mContext));
		aMap.setOnMapTouchListener(null);
		// Puts the map's center point back at the middle of the screen before the camera moves,
		// for example 540,960 on a 1080 by 1920 screen.
		int xpos = (int)(Local.G_SCR_W/2.0f);
		int ypos = (int)(Local.G_SCR_H/2.0f);
		aMap.setPointToCenter(xpos, ypos);
		moveMapCenter(posCenter,true,fMapZoom);
		showMarks();
		// Clears the flag that onCreateView set to true.
		Local.G_ISBACK = false;
		super.onDestroyView();
	}

	private View view = null;
	@Override
	public void initLayout(View vw) {
		view = vw;
		vwLayoutDetail = vw.findViewById(R.id.layoutDetail);
		vwLayoutMark = vw.findViewById(R.id.layoutMark);
		vwFlipper = vw.findViewById(R.id.viewFlipper);
		
		// The drawing cache stays on so onActivityResult can take this panel as a bitmap for the
		// screenshot.
		view.setDrawingCacheEnabled(true);
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		setViewOnClickListener(R.id.buttonFavor);
		setViewOnClickListener(R.id.buttonShare);
		mDataLoader =  new DataLoader(this, new Handler());
		mDataLoader.setLoadingView(vw.findViewById(R.id.layoutLoading));
		
		// Arguments must be present; the keys api, param, st, et and rt configure the first
		// request.
		data = getArguments();

		data.getString("gps");
		String api = data.getString("api");
		String param = data.getString("param");
		stime = data.getLong("st");
		etime = data.getLong("et");
		mRt   = data.getInt("rt");
		sParam = param;
		// Skipped when rebuilt, since onCreateView has already popped this fragment.
		if(!isBack){
			mDataLoader.loadData(api, param);
		}
		
		super.initLayout(vw);
	}

	/**
	 * Returns true for a logged-in user. Otherwise it opens the login screen and returns false, so
	 * the caller skips its action.
	 */
	boolean hintLogin() {
		boolean brs = false;
		User usr = Deeper.getInstance().mUser;
		if(usr.isLogin())
			brs = true;
		else{
			Intent intent = new Intent();
			intent.setClass(mContext, ActivityLogin.class);
			mContext.startActivity(intent);
		}
		return brs;
	}
	@Override
	public void onClick(View vw) {
		super.onClick(vw);
		switch(vw.getId()) {
			case R.id.buttonFavor:
				if(hintLogin()) {
					TextView btnFavor = (TextView)view.findViewById(R.id.buttonFavor);
					// The button stays disabled until the reply arrives. parseJsonFavor re-enables
					// it only on failure, so a successful favor cannot be sent twice.
					btnFavor.setClickable(false);
					mDataLoader.loadData("roadpraise" , Deeper.getInstance().mUser.getUserid());
				}
				break;
			case R.id.buttonShare:
				if(hintLogin())
					showShare();
				break;
		}
	}

	/**把用户选择的ID值加到原参数中*/
	String getParam(String param) {
		JSONObject json_org = null;
		JSONObject json_arg = null;

		// Both strings are parsed as JSON objects; a parse failure logs both inputs.
		try {
			json_org = ServerHelper.getJsonObj(param);
			json_arg = ServerHelper.getJsonObj(sParam);
		} catch (Exception e) {
			Log.i("getParam A", param);
			Log.i("getParam B", sParam);
			e.printStackTrace();
		} 
		// Copies "ids" and "id", when present in sParam, into the new request. For example,
		// {"userid":"7","type":1} with sParam {"ids":[3,4]} gives
		// {"userid":"7","type":1,"ids":[3,4]}.
		try {
			if(json_arg != null && !json_arg.isNull("ids"))
				json_org.put("ids", json_arg.getJSONArray("ids"));
			if(json_arg != null && !json_arg.isNull("id"))
				json_org.put("id", json_arg.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_org.toString();
	}
	String loadItemResult;
	String param;
	@Override
	public int loadItem(String... arg) {
		String api = arg[0];
		//加载车辆信息
		if(0 == api.compareTo("cmcar")) {
			String oid = arg[1];
			// For cmcar, arg[1] is the param from initLayout. The query also carries the selected
			// city code and the stime to etime window.
			param = ServerHelper.genParam("obdid=" + oid , "city=" + Deeper.getInstance().mUser.getSelectedCityCode());
			param += "&start_time=" + DateUtil.getString(stime) + "&end_time=" + DateUtil.getString(etime);
			String rs = ServerHelper.getAPI(api  , param , 9002);
			loadItemResult = rs;
			// jsData is set only when the reply contains the text "result"; otherwise it keeps its
			// previous value.
			if(rs != null && ((rs == null) || rs.contains("result")))
				jsData = ServerHelper.getJson(rs);
		}
		//点赞
		else if(0 == api.compareTo("roadpraise")) {
			String userid = arg[1];
			// The praise request includes userid only when it is non-empty, fixes type at 1, and
			// is then merged with the ids from sParam.
			Map<String, Object> mapArg = new HashMap<String, Object>();
			if(userid != null  && userid.length() > 0)
				mapArg.put("userid", userid);
			mapArg.put("type", 1);
			String param = ServerHelper.genParamJsonX(mapArg);
			param = getParam(param);
			String rs = ServerHelper.getAPI(api,param, 9003);
			jsFavor = ServerHelper.getJson(rs);
		}
		return 0;
	}
	
	//显示错误信息，可复制到剪贴板
	private void showErrorDialog(final String s) {
   		AlertDialog.Builder builder  = new AlertDialog.Builder(mContext); 
		builder.setMessage(s);
		builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {  
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override  
			public void onClick(DialogInterface dialog, int which) {  
				// This is android.content.ClipboardManager, whose setText needs API 11, which the
				// TargetApi annotation covers.
				ClipboardManager cmb = (ClipboardManager)mContext.getSystemService(android.content.Context.CLIPBOARD_SERVICE); 
				cmb.setText(s);
				dialog.dismiss();  
			}
		});
		builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();  
			}
		});
		builder.create().show();  
	}
	
	@Override
	public void onLoadData(String... arg) {
		// Called with the same arguments that loadItem received.
		String api = arg[0];
		if(0 == api.compareTo("cmcar")) {
			// A failed cmcar parse clears jsData, which subclasses check. Test builds also show
			// the request parameters and the raw reply.
			if(!parseJsonCMCar(jsData)){
				jsData = null;
				if(Local.G_IS_TEST_VERSION){
					String string = "请求接口：http://if.server.example/cmcar_redis"+param+"\n返回内容："+loadItemResult;
					showErrorDialog(string);
				}
			}
		}else if(0 == api.compareTo("roadpraise")) {
			parseJsonFavor(jsFavor);
		}
	}
	
	void showShare() {
		try {
			// At this point sParam is either the original param or the {"ids":[...]} written by
			// parseJsonCMCar.
			JSONObject json_arg = ServerHelper.getJsonObj(sParam);
			Intent intent = new Intent(mContext , ActivityDialogShare.class);
			intent.putExtra("type", mRt);
			String sParam1 = null;
			// Types 2, 3 and 5 share a single video by videoId; the others share the ids string
			// from sParam.
			if(2 == mRt || 3 == mRt || 5 == mRt){
				if(videoId != null){
					JSONObject jo = new JSONObject();
					jo.put("id", videoId);
					sParam1 = jo.toString();
					intent.putExtra("id", sParam1);
				}
			}
			else {
				String ids=json_arg.getString("ids");
				if(ids != null){
					JSONObject jo = new JSONObject();
					jo.put("ids", ids);
					sParam1 = jo.toString();
					intent.putExtra("ids", sParam1);
				}
			}
			intent.putExtra("rs", share_address);
			intent.putExtra("time", share_time);
			intent.putExtra("img_url", share_pic);
			// With neither id nor ids set, the user is asked to pick a video instead of the share
			// screen opening. Request code 1000 brings its result back to onActivityResult.
			if(sParam1 == null){
				if(sParam1 == null){
					UIHelper.Toast(mContext, "请选择一个要分享的视频！");
				}
				
			}else{
				startActivityForResult(intent,1000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true only for result 0, storing the reply's ids array as sParam; for example, ids
	 * [12,15] gives {"ids":[12,15]}. Other results toast the server's msg, and a null reply toasts
	 * a generic JSON error.
	 */
	boolean parseJsonCMCar(JSONObject json) {
		boolean brs = false;
		if(json == null) 
			UIHelper.Toast(mContext, R.string.err_json);
		else{
			try {
				int result = json.getInt("result");
				if(result == 0) {
					JSONArray ids = json.getJSONArray("ids");
					sParam = "{\"ids\":"+ids.toString()+"}";
					brs = true;
				}
				else {
					String msg = json.getString("msg");
					UIHelper.Toast(mContext,  msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return brs;
	}
	/**
	 * On result 0, the label changes from favor_car to favored_car, or to favored for any other
	 * text, and the hand icon plays the amplify animation. On failure, the button is made
	 * clickable again and the message is shown.
	 */
	void parseJsonFavor(JSONObject json) {
		if(json == null) 
			UIHelper.Toast(mContext, R.string.err_json);
		else {
			try {
				int result = json.getInt("result");
				TextView btnFavor = (TextView)view.findViewById(R.id.buttonFavor);
				if(result == 0) {
					if (btnFavor.getText().equals(getResources().getString(R.string.favor_car))) {
						btnFavor.setText(R.string.favored_car);
					}else{
						btnFavor.setText(R.string.favored);
					}
					ImageView imageView = (ImageView) view.findViewById(R.id.iv_hand);
					Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animation_amplify);
					imageView.startAnimation(anim);
				}else{
					btnFavor.setClickable(true);
					String msg = json.getString("msg");
					UIHelper.Toast(mContext,  msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * bInDetail comes from onTouch for the same gesture, which must run first for the check to be
	 * current.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		// 不在详细区域内点击地图则返回
		if(bInDetail == false)
			getFragmentManager().popBackStack();
	}

	@Override
	public void onTouch(MotionEvent event) {
		int xpos = (int)event.getX();
		int ypos = (int)event.getY();
		if(vwLayoutDetail != null) {
			Rect outRect = new Rect(0,0,0,0);
			vwLayoutDetail.getHitRect(outRect);
			bInDetail = outRect.contains(xpos, ypos);
		}
		if(vwFlipper != null) {
			Rect outRect = new Rect(0,0,0,0);
			vwFlipper.getHitRect(outRect);
			int[] loc = new int[2];
			vwFlipper.getLocationInWindow(loc);
			outRect.offset(loc[0], loc[1]);
			if(outRect.contains(xpos, ypos))
				vwFlipper.onTouchEvent(event);
		}
	}
//---------------------截图处理
	private Bitmap bp;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			String action = data.getStringExtra("action");
			if(action != null && action.equals("screenshot")){
				bp = view.getDrawingCache();
				aMap.getMapScreenShot(this);
			}
		}
	}
	
    @Override
    public void onMapScreenShot(Bitmap bitmap) {
    	// Combines the map bitmap with the panel bitmap and saves the result in the external cache
    	// directory under the screenshot_pic_name file name. It then shows the screenshot dialog
    	// and recycles the combined bitmap.
    	Bitmap b = ScreenShotUtil.combineBitmap(bitmap, bp);
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    	b.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
    	ScreenShotUtil.saveBitmap(b, new File(mContext.getExternalCacheDir() + "/" + mContext.getString(R.string.screenshot_pic_name)));
		Dialog dialog = DialogUtil.screenShotDialog(mContext);
		dialog.show();
    	b.recycle();
    }

}
