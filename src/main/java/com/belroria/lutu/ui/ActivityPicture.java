/*
 * Shows a swipeable series of images in a ViewFlipperEx, filled from one of three sources chosen
 * by the intent's "type" extra. The "car" and "my_event" types parse JSON passed in the intent,
 * while "picture" fetches JSON from the server through a DataLoader and fills the flipper in
 * onLoadData. Each flip reports back through setImagePos, which stores the current index in pos
 * and sets the title counter and, when an item is given, the time, speed, road, description and
 * direction labels. The info button hands the whole item list and pos to ActivityPicInfo, and its
 * result either moves the flipper or closes this screen.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.belroria.lutu.imp.OnImageChangedListener;

import java.util.ArrayList;
import java.util.LinkedList;

import org.altalin.utils.DataLoader;
import org.altalin.utils.ServerHelper;
import org.altalin.utils.UIHelper;
import org.altalin.widget.GActivity;
import org.altalin.widget.TextViewDesc;
import org.altalin.widget.ViewFlipperEx;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPicture extends GActivity implements DataLoaderHandler {
	private static final String	TAG				= ActivityPicture.class.getSimpleName ();
	private ViewFlipperEx		viewFlipper		= null;
	private TextView			tvImage;
	private ImageView			iv_into_info;

	/**
	 * Parsed JSON shared by the loading and parsing steps: set by parseBundleE or parseBundleC
	 * from the intent, or by loadItem from the server, then read by parseBundleP; onLoadData
	 * treats null as a failed load.
	 */
	private JSONObject			jsData;
	private String				type;
	/**
	 * Set only when both intent coordinates are above zero; in the "picture" flow the item whose
	 * gps equals it becomes the starting image.
	 */
	private LatLng				latLng;
	/**
	 * Road text from the intent in "picture" mode, copied onto every item.
	 */
	private String				rs;

	private DataLoader			mDataLoader;

	/**
	 * Start index for "car" mode, read from the intent.
	 */
	private int					position;
	/**
	 * Index of the image now shown, updated in setImagePos and sent to ActivityPicInfo.
	 */
	private int					pos;
	/**
	 * Index of the last "picture" item matching latLng; stays 0 when none matches.
	 */
	int							init_position;
    float startX;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView (R.layout.fragment_picture);
		iv_into_info = (ImageView) findViewById (R.id.iv_into_info);
		tvImage = (TextView) findViewById (R.id.textViewTitle);
		iv_into_info.setOnClickListener (this);

		viewFlipper = (ViewFlipperEx) findViewById (R.id.viewFlipper);
		viewFlipper.setOnImageChanged (new OnImageChangedListener () {
			/** 索引 观察到的item index */
			@Override
			public void onImageChanged(int pos, boolean seek, Object obj) {
				setImagePos (pos, seek, obj);
			}
		});

		// Extras are read after the flipper is wired because each parse method adds images
		// straight into viewFlipper.
		Bundle bundle = getIntent ().getExtras ();
		type = bundle.getString ("type");
		String result = bundle.getString ("json");
		double lat = bundle.getDouble ("lat", 0);
		double lng = bundle.getDouble ("lng", 0);
		// A default of 0 stands for a missing value, so a zero or negative coordinate also leaves
		// latLng null.
		if (lat > 0 && lng > 0)
			latLng = new LatLng (lat, lng);// 看图位置

		// A missing or unknown type adds no images.
		if (type != null) {
			if (type.compareTo ("car") == 0) {
				position = bundle.getInt ("position");
				parseBundleC (result);
			} else if (type.compareTo ("picture") == 0) {
				String api = bundle.getString ("api");
				String param = bundle.getString ("param");
				rs = bundle.getString ("rs");
				// Only this branch fills the flipper later, in onLoadData, after loadItem has
				// fetched and parsed the reply.
				mDataLoader = new DataLoader (this, new Handler ());
				mDataLoader.loadData (api, param);
			} else if (type.compareTo ("my_event") == 0) {
				int pos = bundle.getInt ("pos");
				parseBundleE (result, pos);
			}
		}
		super.initLayout (savedInstanceState);
	}

	/**
	 * Builds one item per "list" entry, with url "u", a time label of date and time joined by a
	 * space, and road "rn". It then hides the speed and description areas and jumps to pos. A
	 * JSONException stops adding at the bad entry, but the hiding and the jump still run.
	 */
	void parseBundleE(String json, int pos) {
		Log.i ("parseBundle", json);
		jsData = ServerHelper.getJson (json);
		try {
			JSONArray list = jsData.getJSONArray ("list");
			int size = list.length ();
			for (int i = 0; i < size; i++) {
				JSONObject one = (JSONObject) list.get (i);
				String url = one.getString ("u");
				ItemDetailPic item = new ItemDetailPic (i, url);
				item.t = one.getString ("date") + " " + one.getString ("time");
				item.rs = one.getString ("rn");
				Log.i ("parseBundleEXXX", item.t);
				
				viewFlipper.addImageView (item, ImageView.ScaleType.FIT_CENTER);
			}
			viewFlipper.goFirst (false);
		} catch (JSONException e) {
			e.printStackTrace ();
		}
		findViewById (R.id.layoutSpeedWhite).setVisibility (View.INVISIBLE);
		findViewById (R.id.textViewDesc).setVisibility (View.INVISIBLE);
		viewFlipper.getImageCount ();
		viewFlipper.goTo (pos);
	}

	/**
	 * Reads the "images" array of a JSON object; each item keeps its whole entry through setJson
	 * and its road from "rs", then the flipper jumps to the intent's position.
	 */
	void parseBundleC(String json) {
		jsData = ServerHelper.getJsonObj (json);
		try {
			JSONArray list = jsData.getJSONArray ("images");
			int size = list.length ();
			for (int i = 0; i < size; i++) {
				JSONObject one = (JSONObject) list.get (i);
				String url = one.getString ("u");
				ItemDetailPic item = new ItemDetailPic (i, url);
				item.setJson (one);
				item.rs = one.getString ("rs");
				viewFlipper.addImageView (item, ImageView.ScaleType.FIT_CENTER);
			}
			viewFlipper.goFirst (false);
		} catch (JSONException e) {
			e.printStackTrace ();
		}
		viewFlipper.getImageCount ();
		viewFlipper.goTo (position);
	}

	/**
	 * Fills from the "list" array in jsData and tags every item with the intent's rs. For 5 items
	 * with a match at index 3 it goes to image 3. With no match it calls setImagePos itself with
	 * the current index and no item, so this call sets only the title counter.
	 */
	void parseBundleP() {

		try {
			JSONArray list = jsData.getJSONArray ("list");
			int size = list.length ();
			for (int i = 0; i < size; i++) {
				JSONObject one = (JSONObject) list.get (i);
				String url = one.getString ("u");
				ItemDetailPic item = new ItemDetailPic (i, url);
				item.setJson (one);
				item.rs = rs;
				if (latLng != null) {					
					if (latLng.equals (item.gps)) {
						init_position = i;// 与看图位置相同的图片
					}
				}
				viewFlipper.addImageView (item, ImageView.ScaleType.FIT_CENTER);
			}

			// A match at index 0 cannot be told apart from no match here, so it takes the else
			// path.
			if (init_position > 0) {// 如果标志位大于0 那么不是第一个
				viewFlipper.goFirst (false);
			} else {
				viewFlipper.goFirst (true);
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}

		if (init_position > 0) {
			viewFlipper.goTo (init_position);
		} else {
			int pos = viewFlipper.getImagePos ();
			setImagePos (pos, false, null);
		}
	}

	/**
	 * Called by the flip listener and by parseBundleP. A non-null obj must be an ItemDetailPic.
	 * Speed uses getMaxSpeed with item.as in "picture" mode and getSpeed otherwise.
	 */
	void setImagePos(int pos, boolean seek, Object obj) {
		this.pos = pos;
		// Hides the info button when exactly one image is loaded; nothing here shows it again.
		if(viewFlipper.getLstItems ().size ()==1){
			iv_into_info.setVisibility (View.GONE);
		}

		if (obj != null) {
			ItemDetailPic item = (ItemDetailPic) obj;
			((TextView) findViewById (R.id.textViewTM)).setText (item.t);
			String speed;
			if (type.compareTo ("picture") == 0) {
				speed = Local.getMaxSpeed (item.is, item.as, 1);
			} else {
				speed = Local.getSpeed (item.is);
			}
			((TextView) findViewById (R.id.textViewASpeed)).setText (speed);
			((TextView) findViewById (R.id.textViewRS)).setText (item.rs);

			((TextViewDesc) findViewById (R.id.textViewDesc)).setTextEx (Local.getDesc (item.t, item.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));
			// 图片方向标记
			((TextView) findViewById (R.id.textViewDirection)).setText (Local.getDirectionByBearing (item.fBearing));
		}
		int count = viewFlipper.getChildCount ();
		// pos + 1 is added before the string join because + evaluates left to right, so index 0
		// with 4 children gives "1/4".
		String title = pos + 1 + "/" + count;
		tvImage.setText (title);
	}

	@Override
	public void onClick(View vw) {
		super.onClick (vw);
		switch (vw.getId ()) {
		
		case R.id.iv_into_info:
			Intent intent = new Intent (mContext, ActivityPicInfo.class);
			// Copied into an ArrayList because putParcelableArrayListExtra takes an ArrayList of
			// Parcelable items.
			LinkedList<ItemDetailPic> itemlist = viewFlipper.getLstItems ();
			ArrayList<ItemDetailPic> list = new ArrayList<ItemDetailPic> ();
			for (ItemDetailPic itemDetailPic : itemlist) {
				list.add (itemDetailPic);
			}
			intent.putParcelableArrayListExtra ("list", list);
			intent.putExtra ("position", pos);
			intent.putExtra ("type", type);
			// The request code is 200; onActivityResult checks only the result code.
			startActivityForResult (intent, 200);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity is passed to the flipper first, so swipes there
		// also change images.
		viewFlipper.onTouchEvent (event);
		return super.onTouchEvent (event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 200 returns to the given index, or 0 if it is absent; any other result,
		// a cancel included, closes this screen as well.
		if (resultCode == 200) {
			if (data != null) {
				int num = data.getIntExtra ("position", 0);
				viewFlipper.goTo (num);
			}
		} else {
			finish ();
		}
		super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	public int loadItem(String... arg) {
		String api = arg[0];
		String param = arg[1];
		String result = ServerHelper.getAPI (api, param, 9003);
		if (result != null && !result.equals ("null")) {
			jsData = ServerHelper.getJson (result);
		}
		return 0;
	}

	@Override
	public void onLoadData(String... arg) {
		if (jsData != null) {
			parseBundleP ();
		} else {
			UIHelper.Toast (mContext, R.string.err_json);
			finish ();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy ();
		// Leaves the shared Local.REFRESH flag true once this screen is destroyed.
		if (!Local.REFRESH) {
			Local.REFRESH = true;
		}
	}
}
