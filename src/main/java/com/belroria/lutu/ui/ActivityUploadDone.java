/*
 * Lets the user report an event of a chosen category at their current location, optionally
 * attaching a picture whose path arrives in the "file" extra. A click builds the category and GPS
 * string and hands them to the DataLoader: five arguments when a picture is attached, four when it
 * is not. loadItem sends the request that matches the argument count and stores the parsed JSON in
 * jsResultPre or jsResult, and onLoadData then reads the field that loadItem filled. With a
 * picture, the first response supplies an upload URL, and a second load posts the file there as a
 * multipart form. A successful final result opens the completion dialog.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.imp.DataLoaderHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.AMapUtil;
import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.FlowRadioGroup;
import org.altalin.widget.GActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUploadDone extends GActivity implements DataLoaderHandler{
	private DataLoader mDataLoader;
	/**
	 * Empty means no picture. It is set only after the bitmap decodes, so a path that fails to
	 * load is reported as if no picture were given.
	 */
	private String pathImage;
	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_upload);
		
		mDataLoader = new DataLoader(this, new Handler());
		mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));
		setViewOnClickListener(R.id.ButtonUpload);
		
		TextView tvNone = (TextView)findViewById(R.id.textViewTipNone);
		tvNone.setText(R.string.tip_none_picture);
		pathImage = "";
		Bundle b = this.getIntent().getExtras();
		if(b!=null){				
			String file = b.getString("file");
			Bitmap bm = UIHelper.getLocalBitmap(file);
			if(bm!=null){
				ImageView iv = (ImageView)findViewById(R.id.imageViewPicture);
				iv.setImageBitmap(bm);
				iv.setVisibility(View.VISIBLE);
				
				pathImage = file;
			}
		}
		// Hides the "no picture" tip only when a picture was actually shown.
		if(!pathImage.isEmpty()){
			findViewById(R.id.layoutTipNone).setVisibility(View.INVISIBLE);
		}
		
		super.initLayout(savedInstanceState);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch(view.getId()){				
		case R.id.ButtonUpload:{
			String type = getCheckType();
			
			// Reads the last location held by the shared map manager, so the report uses whatever
			// position was current at click time.
			AMapLocation lo = Local.G_MAP_MGR.aMapLocation;
			LatLng pos = AMapUtil.convertToLatLng(lo);
			String gps = Local.getGPSString(pos);			
			// With a picture, first request an upload link; otherwise report directly
			if(!pathImage.isEmpty()){
				mDataLoader.loadData("trreport_pre", Deeper.getInstance().mUser.getUserid(), type, gps, pathImage);
			}else{
				mDataLoader.loadData("trreport", Deeper.getInstance().mUser.getUserid(), type, gps);
			}
			
			break;
		}
		}
	}
	
	/**
	 * Each field is filled by loadItem and read afterwards by onLoadData: the first by the
	 * upload-link step, the second by both final report paths.
	 */
	private JSONObject jsResultPre;
	private JSONObject jsResult;
	@Override
	public int loadItem(String... arg) {
		// Argument layout: api, userid, type, gps, then optionally the picture path, then the
		// upload URL. The count alone selects the branch.
		String api = arg[0];
		String userid = arg[1];
		String type = arg[2];
		String gps = arg[3];
		// Link request: the api name and the photo path are not sent here; the request goes to the
		// server root with stype 9.
		if(arg.length==5){
			String photo = arg[4];
			Map<String, Object> mapArg = new HashMap<String, Object>();
			mapArg.put("userid", userid);
			mapArg.put("stype", 9);
			mapArg.put("token", "token");
			String param = ServerHelper.genParamJsonX(mapArg);
			String jstr = ServerHelper.sendPost(ServerHelper.GSVROOT, param);
			Log.i("Login", String.valueOf(jstr));
			jsResultPre = ServerHelper.getJson(jstr);
		}else if(arg.length==6){
			String path = arg[4];
			String url = arg[5];
			
			File file = new File(path);
			Map<String, String> mapArg = new HashMap<String, String>();
			mapArg.put("userid", userid);
			mapArg.put("type", type);
			mapArg.put("gps", gps);
			mapArg.put("file_md5", ServerHelper.getFileMD5(file));
			
			Map<String, File> fileArg = new HashMap<String, File>();
			fileArg.put("file", file);
			
			String param = ServerHelper.genParamJson(mapArg);
			Log.i("param", param);
			Log.i("path", path);
			Log.i("url", url);
			String jstr = ServerHelper.postFormStr(url, mapArg, fileArg);
			Log.i("Login", String.valueOf(jstr));
			jsResult = ServerHelper.getJson(jstr);
			
		}else{
			Map<String, Object> mapArg = new HashMap<String, Object>();
			mapArg.put("userid", userid);
			// Parsing cannot fail for values from getCheckType, which only yields "0" to "7".
			mapArg.put("type", Integer.parseInt(type));
			mapArg.put("gps", gps);
			
			String param = ServerHelper.genParamJsonX(mapArg);
			String jstr = ServerHelper.getAPI(api, param, 9003);
			Log.i("Login", String.valueOf(jstr));
			jsResult = ServerHelper.getJson(jstr);
		}
		
		
		// Always returns 0, so failures surface only as a null or non-zero JSON result.
		return 0;
	}

	/**
	 * DataLoader appends the result code, so 6 args means the link request has finished and the
	 * upload comes next. Both 5 and 7 args end in the final report result.
	 */
	@Override
	public void onLoadData(String... arg) {		
		if(arg.length==6){	
			parseJsonReportFile(jsResultPre, arg);
		}else{
			parseJsonUpload(jsResult);
		}			
	}

	
	/**
	 * A result of 0 continues to the upload; any other result shows the server's msg, and a
	 * missing key falls into the JSONException toast.
	 */
	void parseJsonReportFile(JSONObject json, String... arg){
		if(json==null){
			UIHelper.Toast(this, R.string.err_json);
		}else{
			try {
				int result = json.getInt("result");
				if (result == 0) {
					String path = json.getString("uploadurl");
					
					String userid = arg[1];
					String type = arg[2];
					String gps = arg[3];
					String pathImage = arg[4];
					
					// Appending the URL makes six arguments, so loadItem takes the multipart
					// branch. For example, ("trreport_pre", u, "3", g, p) plus a result code gives
					// six here, and this call comes back with seven to parseJsonUpload.
					mDataLoader.loadData("trreport", userid, type, gps, pathImage, path);
					
				} else {
					String msg = json.getString("msg");
					UIHelper.Toast(this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UIHelper.Toast(this, R.string.err_json);
			}
		}
	}
	void parseJsonUpload(JSONObject json){
		if(json==null){
			UIHelper.Toast(this, R.string.err_json);
		}else{
			try {
				int result = json.getInt("result");
				if (result == 0) {
					diagUploadDone();
					
				} else {
					String msg = json.getString("msg");
					UIHelper.Toast(this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UIHelper.Toast(this, R.string.err_json);
			}
		}
	}
	
	
	/**
	 * An id matching no case keeps "0", so radio0 and an unmatched id produce the same category.
	 */
	String getCheckType(){
		String type = "0";
		FlowRadioGroup rg = (FlowRadioGroup) findViewById(R.id.radioGroupType);
		int chkId = rg.getCheckedRadioButtonId();
		
		Log.i("getType","chkId:"+chkId);
		switch(chkId){
		case R.id.radio0:{type="0"; break;}
		case R.id.radio1:{type="1"; break;}
		case R.id.radio2:{type="2"; break;}
		case R.id.radio3:{type="3"; break;}
		case R.id.radio4:{type="4"; break;}
		case R.id.radio5:{type="5"; break;}
		case R.id.radio6:{type="6"; break;}
		case R.id.radio7:{type="7"; break;}
		}
		
		return type;				
	}
	
	/**
	 * The positive button opens MainActivity through the shared fragment manager with code 0; the
	 * negative button only finishes this screen.
	 */
	void diagUploadDone(){
		new AlertDialog.Builder(this)
				.setMessage(R.string.tip_suc_upload).setTitle(R.string.app_name)
	            .setPositiveButton(R.string.back_domain, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	dialog.dismiss();
	                	Local.G_FRAG_MGR.onNewActivity((Activity)mContext, MainActivity.class,0);
	                }
	            })
	            .setNegativeButton(R.string.continue_upload, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	dialog.dismiss();
	                	finish();	 
	                }
	            }).show();
	}
}
