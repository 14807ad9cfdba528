/*
 * Shows the current user's share history in a pull-to-refresh list that is backed by a local
 * store. Loading runs in two phases through DataLoaderEx. First, loadItem asks the server for
 * entries past the stored maximum id and writes each one into ShareDao. Then onLoadData reads the
 * stored rows back and binds them to a fresh Adapter. Pulling down repeats that cycle, while
 * pulling up pages in more stored rows by offset without calling the server. genSharedView builds
 * each row by item type, and lastDate is shared with getAdapterView so that consecutive rows with
 * the same date show it only once.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.ShareDao;
import com.belroria.lutu.entity.ShareItemEntity;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.imp.AdapterHandler;
import com.belroria.lutu.imp.DataLoaderHandler;
import com.belroria.lutu.utils.DateUtil;
import com.belroria.lutu.utils.ToastUtils;
import com.belroria.lutu.view.XListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.altalin.utils.Adapter;
import org.altalin.utils.DataLoaderEx;
import org.altalin.utils.ServerHelper;
import org.altalin.widget.GActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo extends GActivity implements DataLoaderHandler,
		AdapterHandler, XListView.IXListViewListener {
	private User user;
	private String TAG = ActivityInfo.class.getSimpleName();
	private DataLoaderEx mDataLoader;
	private XListView listView;
	public Adapter adapter;
	public List<ShareItemEntity> shareItemEntities;
	/**
	 * Highest id stored in ShareDao. It is read again before each load and sent to the server as
	 * the maxid parameter.
	 */
	private int maxid;
	private DisplayImageOptions options;
	/**
	 * Date of the row above the one being built. getAdapterView writes it, and genSharedView reads
	 * it and then overwrites it.
	 */
	private String lastDate;
	/**
	 * Offset passed to ShareDao for the next page. It starts at the size of the first read and
	 * grows by 10 for each non-empty page.
	 */
	private int LoadSize = 0;

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_info);
		// Failed loads show image_error. RGB_565 uses two bytes per pixel, half of ARGB_8888, at
		// the cost of alpha.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.image_error).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		listView = (XListView) findViewById(R.id.listViewInfo);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps the floating tab heading in step with the topmost visible row's date. When
				// totalItemCount is 0 the lookup is skipped and the tab keeps its last text.
				if ((firstVisibleItem >= 0) && firstVisibleItem < totalItemCount) {
					ShareItemEntity item = (ShareItemEntity) view.getAdapter()
							.getItem(firstVisibleItem);
					if (item != null) {
						TextView textViewTab = (TextView) findViewById(R.id.textViewTab);
						textViewTab.setText(item.date);
					}
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one higher than the index in shareItemEntities, so
				// position 1 maps to item 0. Only rows with a non-null su open ActivityBrowser,
				// with su passed as the url extra.
				ShareItemEntity item = shareItemEntities.get(position - 1);
				if (item != null && item.su != null) {

					Intent it = new Intent(ActivityInfo.this,
							ActivityBrowser.class);
					it.putExtra("url", item.su);
					startActivity(it);
				}

			}
		});
		// mUser must already be set, because its user id keys both the server call and every
		// ShareDao query here.
		user = Deeper.getInstance().mUser;
		shareItemEntities = new LinkedList<ShareItemEntity>();
		mDataLoader = new DataLoaderEx(this, new Handler(), null);
		mDataLoader.setLoadingView(findViewById(R.id.layoutLoading));
		// Read before the first load so that loadItem sends the current stored maximum.
		maxid = ShareDao.getMaxId();
		// These arguments arrive in loadItem as arg[0], the api name, and arg[1], the user id.
		mDataLoader.loadData("mycenter", user.getUserid());// load datas
		super.initLayout(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public View getAdapterView(int position, View convertView, ViewGroup parent,
			Object item) {
		ShareItemEntity itemData = (ShareItemEntity) item;
		// At position 0 there is no row above, so lastDate is null. The date view is hidden below
		// anyway, which leaves the tab heading set in onLoadData to show the top date.
		lastDate = position > 0 ? shareItemEntities.get(position - 1).date : null;
		View v = genSharedView(convertView, itemData);
		if (position == 0 && v != null) {
			v.findViewById(R.id.textViewDate).setVisibility(View.GONE);
		}
		return v;
	}

	@SuppressLint("InflateParams")
	View genSharedView(View convertView, ShareItemEntity item) {
		String date = item.date;
		String time = item.time;
		String sbox = item.sbox;
		String adress = item.sn;
		// share media text
		String shareMedia = "";
		if (item.sm == 1) {
			shareMedia = time + " 分享到微信好友";
		} else if (item.sm == 2) {
			shareMedia = time + " 分享到微信朋友圈";
		} else {
			shareMedia = time + " 分享到新浪微博";
		}
		View v = null;
		// type picks the layout: 1 is picture, 2 is video and 3 is event. Any other value uses the
		// car layout, where 4 and 5 also fill extra fields.
		if (item.type == 1) {// image item
			v = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_info_picture, null);
			TextView TextViewRN = (TextView) v.findViewById(R.id.TextViewRN);
			TextViewRN.setText(adress);
			TextView tv_shareInfo = (TextView) v
					.findViewById(R.id.tv_shareInfo);
			tv_shareInfo.setText(shareMedia);
			TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
			tv_num.setText(sbox);
		} else if (item.type == 2) {//video item
			v = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_info_video, null);
			TextView TextViewRN = (TextView) v.findViewById(R.id.TextViewRN);
			TextViewRN.setText(adress);
			TextView tv_shareInfo = (TextView) v
					.findViewById(R.id.tv_shareInfo);
			tv_shareInfo.setText(shareMedia);
			String[] str = new String[2];
			// sbox holds seconds and size joined by a comma, e.g. "12,3.456" gives {"12","3.456"}.
			// The size is rounded to one decimal ("3.5") and parsed back, so the label reads "12秒
			// 3.5 M". Locale.US keeps the decimal point a dot, so Double.parseDouble can read the
			// formatted text.
			if (sbox.contains(",")) {
				str = sbox.split(",");
			}
			if (str[1] != null) {
				DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
				sbox = "" + Double.parseDouble(df.format(Double.parseDouble(str[1])));
				TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
				tv_num.setText(str[0] + "秒 " + sbox + " M");
			}

		} else if (item.type == 3) {// event item
			v = LayoutInflater.from(mContext).inflate(
					R.layout.view_item_info_event, null);
			TextView TextViewRN = (TextView) v.findViewById(R.id.TextViewRN);
			TextViewRN.setText(adress);
			TextView tv_shareInfo = (TextView) v
					.findViewById(R.id.tv_shareInfo);
			tv_shareInfo.setText(shareMedia);
			TextView tv_event = (TextView) v.findViewById(R.id.textViewEvent);
			tv_event.setText(sbox);

		} else {
			v = LayoutInflater.from(mContext).inflate(R.layout.view_item_info_car,
					null);

			TextView tv_shareInfo = (TextView) v
					.findViewById(R.id.tv_shareInfo);
			tv_shareInfo.setText(shareMedia);
			if (item.type == 4) {
				TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
				tv_num.setText(sbox);
			} else if (item.type == 5) {

				String[] str = new String[2];
				if (sbox.contains(",")) {
					str = sbox.split(",");
				}
				if (str[1] != null) {
					DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
					sbox = "" + Double.parseDouble(df.format(Double.parseDouble(str[1])));
					TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
					tv_num.setText(str[0] + "秒 " + sbox + " M");
				}

				ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
				iv_icon.setImageResource(R.drawable.ic_mvideo_camera);
				v.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
			}
			// sn is split on commas: the first part fills the stop address, and a second part,
			// when present, fills the start address. For "A,B", stop is A and start is B.
			String[] adressx = adress.split(",");
			TextView textViewAddrStop = (TextView) v
					.findViewById(R.id.textViewAddrStop);
			textViewAddrStop.setText(adressx[0]);
			if (adressx.length > 1) {
				TextView textViewAddrStart = (TextView) v
						.findViewById(R.id.textViewAddrStart);
				textViewAddrStart.setText(adressx[1]);
			}
		}
		String tu = item.tu;
		// Loads the preview from tu into imageViewPreview, using the memory and disc caching
		// options built in initLayout.
		ImageLoader.getInstance().displayImage(tu,
				(ImageView) v.findViewById(R.id.imageViewPreview), options,
				null);
		TextView tv_date = (TextView) v.findViewById(R.id.textViewDate);
		// The date header is hidden when this row's date matches the row above it in the list.
		// lastDate holds that row's date, set by getAdapterView before this call.
		if (lastDate != null && lastDate.equals(date)) {
			tv_date.setVisibility(View.GONE);
		} else {
			tv_date.setVisibility(View.VISIBLE);
			tv_date.setText(date);
		}
		// Leaves lastDate at this row's date. getAdapterView sets it again before the next row is
		// built.
		lastDate = date;
		return v;

	}

	@Override
	public int loadItem(String... arg) {
		// The argument order matches the loadData calls: api name, then user id.
		String api = arg[0];
		String userid = arg[1];

		Map<String, Object> mapArg = new HashMap<String, Object>();
		mapArg.put("userid", userid);
		mapArg.put("type", 2);
		mapArg.put("maxid", maxid);
		String param = ServerHelper.genParamJsonX(mapArg);
		String data = ServerHelper.getAPI(api, param, 9003);
		JSONObject js = ServerHelper.getJson(data);
		// Only a reply whose result is 0 is stored, so any other or unparsable reply leaves
		// ShareDao unchanged. The return value is always 0.
		if (js != null && js.optInt("result") == 0) {
			parseJsonUGC(js, 0);
		}
		return 0;
	}

	/**
	 * Writes each element of the list array into ShareDao under the current user. A missing list
	 * or a bad element stops the loop and is only printed, and rows written before it stay stored.
	 */
	private void parseJsonUGC(JSONObject js, int type) {
		try {
			JSONArray list = (JSONArray) js.getJSONArray("list");
			JSONObject item;
			int i;
			for (i = 0; i < list.length(); i++) {
				item = list.getJSONObject(i);
				ShareDao.addShareDao(item, user.getUserid());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadData(String... arg) {
		// Replaces the list with a fresh read from ShareDao, so the adapter is rebuilt on every
		// load and LoadSize restarts at the new count.
		shareItemEntities = ShareDao.getShareItems(user.getUserid());
		LoadSize = shareItemEntities.size();
		adapter = new Adapter(this, shareItemEntities);
		listView.setAdapter(adapter);
		// With no rows the list area is hidden. Otherwise the tab starts at the first row's date.
		if (adapter.getCount() == 0) {
			findViewById(R.id.layoutListView).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.layoutListView).setVisibility(View.VISIBLE);

			TextView textViewTab = (TextView) findViewById(R.id.textViewTab);
			textViewTab.setText(shareItemEntities.get(0).date);
		}

		// Ends the pull-to-refresh animation for both the first load and later refreshes.
		listView.stopRefresh();

	}

	@Override
	public void onRefresh() {
		// Stamps the refresh time, then re-reads maxid so that the next server request carries the
		// newest stored id.
		listView.setRefreshTime(DateUtil.getRefreshTime(System
				.currentTimeMillis()));
		maxid = ShareDao.getMaxId();
		mDataLoader.loadData("mycenter", user.getUserid());// load datas
	}

	@Override
	public void onLoadMore() {
		// LoadSize is passed as the row offset, and it advances by 10 after each non-empty page.
		// The adapter holds shareItemEntities, so addData grows the list onItemClick reads.
		List<ShareItemEntity> more = ShareDao.getShareItems(user.getUserid(),
				"" + LoadSize);
		// A null or empty page removes the footer and shows a toast, ending further paging in this
		// list.
		if (more != null && more.size() > 0) {
			adapter.addData(more);
			adapter.notifyDataSetChanged();
			listView.stopLoadMore();
			LoadSize += 10;
		} else {
			listView.removeFootView();
			ToastUtils.showStringToast(mContext, "没有更多数据内容了！");
		}
	}
}
