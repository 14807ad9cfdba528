package com.belroria.lutu.utils;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.PoiDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Place searches for the search screens: an address to its point (getLatLonPoint, null when
 * nothing is found), a point to its address (getRegeocodeAddress), and a keyword to a list of
 * places (getPoiList). Each answer goes to the listener set last.
 */
public class GeocoderUtil {
	private static final String TAG = GeocoderUtil.class.getSimpleName();
	private static GeocoderUtil instance;

	/** City of the last address looked up, and its code in the city list. */
	public static String curCity;
	public static String curCityCode;

	private final Context mContext;
	private OnGeocodeSearchListenerResult mGeocodeListener;
	private OnPoiSearchListenerResult mPoiListener;
	private int mPoiSearchCount;

	public interface OnGeocodeSearchListenerResult {
		void getLatLonPoint(LatLonPoint latLonPoint);

		void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint);
	}

	public interface OnPoiSearchListenerResult {
		void getPoiList(List<PoiDetailBean> poiList);
	}

	private GeocoderUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GeocoderUtil getInstance(Context context) {
		if (instance == null) {
			instance = new GeocoderUtil(context);
		}
		return instance;
	}

	public void setOnGeocodeSearchListenerResult(OnGeocodeSearchListenerResult listener) {
		mGeocodeListener = listener;
	}

	public void setOnPoiSearchListenerResult(OnPoiSearchListenerResult listener) {
		mPoiListener = listener;
	}

	/**
	 * The point of an address in city ("" for anywhere).
	 */
	public void getPOISearchLatlonListener(Context context, String address, final String city) {
		GeocodeSearch search = new GeocodeSearch(context);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
				LatLonPoint point = null;
				if (rCode == 0 && result != null && result.getGeocodeAddressList() != null
						&& result.getGeocodeAddressList().size() > 0) {
					point = result.getGeocodeAddressList().get(0).getLatLonPoint();
					curCity = city;
					curCityCode = CityListDao.getCityCode(city);
				} else {
					MyLog.e(TAG, "geocode failed: " + rCode);
				}
				if (mGeocodeListener != null)
					mGeocodeListener.getLatLonPoint(point);
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			}
		});
		search.getFromLocationNameAsyn(new GeocodeQuery(address, city));
	}

	/**
	 * Places matching keyword in city, page by page; each carries its distance in km from the
	 * located position (0 while there is none). Only the answer to the last search started is
	 * handed on, so a late answer to an earlier keyword does not replace a newer one.
	 */
	public void getPOISearchLatlonListener(Context context, String keyword, String city, int page, int size) {
		final int count = ++mPoiSearchCount;
		PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
		query.setPageNum(page);
		query.setPageSize(size);
		PoiSearch search = new PoiSearch(context, query);
		search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				List<PoiDetailBean> list = new ArrayList<PoiDetailBean>();
				if (rCode == 0 && result != null && result.getPois() != null) {
					LatLng my = Deeper.getInstance().mUser.getLocatedCityGPS();
					for (PoiItem item : result.getPois()) {
						PoiDetailBean bean = new PoiDetailBean(item.getTitle(), item.getCityName(), item.getCityCode());
						bean.setAddressDetail(item.getSnippet());
						bean.setLatitude(item.getLatLonPoint().getLatitude());
						bean.setLongitude(item.getLatLonPoint().getLongitude());
						if (my != null) {
							bean.setDistance(AMapUtils.calculateLineDistance(my,
									new LatLng(bean.latitude, bean.longitude)) / 1000);
						}
						list.add(bean);
					}
				} else {
					MyLog.e(TAG, "poi search failed: " + rCode);
				}
				if (mPoiListener != null && count == mPoiSearchCount)
					mPoiListener.getPoiList(list);
			}

			@Override
			public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
			}
		});
		search.searchPOIAsyn();
	}

	/**
	 * The address at a point; the answer carries the same point, so callers can tell answers
	 * apart.
	 */
	public void getAddressListener(final LatLonPoint latLonPoint) {
		GeocodeSearch search = new GeocodeSearch(mContext);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
					if (mGeocodeListener != null)
						mGeocodeListener.getRegeocodeAddress(result.getRegeocodeAddress(), latLonPoint);
				} else {
					MyLog.e(TAG, "regeocode failed: " + rCode);
				}
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
		search.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP));
	}
}
