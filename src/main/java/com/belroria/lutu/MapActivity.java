/*
 * Base screen for map activities. It inflates activity_main, keeps the screen on, sets up an AMap
 * view with fixed gesture and control settings, and forwards the activity lifecycle to that view.
 * Subclasses get helpers for several jobs: starting location updates, reverse-geocoding a point
 * into a province/city string, toggling pan and zoom, and moving the camera either animated or
 * instantly. The global Local.G_ISBACK is false after onStart or onResume and true after onPause
 * or onStop.
 */
package com.belroria.lutu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.view.MapExView;

public class MapActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener{

	private static final String TAG = MapActivity.class.getSimpleName();
    public MapExView mapView;
    public AMap aMap;
    private GeocodeSearch geocoderSearch;
	private String addressName;
    private LatLonPoint latLonPoint;
    private Marker regeoMarker;
    protected UiSettings mUiSettings;
    protected Context mContext;
    public AMapLocation aMapLocation;
    protected LocationManagerProxy aMapLocManager = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, which
     * is the main thread, so posted workers run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Chooses between animateCamera and moveCamera in changeCamera.
     */
    public boolean animated = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.mContext = this;
        setContentView(R.layout.activity_main);
        initMap(savedInstanceState);
    }

    /**
     * Requests network location updates at most every 10000 ms or 10 m of movement, with GPS on or
     * off according to is_gps, and delivers them to loclistener. If a worker is given, it runs
     * once 5 s later whether or not a fix has arrived.
     */
    public void doLocManager(Runnable worker,AMapLocationListener loclistener,boolean is_gps){
        aMapLocManager =LocationManagerProxy.getInstance(this);
        aMapLocManager.setGpsEnable(is_gps);
        aMapLocManager.requestLocationData(
                LocationProviderProxy.AMapNetwork,10000, 10, loclistener);
        if (worker!=null){
            handler.postDelayed(worker, 5000);
        }
    }

    public void getAddress(final LatLonPoint latLonPoint) {
    	// The geocoder is created once and reused; results arrive asynchronously in
    	// onRegeocodeSearched.
    	if (geocoderSearch == null) {
    		geocoderSearch = new GeocodeSearch(this);
    		geocoderSearch.setOnGeocodeSearchListener(this);
		}
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
        		GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 updates addressName, which becomes for example ";province=P;city=C". On any
		// other code the previous value is kept.
		if (rCode == 0) {
			RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
			addressName = ";province=" +
					regeocodeAddress.getProvince()+";city="+regeocodeAddress.getCity();
		}
	}
    /**
     * Requires initMap to have run, because mUiSettings is null before it. Rotate and tilt stay
     * off whatever enable is.
     */
    public void setMapTouch(boolean enable){
        mUiSettings.setZoomGesturesEnabled(enable);
        mUiSettings.setScrollGesturesEnabled(enable);
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
    }

    protected void initMap(Bundle savedInstanceState){
        mapView = (MapExView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        // The map and its UiSettings are fetched only the first time, and the settings below are
        // applied on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
        }
        mUiSettings.setRotateGesturesEnabled(false);
        mUiSettings.setTiltGesturesEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        mUiSettings.setScaleControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state is written into the same bundle after the activity's own state.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Local.G_ISBACK = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Local.G_ISBACK = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must receive resume and pause alongside the activity so that it can start
        // and stop rendering.
        mapView.onResume();
        Local.G_ISBACK = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        Local.G_ISBACK = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Animates over 1000 ms and reports to callback; in instant mode the callback is never
        // called.
        if (animated){
        	aMap.animateCamera(update, 1000, callback);
        }else{
            aMap.moveCamera(update);
        }
    }
    /**
     * Centres the camera on the first position available, keeping the zoom: a live fix first, then
     * the user's located city, then the last GPS string split on ",". If none of these exists, the
     * camera does not move.
     */
    public void localMyPosition() {
    	User currUser = Deeper.getInstance().mUser;
		if (aMapLocation != null) {
			LatLng toLatLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
			changeCamera(CameraUpdateFactory.changeLatLng(toLatLng),null);
		}else if (currUser.getLocatedCityGPS() != null) {
			changeCamera(CameraUpdateFactory.changeLatLng(currUser.getLocatedCityGPS()),null);
		}else if (currUser.getLastGps() != null){
			changeCamera(CameraUpdateFactory.changeLatLng(Local.getGPSLatLng(currUser.getLastGps(),",")),null);
		}
	}

}
