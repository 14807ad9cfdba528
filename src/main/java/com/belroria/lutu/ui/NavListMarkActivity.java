package com.belroria.lutu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.AddressListAdapter;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.utils.MyMapUtils;
import com.belroria.lutu.utils.ToastUtils;
import com.belroria.lutu.view.FancyCoverFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the passed-in places as numbered markers on an AMap map and keeps the marker highlight,
 * the map centre and the cover-flow gallery selection in step, so an index into listPoi, markers
 * and the gallery adapter refers to the same place.
 */
public class NavListMarkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
	private ImageView iv_back;
	private MapView mapview;
	private ImageButton ib_location, ib_minus, ib_add;
	private AMap aMap;
	private Marker mGPSMarker;
	private LinearLayout ll_list;
	/**
	 * Sorted once in onCreate, and every index used by this class (markers, gallery,
	 * selectedPosition) refers to this sorted order.
	 */
	private ArrayList<PoiDetailBean> listPoi;
	/**
	 * Holds one marker per listPoi entry in the same order; the GPS marker is kept apart in
	 * mGPSMarker, so it never matches a list index.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	private FancyCoverFlow gallery_flow;
	private AddressListAdapter adapter;
	private Context context;
	/**
	 * The caller passes an index into the unsorted list; onCreate turns it into an index into the
	 * sorted list.
	 */
	private int selectedPosition;
	/**
	 * Request code for the list screen, checked again in onActivityResult.
	 */
	private static final int ACTIVITY_LIST = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_navigation_list);
		listPoi = getIntent().getParcelableArrayListExtra("listInfo");
		selectedPosition = getIntent().getIntExtra("selectedPosition", 0);
		// The selected bean is read before sorting, because the sort can move it; if index 2 held
		// a bean that sorts first, indexOf finds it at 0 afterwards.
		PoiDetailBean temp = listPoi.get(selectedPosition);
		Collections.sort(listPoi);
		selectedPosition = listPoi.indexOf(temp);
		// Order matters: initView sets mapview and aMap, which initMarkers needs, and markers and
		// the adapter must exist before addListener calls setSelection, which highlights a marker.
		initView(savedInstanceState);
		initMarkers();
		initData();
		addListener();
		// Registered last; onMapLoaded reads markers and selectedPosition, which are set by then.
		aMap.setOnMapLoadedListener(this);
	}

	private void initData() {
		adapter = new AddressListAdapter(listPoi, this);
		gallery_flow.setAdapter(adapter);
		gallery_flow.setSpacing(30);
		gallery_flow.setVisibility(View.VISIBLE);
	}

	private void initView(Bundle savedInstanceState) {
		mapview = (MapView) findViewById(R.id.mapview);
		// The MapView gets the saved state here and the other lifecycle calls below, as the map
		// SDK needs.
		mapview.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mapview.getMap();
		}
		ib_location = (ImageButton) findViewById(R.id.ib_location);
		ib_minus = (ImageButton) findViewById(R.id.ib_minus);
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		gallery_flow = (FancyCoverFlow) findViewById(R.id.gallery_flow);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	private void initMarkers() {
		for (int i = 0; i < listPoi.size(); i++) {
			// Each marker icon is drawn from an inflated view; the label is one-based, so the
			// first place shows "1".
			View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
			TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
			tv_num.setText(i + 1 + "");
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(listPoi.get(i).getLatitude(), listPoi.get(i).getLongitude()))
					.icon(BitmapDescriptorFactory.fromView(vw)).title(i + "");
			Marker marker = mapview.getMap().addMarker(markerOptions);
			markers.add(marker);
		}

		// 地图初始化时，默认显示一个定位点，之后只移动此点位置
		mGPSMarker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.ic_mypos))));

	}


	private void addListener() {
		ib_location.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		ib_minus.setOnClickListener(this);
		ll_list.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		gallery_flow.setOnItemSelectedListener(this);
		// Selecting the item calls onItemSelected, which runs changeMarker, so the first place is
		// highlighted blue and centred when the screen opens.
		gallery_flow.setSelection(selectedPosition);
		aMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_list:
			Intent intent = new Intent(NavListMarkActivity.this, NavListInfoActivity.class);
			intent.putParcelableArrayListExtra("listInfo", listPoi);
			// The chosen row comes back through onActivityResult.
			startActivityForResult(intent, ACTIVITY_LIST);
			break;
		case R.id.ib_add:
			if (aMap != null) {
				MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.zoomIn(), null);
			}
			break;
		case R.id.ib_minus:
			if (aMap != null) {
				MyMapUtils.changeZoomCamera(aMap, CameraUpdateFactory.zoomOut(), null);
			}

			break;
		case R.id.ib_location:
			// Uses the city GPS point kept on the shared user; if it is null a toast is shown and
			// the camera stays put.
			User user = Deeper.getInstance().mUser;
			if (user.getLocatedCityGPS() != null) {
				// Only this button gives the GPS marker a position.
				mGPSMarker.setPosition(user.getLocatedCityGPS());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(user.getLocatedCityGPS()));
			} else {
				ToastUtils.showStringToast(context, "当前位置没有获得");
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapview.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
	}

	/**
	 * 界面改变时显示相应的Marker
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		changeMarker(i);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * 根据选中Item，更改相应的Maker
	 */
	private void changeMarker(int i) {
		// 改变的最新的marker
		for (int j = 0; j < listPoi.size(); j++) {
			// Each marker is first reset to a red icon, so only one marker is blue at a time;
			// selecting index 3 redraws all in red, then redraws marker 3 in blue with label "4".
			View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_red, null);
			TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
			tv_num.setText(j + 1 + "");
			markers.get(j).setIcon(BitmapDescriptorFactory.fromView(vw));
		}
		View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_blue, null);
		TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
		tv_num.setText(i + 1 + "");
		markers.get(i).setIcon(BitmapDescriptorFactory.fromView(vw));
		// Lifts the selected marker above others so nearby markers cannot cover it.
		markers.get(i).setToTop();
		// 移动地图到当前点
		double latitude = listPoi.get(i).getLatitude();
		double longtude = listPoi.get(i).getLongitude();
		LatLng latLng = new LatLng(latitude, longtude);
		// changeLatLng moves only the centre and keeps the current zoom.
		CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
		mapview.getMap().moveCamera(cameraUpdate);

	}

	/**
	 * 从列表界面返回，选中相对应的Item，同时移动高德地图中心点到相应位置
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is compared with the literal 100, and a missing "position" extra reads
		// as -1 and is ignored.
		if (requestCode == ACTIVITY_LIST && resultCode == 100) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {// 如果选中了某一项
				// Selecting the gallery item also updates the marker icons through onItemSelected.
				gallery_flow.setSelection(position);
				// 移动地图
				double latitude = listPoi.get(position).getLatitude();
				double longtude = listPoi.get(position).getLongitude();
				LatLng latLng = new LatLng(latitude, longtude);
				CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
				mapview.getMap().moveCamera(cameraUpdate);
			}
		}
	}

	/**
	 * 在地图上展示所有的marker
	 */
	@Override
	public void onMapLoaded() {
		LatLngBounds bounds = getLatLngBoundsFromMarkers(markers);
		// Fits every marker in view with 50 pixels of padding, and this sets the zoom level.
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		// Then recentres on the selected place and keeps the zoom chosen by the bounds fit.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(markers.get(selectedPosition).getPosition()));
	}

	/**
	 * 被选中的Marker，滚动条选中
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// A click on the GPS marker is not in markers and is ignored; a list marker selects its
		// gallery item, which highlights and centres it.
		if (markers.contains(marker)) {
			int position = markers.indexOf(marker);
			gallery_flow.setSelection(position);
		}
		// Returning true marks the click as consumed by this listener.
		return true;
	}

	// 通过maker得到边界
	private LatLngBounds getLatLngBoundsFromMarkers(List<Marker> markers) {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		for (Marker marker : markers) {
			// Grows the bounds to include each marker position, so the result is the smallest box
			// around all of them.
			boundsBuilder.include(marker.getPosition());
		}

		return boundsBuilder.build();
	}

}
