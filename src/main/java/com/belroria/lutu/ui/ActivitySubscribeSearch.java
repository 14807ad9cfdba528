/*
 * Lets the user pick an address on a map and returns it to the caller. A keyword POI search, first
 * run with the intent's "key" extra in the user's selected city, moves the camera to the first
 * hit. When the camera settles on a new center, a reverse geocode fills the list with nearby POIs,
 * with the searched POI on top. Tapping a row saves a map screenshot as a JPEG, then returns the
 * coordinates, title and image path as the result. The fields query and geocoderSearch identify
 * the latest request, so responses to older requests are dropped.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.HintEditTextManager;
import com.belroria.lutu.R;
import com.belroria.lutu.imp.Item;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.altalin.utils.AMapUtil;
import org.altalin.utils.ToastUtil;
import org.altalin.widget.GActivity;

public class ActivitySubscribeSearch extends GActivity {

	/**
	 * This is the most recent POI query; onPoiSearched drops any result whose query differs from
	 * it.
	 */
	private PoiSearch.Query query; // Poi查询条件类
	private HintEditTextManager mgrHintEdit; // 地址智能提示
	private AdapterSubscribeAddr adapterList; // 地址列表

	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private LocationSource.OnLocationChangedListener mListener;
	private GeocodeSearch geocoderSearch;

	/**
	 * Set when a keyword search moves the camera. The next reverse-geocode result puts it at the
	 * top of the list and then clears it.
	 */
	private PoiItem itmCameraLast; // 最后一次选择项
	/**
	 * It starts at (0, 0), so the first settle on any other center triggers a reverse geocode.
	 */
	private LatLonPoint posCameraLast; // 地图中心点

	void initMap(Bundle savedInstanceState) {

		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive onCreate with the saved state before getMap is used. The lifecycle
		// overrides below forward the remaining callbacks.
		mapView.onCreate(savedInstanceState);

		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
		}
		mUiSettings.setZoomControlsEnabled(false);

		posCameraLast = new LatLonPoint(0.0, 0.0);
		itmCameraLast = null;

		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				Log.i("onCameraChange", "========");

				LatLonPoint center = AMapUtil
						.convertToLatLonPoint(cameraPosition.target);
				// The camera center is wrapped as a Location and passed to the map's location
				// listener, so the location dot follows the map center rather than a device fix.
				Location loc = new Location("");
				loc.setLatitude(center.getLatitude());
				loc.setLongitude(center.getLongitude());
				// mListener stays null until AMap calls activate on the LocationSource set below.
				if (mListener != null)
					mListener.onLocationChanged(loc);// 显示系统小蓝点

			}

			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {

				LatLonPoint center = AMapUtil
						.convertToLatLonPoint(cameraPosition.target);
				Log.i("onCameraChangeFinish", "target:" + center.getLatitude()
						+ "/" + center.getLongitude());
				// 区分 初始化 与手动拖动

				boolean equals = posCameraLast.getLatitude() == center
						.getLatitude()
						&& posCameraLast.getLongitude() == center
								.getLongitude();
				if (!equals) {
					posCameraLast = center;
					doGeocoderSearchPos(posCameraLast, true);
				}

			}
		});
		// This source only captures the listener; deactivate does nothing.
		aMap.setLocationSource(new LocationSource() {

			@Override
			public void deactivate() {
			}

			@Override
			public void activate(OnLocationChangedListener listener) {
				mListener = listener;
			}
		});
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setMyLocationEnabled(true);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// AMap's MapView needs each activity lifecycle call forwarded to it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_subscribe_search);

		ListView lstView = (ListView) findViewById(R.id.listViewAddr);
		adapterList = new AdapterSubscribeAddr();
		lstView.setAdapter(adapterList);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View vw, int pos,
					long id) {
				// The selection is finished asynchronously, inside the screenshot callback.
				getMapScreenShot(pos);
			}
		});

		// 地址智能提示
		mgrHintEdit = new HintEditTextManager(mContext);
		mgrHintEdit.initUI(findViewById(R.id.LinearLayoutSubscribeSearch));
		// 列表点击提示项，进行搜索
		mgrHintEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View vw, int pos,
					long id) {
				String key = mgrHintEdit.getListKey(pos);
				// Choosing a hint runs a new POI search, which replaces query.
				doSearchKey(key);
			}
		});

		// 初始化地图
		initMap(savedInstanceState);

		// 按传入的关键字搜索
		String key = getIntent().getExtras().getString("key");
		doSearchKey(key);

		super.initLayout(savedInstanceState);
	}

	void getMapScreenShot(final int pos) {
		aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
			@Override
			public void onMapScreenShot(Bitmap bitmap) {
				try {
					// A fixed file name is used, so each screenshot overwrites the previous one.
					String name = "SMAP.jpg";
					String strOutDir = Environment
							.getExternalStorageDirectory() + "/Belroria/Lutu/";
					String filePath = strOutDir + name;
					FileOutputStream fos = new FileOutputStream(filePath);
					// The result is returned only if compress reports success.
					boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					// Flush and close are in separate try blocks, so a failed flush still closes
					// the stream.
					try {
						fos.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (b) {
						onAddrSelect(filePath, adapterList.getItem(pos));
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	void doSearchKey(String key) {
		doPoiSearchKey(key);
	}

	void changeCamera(CameraUpdate update) {
		aMap.moveCamera(update);
	}

	// //////// Poi 搜索
	void doPoiSearchKey(String key) {
		// 默认从第一页开始
		Log.i("doSearchQuery", key);
		// Pages are numbered from 0.
		int currentPage = 0;
		// The category is empty, and the city code limits results to the user's selected city.
		query = new PoiSearch.Query(key, "", Deeper.getInstance().mUser
				.getSelectedCityCode());
		query.setPageSize(10); // 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(searchListener);
		poiSearch.searchPOIAsyn();
	}

	public void doPoiSearchBound(LatLonPoint pos) {

	}

	private final PoiSearch.OnPoiSearchListener searchListener = new PoiSearch.OnPoiSearchListener() {

		public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {
					// 是否是同一条

					if (result.getQuery().equals(query)) {

						List<PoiItem> poiItems = result.getPois();
						// 取得第一页的poiitem数据，页数从数字0开始
						List<SuggestionCity> suggestionCities = result
								.getSearchSuggestionCitys(); // 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

						if (poiItems != null && poiItems.size() > 0) {
							// Only the first POI is used. It is remembered, and the camera moves
							// to it at zoom 15 with tilt and bearing 0. The move then fires
							// onCameraChangeFinish, which reverse-geocodes the new center.
							PoiItem item = poiItems.get(0);
							List<PoiItem> listOne = new LinkedList<PoiItem>();
							listOne.add(item);

							itmCameraLast = item;
							LatLng pos = AMapUtil.convertToLatLng(item
									.getLatLonPoint());
							changeCamera(CameraUpdateFactory
									.newCameraPosition(new CameraPosition(pos,
											15.f, 0, 0)));

						} else if (suggestionCities != null
								&& suggestionCities.size() > 0) {
							showSuggestCity(suggestionCities);
						} else {
							ToastUtil.show(mContext, R.string.no_result);
						}

					}
				} else {
					ToastUtil.show(mContext, R.string.no_result);
				}

			} else if (rCode == 27) {
				ToastUtil.show(mContext, R.string.error_network);
			} else if (rCode == 32) {
				ToastUtil.show(mContext, R.string.error_key);
			} else {
				ToastUtil.show(mContext,
						getString(R.string.error_other) + rCode);
			}
		}

	};

	// //////// 编码搜索

	public void doGeocoderSearchKey(String key) {
		// Assigning the field makes any pending reverse search stale. The first address found is
		// then passed to a reverse search.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				if (rCode == 0) {
					if (result != null && result.getGeocodeAddressList() != null) {
						List<GeocodeAddress> adrItems = result
								.getGeocodeAddressList();
						if (adrItems.size() > 0) {
							GeocodeAddress item = adrItems.get(0);
							LatLonPoint pos = item.getLatLonPoint();
							doGeocoderSearchPos(pos, false);
						}
					}
				}
			}
		});

		// The city is empty, so the name is not limited to one city.
		GeocodeQuery query = new GeocodeQuery(key, "");
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	// /////////// 反向搜索
	void doGeocoderSearchPos(LatLonPoint pos, final boolean clear) {
		final GeocodeSearch search = new GeocodeSearch(this);
		// Each call creates a new search and stores it in the field, so the search ==
		// geocoderSearch check shows only the latest request's result.
		geocoderSearch = search;
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				if (rCode == 0 && search == geocoderSearch) {
					if (result != null && result.getRegeocodeAddress() != null) {

						List<PoiItem> poiItems = result.getRegeocodeAddress()
								.getPois();
						if (poiItems != null && poiItems.size() > 0) {

							// The POI from the keyword search is added once, ahead of the nearby
							// POIs.
							if (itmCameraLast != null) {
								ItemListSubscribe itm = new ItemListSubscribe(
										itmCameraLast);
								adapterList.lstData.add(itm);
								itmCameraLast = null;
							}

							for (PoiItem item : poiItems) {
								// This joined string is only logged.
								String adr = item.getTitle() + "|"
										+ item.getTypeDes() + "|"
										+ item.getSnippet() + "|"
										+ item.getTel() + "|"
										+ item.getAdName();
								Log.i("adr", adr);

								ItemListSubscribe itm = new ItemListSubscribe(
										item);
								adapterList.lstData.add(itm);
							}

							adapterList.notifyDataSetChanged();

						}

					}
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {

			}
		});
		// The list is emptied before the request is sent, so it stays blank until the response
		// arrives.
		adapterList.lstData.clear();
		adapterList.notifyDataSetChanged();
		// Searches around pos with radius 200, using GPS coordinates.
		RegeocodeQuery query = new RegeocodeQuery(pos, 200, "gps");
		geocoderSearch.getFromLocationAsyn(query);

	}

	/**
	 * 提示信息
	 * 
	 * @param cities
	 *            城市信息
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds one toast text with one line per city, giving its name, city code and ad code.
		String infomation = "推荐城市\n";
		for (SuggestionCity city : cities) {
			infomation += "城市名称:" + city.getCityName() + "城市区号:"
					+ city.getCityCode() + "城市编码:" + city.getAdCode() + "\n";
		}

		ToastUtil.show(mContext, infomation);
	}

	@Override
	public void onClick(View vw) {
		super.onClick(vw);

		switch (vw.getId()) {
		}
	}

	// 地址选择
	void onAddrSelect(String path, Object obj) {
		// Every list entry is an ItemListSubscribe, so this cast holds for adapter items.
		PoiItem poiItem = ((ItemListSubscribe) obj).poiItem;
		Intent intent = getIntent();

		// The launching intent's extras are reused, so its "key" extra is returned alongside the
		// new values.
		Bundle bundle = intent.getExtras();
		LatLonPoint pos = poiItem.getLatLonPoint();
		// The value is "latitude,longitude", e.g. "31.2,121.4".
		bundle.putString("gps", pos.getLatitude() + "," + pos.getLongitude());
		bundle.putString("roadname", poiItem.getTitle());
		bundle.putString("screen", path);
		intent.putExtras(bundle);

		// -1 equals Activity.RESULT_OK.
		setResult(-1, intent);
		finish();
	}

	public class ItemListSubscribe implements Item {

		final PoiItem poiItem;

		public ItemListSubscribe(PoiItem item) {
			this.poiItem = item;
		}

	}

	public class AdapterSubscribeAddr extends BaseAdapter {

		/**
		 * The geocode callback edits this list directly, so notifyDataSetChanged must follow each
		 * change.
		 */
		public final LinkedList<Item> lstData = new LinkedList<Item>();

		public AdapterSubscribeAddr() {
		}

		@Override
		public int getCount() {
			return lstData.size();
		}

		@Override
		public Object getItem(int pos) {
			return lstData.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemListSubscribe item = (ItemListSubscribe) getItem(position);
			PoiItem poiItem = item.poiItem;

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.view_list_item_subscribe_addr, null);

			TextView tv = (TextView) view.findViewById(R.id.textViewTitle);
			tv.setText(poiItem.getTitle());
			tv = (TextView) view.findViewById(R.id.textViewDesc);

			String sub_title = poiItem.getSnippet();
			// When the snippet is null or empty, the POI type description is shown instead.
			if (sub_title == null || sub_title.length() == 0)
				sub_title = poiItem.getTypeDes();

			tv.setText(sub_title);

			return view;
		}
	}

}
