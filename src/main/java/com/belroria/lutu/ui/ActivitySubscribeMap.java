/*
 * Lets the user pick a location by panning a map and returns it to the caller. The screen opens at
 * the current user's saved center and zoom; each time the camera settles, the map center is
 * reverse-geocoded and the street and formatted address are shown. Tapping the city label opens
 * ActivityCity, and a result carrying "gps" moves the camera there. Confirm packs the last
 * requested point, street, city and code into a NavAddressEntity and finishes with result code
 * 1002. GeocodeSearch writes selectPoint before each request, and getRegeocodeAddress drops any
 * reply for a different point.
 */
package com.belroria.lutu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.utils.GeocoderUtil;

public class ActivitySubscribeMap extends BaseActivity implements View.OnClickListener,
		GeocoderUtil.OnGeocodeSearchListenerResult{

	private TextView tv_wait;
	private TextView tv_desc;
	private TextView tv_address;
	private TextView tv_street;
	private TextView tv_confirm;
	private ImageView iv_back;
	private MapView mapView;
	private GeocoderUtil geocoderUtil;

	private AMap aMap;
	/**
	 * Point of the most recent geocode request; it filters replies and supplies the coordinates on
	 * confirm.
	 */
	private LatLonPoint selectPoint;
	private String getFormatAddress;

	/**
	 * 下面是选择位置后回传的数据
	 */
	private String choseCity;
	private String choseCode;
	private String choseRoad;
	/**
	 * Text of the form "lat,lng", split on the comma when a city result comes back.
	 */
	private String choseGps;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_map);

		mapView = (MapView) findViewById(R.id.mapview);
		// The MapView needs this before initMap calls getMap, and the lifecycle overrides below
		// pass on each later state.
		mapView.onCreate(savedInstanceState);//必须写

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_street = (TextView) findViewById(R.id.tv_street);
		tv_wait = (TextView) findViewById(R.id.tv_wait);
		iv_back = (ImageView) findViewById(R.id.iv_back);

		initMap();

		geocoderUtil = GeocoderUtil.getInstance(this);

		//默认使用 保存的 地图中心点
		final User user = Deeper.getInstance().mUser;
		choseCity = user.getSelectedCity();
		choseCode = user.getSelectedCityCode();
		choseGps = user.getCenterLatLng().toString();


		tv_address.setText(user.getSelectedCity());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user.getCenterLatLng(), user.getMapZoom()));
		// Geocodes the saved center directly, so the address panel fills before the user pans.
		GeocodeSearch(user.getCenterLatLng());


		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

                 //用 地图中心点反编码
				GeocodeSearch(cameraPosition.target);

            }
        });
		iv_back.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);


	}

	/**
	 * Shows the wait label and hides the address fields until a matching reply arrives.
	 * selectPoint is set before the request, so the reply filter compares against this point.
	 */
	private void GeocodeSearch(LatLng latlng) {

		tv_wait.setVisibility(View.VISIBLE);
		tv_desc.setVisibility(View.INVISIBLE);
		tv_street.setVisibility(View.INVISIBLE);

		selectPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
		geocoderUtil.getAddressListener(selectPoint);
		geocoderUtil.setOnGeocodeSearchListenerResult(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
        switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_address:
			intent = new Intent(this,
					ActivityCity.class);
			intent.putExtra("change", false);
			// onActivityResult checks only the result code (1009), not this request code 100.
			this.startActivityForResult(intent, 100);
			break;
		case R.id.tv_confirm:

			intent = new Intent();
			NavAddressEntity addressEntity = new NavAddressEntity();
			addressEntity.address = choseRoad;
			addressEntity.city = choseCity;
			addressEntity.cityCode = choseCode;
			// GeocodeSearch in onCreate has already set selectPoint, but choseRoad stays null if
			// no reply has matched a point yet.
			addressEntity.latitude = selectPoint.getLatitude();
			addressEntity.longitude = selectPoint.getLongitude();

			intent.putExtra("selectedAddress", addressEntity);
			setResult(1002, intent);
			finish();
			break;

		}
	}

	// 初始化地图
	private void initMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void getLatLonPoint(LatLonPoint latLonPoint) {

	}

	@Override
	public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress,
									LatLonPoint latLonPoint) {
		//过滤掉非同类返回的数据
		if(!selectPoint.equals(latLonPoint))
			return;

		tv_wait.setVisibility(View.GONE);
		tv_desc.setVisibility(View.VISIBLE);
		tv_street.setVisibility(View.VISIBLE);
		// The street goes into the returned entity; the formatted address is only displayed.
		choseRoad = regeocodeAddress.getStreetNumber().getStreet();
		getFormatAddress =  regeocodeAddress.getFormatAddress();
		tv_street.setText(choseRoad);
		tv_desc.setText(getFormatAddress);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是返回的
		if (resultCode == 1009 && data != null) {
			choseCity = data.getStringExtra("city");
			choseGps = data.getStringExtra("gps");
			choseCode = data.getStringExtra("code");

			// For "31.2,121.5" this gives LatLng(31.2, 121.5): index 0 is the latitude and index 1
			// the longitude.
			LatLng mLatLng = new LatLng(Double.parseDouble(choseGps.split(",")[0]),
					Double.parseDouble(choseGps.split(",")[1]));

			tv_address.setText(choseCity);

			// changeLatLng keeps the current zoom and only recenters the map.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
			GeocodeSearch(mLatLng);
		}
	}
}
