/*
 * Shows a share dialog whose two share buttons run a three-step chain through DataLoader. The
 * steps are: "getserver" fetches an upload URL, "load_image" downloads the thumbnail named by
 * img_url, and "roadshare" posts the share parameters to that URL and reads back a page link. The
 * link then goes out through IWXAPI as a webpage message to a chat or to moments. loadItem does
 * each step's network work and stores the result in a field; onLoadData parses it and starts the
 * next step. The fields uploadurl, bmpThumb, thumbData and mShareURL carry state between these
 * calls.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDialogShare extends Activity implements
		DataLoaderHandler {
	
	private Activity mContext;
	
	 private Intent intent;
	 
	 private Bitmap bmpThumb;
	 /**
	  * Thumbnail bytes attached to the outgoing message: either the launcher icon as PNG from
	  * loadItem's fallback, or the shrunk download as JPEG from getSmallBitmap.
	  */
	 private byte[] thumbData = null;
	 
	 private IWXAPI iwxapi;
	 
	 	private User mUser;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.dialog_share);
	  mContext=this;
	  
	  bmpThumb = null;
	  mUser = null;
	  mUserID = null;
	  mCity = null;
	  
	  iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	  // 将该app注册到微信
	  iwxapi.registerApp("YOUR_WECHAT_APP_ID");

	  intent = getIntent();
	  mType= intent.getIntExtra("type", 1);
	  mRs = intent.getStringExtra("rs");
	  mTime = intent.getStringExtra("time");
	  // The "time" extra must be present and at least five characters long, since only its first
	  // five characters go into the message title.
	  mTime = mTime.substring(0, 5);
	  mImgUrl = intent.getStringExtra("img_url");//略缩图
	  
	  // Types 2, 3 and 5 carry one id as {"id": ...}; every other type carries a list under "ids".
	  // If parsing fails, the field stays null and the share request carries neither key.
	  if( (2 == mType) ||
			  (3 == mType) ||
			  (5 == mType)  ) {		  
		  String strId = intent.getStringExtra("id");//type = 2, 3 or 5
		  mId = null;
		  if(strId != null) {
			  try {
				JSONObject json = new JSONObject(strId);
				mId = json.getString("id");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
	  } else {
		String strIds = intent.getStringExtra("ids");//other types
		mIds = null;
		if(strIds != null) {
			try {
				JSONObject json = new JSONObject(strIds);
				mIds = new JSONArray(json.getString("ids"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		  }
	  }
	  
	  initView();	  
	 }
	 
	private String mTime;

	private String mRs;

	private String mImgUrl;
	private DataLoader mDataLoader;
	private String mRoadShareParam;

	private JSONObject jsGetServer;

	private JSONObject jsShare;
	
	private String mParam;

	private String sParam;

	private String uploadurl;
	
	private String mUserID;
	
	private String mCity;
	
	private int mType = -1;
	
	private int mShareMedia = -1;
	
	private String mId = null;
	
	private JSONArray mIds = null;

	// 生成分享请求参数，ids 中缺少城市前缀的补上 "城市_"
	private String getRoadShareParam(int share_media) {
		// Called on each share click, so the city is read from the currently selected one at that
		// moment.
		mShareMedia = share_media;
		mCity = mUser.getSelectedCityCode();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("userid", mUserID);
		map1.put("type", mType);
		map1.put("city", mCity);
		map1.put("sm", mShareMedia);
		if(mId != null) {
			map1.put("id", mId);
		} else if(mIds != null) {
			try {
				int length = mIds.length();
				for(int i = 0; i < length; i++) {
					String id = mIds.get(i).toString();
					// mIds is changed in place, so a second click does not prefix twice: a
					// prefixed id already contains the city. With city "C" and id "7", the id
					// becomes "C_7".
					if(!id.contains(mCity)) {
						mIds.put(i, mCity + "_" + id);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map1.put("ids", mIds);
		}
		String json_str = ServerHelper.genParamJsonX(map1);
		return json_str;
	}

	private void initView() {
	  // Must run after the intent extras are parsed. The user read here supplies the user id and
	  // the city for both the request and the title.
	  mUser = Deeper.getInstance().mUser;
	  mUserID = mUser.getUserid();
	  
	  mDataLoader = new DataLoader(this, new Handler());
	    mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));
	  
	    //微信好友分享
	  findViewById(R.id.text_weixin).setOnClickListener(new View.OnClickListener() {
	// 微信好友分享是1 
	   @Override
	   public void onClick(View v) {
		   final int share_media = 1;
		   mRoadShareParam = getRoadShareParam(share_media);
		   // Starts the chain; onLoadData moves it on from "getserver" to "load_image" and then to
		   // "roadshare".
		   mDataLoader.loadData("getserver", mUserID);
		   // Both share buttons stay disabled while the share chain runs. They are re-enabled
		   // in onLoadData after sendReq, or when the chain stops early.
		   v.setClickable(false);
		   findViewById(R.id.text_pengyouquan).setClickable(false);
	   }
	  });
	  
	  	//微信朋友圈分享
	  findViewById(R.id.text_pengyouquan).setOnClickListener(new View.OnClickListener() {
	  //分享朋友圈是2
	  	@Override
	  	public void onClick(View v) {
	  		final int share_media = 2;
	  		mRoadShareParam = getRoadShareParam(share_media);
	  		mDataLoader.loadData("getserver", mUserID);
	  		v.setClickable(false);
	  		findViewById(R.id.text_weixin).setClickable(false);
	  	}

	  });
	  
	  //屏幕截图
	  findViewById(R.id.text_screenshot)
		.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Screenshotting is left to the caller, which receives RESULT_OK with action
			// "screenshot" and this dialog closes.
			intent.putExtra("action", "screenshot");
			ActivityDialogShare.this.setResult(RESULT_OK, intent);
			finish();
		}
		});

	  findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	  });
	 }
	 
	private static final int THUMB_SIZE = 100;
	/**
	 * PNG is lossless, so the quality argument 50 has no effect on the bytes. needRecycle frees
	 * the source bitmap once it is encoded.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		  ByteArrayOutputStream output = new ByteArrayOutputStream();
		  bmp.compress(Bitmap.CompressFormat.PNG, 50, output);
		  if (needRecycle) {
			  bmp.recycle();
		  }
		  byte[] result = output.toByteArray();
		  try {
			  output.close();
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  return result;
	}

	 private String buildTransaction(final String type) {
		  // Appends the current time in milliseconds to the type, so requests made in different
		  // milliseconds get different transaction strings.
		  return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	 }
	 
	@Override
	protected void onRestart() {
	  // Any return to this activity after it was stopped closes it instead of showing the dialog
	  // again.
	  finish();
	  super.onRestart();
	}

	@Override
	protected void onDestroy() {
		bmpThumb = null;
		thumbData = null;
		super.onDestroy();
	}
	 
	void parseJsonGetServer(JSONObject json) {
		// Cleared first, so a null response, a non-zero result or a JSON error leaves it null.
		// onLoadData then stops the chain and re-enables the buttons.
		uploadurl=null;
		if (json == null) {
			UIHelper.Toast(mContext, R.string.err_json);
			return ;
		}
		try {
			int result = json.getInt("result");
			if (result == 0) {
				uploadurl = json.getString("uploadurl");
			} else {
				String msg=json.getString("msg");
				UIHelper.Toast(mContext, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int loadItem(String... arg) {
		String api = arg[0];
		if (api.compareTo("getserver")==0){
			String userid=arg[1];
			Map<String, Object> map1 = new HashMap<String, Object>();
			if (userid != null && userid.length() > 0) {
				map1.put("userid", userid);
			}
			map1.put("stype", 14);
			map1.put("token", "123");
			String param = ServerHelper.genParamJsonX(map1);
			String result = ServerHelper.getAPI(api, "http://auto.example/getserver", param, 9003); 
			jsGetServer = ServerHelper.getJson(result);
		} else if (api.compareTo("roadshare")==0) {
			// Posts to the address obtained in the "getserver" step, so this step must come after
			// that one.
			String result = ServerHelper.getAPI(api, uploadurl, getParam(mRoadShareParam), 9003);
			jsShare = ServerHelper.getJson(result);	
		} else if (api.compareTo("load_image") == 0) {
			// A missing or empty URL, a malformed URL or an I/O failure all fall back to the
			// launcher icon's bytes. A successful download only sets bmpThumb; thumbData is built
			// from it later in onLoadData.
			if(mImgUrl != null && !mImgUrl.equals("")) {
				URL conurl;
				try {
					conurl = new URL(mImgUrl);
					HttpURLConnection con = (HttpURLConnection) conurl
							.openConnection();
					con.setConnectTimeout(10 * 1000);
					try {
						InputStream is = con.getInputStream();
						try {
							bmpThumb = BitmapFactory.decodeStream(is);
						} finally {
							is.close();
						}
					} finally {
						con.disconnect();
					}
				}catch (MalformedURLException e) {
					e.printStackTrace();
					thumbData = ActivityDialogShare.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
							  R.drawable.ic_launcher), true);
				}catch (IOException e) {
					e.printStackTrace();
					thumbData = ActivityDialogShare.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
							  R.drawable.ic_launcher), true);
				}
			} else {
				thumbData = ActivityDialogShare.bmpToByteArray(BitmapFactory.decodeResource(getResources(),
						  R.drawable.ic_launcher), true);
			}
		}
		// Always returns 0, whatever happened in the step.
		return 0;
	}

	@Override
	public void onLoadData(String... arg) {
		String api = arg[0];
		if (api.compareTo("getserver")==0){
			parseJsonGetServer(jsGetServer);
			// The chain continues only when an upload URL was obtained.
			if(uploadurl!=null){
				mDataLoader.loadData("load_image");
			} else {
				findViewById(R.id.text_pengyouquan).setClickable(true);
				findViewById(R.id.text_weixin).setClickable(true);
			}
		} 
		else if (api.compareTo("roadshare")==0) {
			parseJsonShare(jsShare);
			if(mShareURL == null) {
			  UIHelper.Toast(ActivityDialogShare.this,
					  R.string.err_json);
			  findViewById(R.id.text_pengyouquan).setClickable(true);
			  findViewById(R.id.text_weixin).setClickable(true);
			} else if((1 == mShareMedia) || (2 == mShareMedia)) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = mShareURL;
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				// 自己定义标题和描述
				String des = "实景路况";
				// Types 4 and 5 use a different label; the title reads time, road, city in
				// brackets, then the label, e.g. "08:30 R(X)实景路况".
				if( (4 == mType) ||
						(5 == mType)) {
					des = "移动街景";
				}
				msg.title = mTime + " " + mRs + "(" + mUser.getSelectedCity() + ")" + des;
				msg.description = "分享自@自驾宝路图--发现不一样的路途";
				msg.thumbData = thumbData;
			
				SendMessageToWX.Req req = new SendMessageToWX.Req(); 
				req.transaction = buildTransaction("webpage"); 
				req.message = msg;
				if(1 == mShareMedia) {
					// 微信好友分享是 0
					req.scene = SendMessageToWX.Req.WXSceneSession; 
				} else {
					// 微信朋友圈分享是1
					req.scene = SendMessageToWX.Req.WXSceneTimeline; 
				}
				
				iwxapi.sendReq(req);
				
				findViewById(R.id.text_pengyouquan).setClickable(true);
				findViewById(R.id.text_weixin).setClickable(true);
			}
		} else if (api.compareTo("load_image") == 0) {
			// The "roadshare" step runs even without a downloaded thumbnail; the message then
			// carries whatever thumbData already holds.
			if(bmpThumb != null) {
				getSmallBitmap();
			} else {
				UIHelper.Toast(ActivityDialogShare.this, "压缩图片出错！");
			}
			mDataLoader.loadData("roadshare");
		} 
	}
	
	/**
	 * The scale factor stays 1 unless a side is under 100 px. For a 30×30 image both ratios are
	 * round(3.33) = 3, so the copy is scaled up to 90×90. For a 40×200 image the ratios are 3 and
	 * 1, so the smaller one gives 1. The result is then JPEG-encoded into thumbData.
	 */
	private void getSmallBitmap() {
		 Bitmap bitMap = bmpThumb;
		 int width = bitMap.getWidth();
		 int height = bitMap.getHeight();
		 int inSampleSize =1;  
		  if( THUMB_SIZE > height
			||  THUMB_SIZE > width) {
		      final int heightRatio = Math.round((float) THUMB_SIZE/ (float) height);
		      final int widthRatio = Math.round((float) THUMB_SIZE/ (float) width);
		      inSampleSize = Math.max(1, heightRatio < widthRatio ? heightRatio : widthRatio);
		  }  
		 
		 Matrix matrix = new Matrix();   
		 matrix.postScale(inSampleSize, inSampleSize); // 长和宽放大缩小的比例  
		 bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);  
		 ByteArrayOutputStream baos = compressImage(bitMap);      
		 thumbData = baos.toByteArray();
	 }

	/**
	 * Returns the last encoding, which can still exceed 32 KB if even quality 0 was not small
	 * enough; the input bitmap is not recycled here.
	 */
	private ByteArrayOutputStream compressImage(Bitmap image) {
		 
		 ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		 image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
		 int options = 100;  
		 // The first pass inside the loop uses quality 100 again. Later passes drop to 90, 80 and
		 // so on until the output is at most 32 KB after integer division by 1024, or quality 0
		 // has been tried.
		 while ( baos.toByteArray().length / 1024>32 && options >= 0) { // 循环判断如果压缩后图片是否大于32kb,大于继续压缩  
		   baos.reset();// 重置baos即让下一次的写入覆盖之前的内容  
		   image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中  
		   options -= 10;// 每次都减少10  
		 }  
		 return baos;
	 }
	 
	 /**
	  * Parses the parameter string twice and writes any non-null "ids" (as a JSON array) and "id"
	  * from the second copy into the first before serializing it again.
	  */
	 private String getParam( String param ) {
		 JSONObject json_org =null;
		 JSONObject json_arg =null;
		 try {
			json_org = ServerHelper.getJsonObj(param);
			json_arg = ServerHelper.getJsonObj(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 try {
			 if(!json_arg.isNull("ids")) {
				 json_org.put("ids", json_arg.getJSONArray("ids"));
			 }
			 
			 if(!json_arg.isNull("id")) {
				 json_org.put("id", json_arg.getString("id"));
			 }
		 } catch (JSONException e) {
			e.printStackTrace();
		 }
		 return json_org.toString();
	 }
	 
	private String mShareURL;
	 
	/**
	 * Sets mShareURL only when result is 0; a non-zero result leaves it unchanged and shows no
	 * message here.
	 */
	private void parseJsonShare(JSONObject json) {
		if (json == null) {
			UIHelper.Toast(ActivityDialogShare.this,
					R.string.err_json);
			return ;
		}
		try {
			int result = json.getInt("result");
			if (result == 0) {
				mShareURL = json.getString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
}
