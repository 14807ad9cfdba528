/*
 * Runs a search screen with two modes: an address mode, which finds places by name and centres the
 * main map on the chosen one, and a road mode, which picks a start and an end point and opens the
 * road subscription screen. Typing triggers a point-of-interest search whose results fill the
 * autocomplete drop-down. Picking a result, a history row or a home or company shortcut updates
 * the shared user object and the global map manager, then finishes. The lower list shows either
 * stored history or subscriptions, selected by the showType and isAddress fields, which the two
 * radio groups keep in step. When the screen is created, it also fetches the user's subscriptions
 * from a server and rewrites the local subscription table.
 */
package com.belroria.lutu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.NavHistoryAdapter;
import com.belroria.lutu.adapter.NavSearchAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.dao.SubscribeDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.utils.GeocoderUtil;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.NetWorkUtils;
import com.belroria.lutu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySearch extends BaseActivity implements View.OnClickListener, TextWatcher {

	private Activity mContext;

	/**
	 * Request codes for picking the road-mode start and end points; onActivityResult tells the two
	 * picks apart by these values.
	 */
	public static final int REQ_CLICK_START = 1003;
	public static final int REQ_CLICK_END = 1004;
	/**
	 * Selects what the lower list shows: 0 is address history, 1 is address subscriptions (the
	 * only case that shows layout_setting), 2 is road history and 3 is road subscriptions.
	 */
	private int showType;

	private User user;
	private ImageView iv_back, iv_editcompany, iv_edithome;
	private RelativeLayout rl_home, rl_company;
	private String city;
	private LinearLayout layout_road, layout_setting;

	private NavSearchAdapter navSearchAdapter;
	private NavHistoryAdapter navHistoryAdapter;
	/**
	 * Candidate places from the latest POI search; positions in the drop-down index straight into
	 * this list.
	 */
	private List<NavAddressEntity> arrayList;
	private List<NavAddressEntity> listHistory;
	private AutoCompleteTextView autoCompleteTextView;
	private InputMethodManager imm;
	private ListView listViewInfo;
	/**
	 * Receives messages from the two list adapters, which are given this handler: what 10 copies a
	 * candidate's name into the input box, and what 20 acts on an address sent in the bundle.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// 输入框选中状态变更
				String addressName = (String) msg.obj;
				autoCompleteTextView.setText(addressName);
				break;
			case 20:
				// 选择框选中状态变更
				Bundle bundle = msg.getData();
				NavAddressEntity navAddressEntity = (NavAddressEntity) bundle.getSerializable("selectedAddress");
				// In address mode the picked address opens the navigation map with that address as
				// the destination; in road mode it opens the subscription screen.
				if (isAddress) {
					Intent intent = new Intent(mContext, NavMapActivity.class);
					intent.putExtra("end_address", navAddressEntity.getAddress());
					intent.putExtra("bean", navAddressEntity);
					startActivity(intent);
				} else {
					intoSubscribe(navAddressEntity);
				}
				break;
			}
		}
	};
	private TextView tv_company_result, tv_home_result, tv_start, tv_end;
	/**
	 * Road-mode endpoints; startEntity defaults to the located position, and both must be set
	 * before the search button does anything in road mode.
	 */
	private NavAddressEntity startEntity, endEntity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		user = Deeper.getInstance().mUser;
		city = user.getSelectedCity();
		// initView must run before reloadHistoryData, because that method writes to layout_setting
		// and listViewInfo, which are only looked up in initView.
		initView();
		// Starts an asynchronous server request; its reply rewrites the subscription table later,
		// not before the history list below is loaded.
		getSubscribe();
		reloadHistoryData();
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		arrayList = new ArrayList<>();
		// With a known GPS fix, the start point silently defaults to the user's located address;
		// without one, the start label shows a prompt and the plain end-address icon instead.
		if (user.getLocatedCityGPS() != null) {
			startEntity = new NavAddressEntity();
			startEntity.address = user.getLocatedAddress();
			startEntity.city = user.getLocatedCity();
			startEntity.cityCode = user.getLocatedCityCode();
			startEntity.latitude = user.getLocatedCityGPS().latitude;
			startEntity.longitude = user.getLocatedCityGPS().longitude;
		} else {
			tv_start.setText("输入起点");
			tv_start.setTextColor(getResources().getColor(R.color.black_overlay));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_end_address);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_start.setCompoundDrawables(drawable, null, null, null);
		}

		// Shortcut labels are filled only when both the address and its coordinates are stored, so
		// the click handlers can treat an empty label as not set.
		if (user.getHomeAddress() != null && user.getHomeLatlng() != null) {
			tv_home_result.setText(user.getHomeAddress());
		}
		if (user.getCompanyAddress() != null && user.getCompanyLatlng() != null) {
			tv_company_result.setText(user.getCompanyAddress());
		}
	}

	/**
	 * Rebuilds listHistory for the current showType and pushes it to the one adapter, which is
	 * created on the first call and reloaded afterwards.
	 */
	private void reloadHistoryData() {
		if (showType == 1) {
			layout_setting.setVisibility(View.VISIBLE);
		} else {
			layout_setting.setVisibility(View.GONE);
		}
		switch (showType) {
		case 0:
			if (listHistory == null) {
				listHistory = new ArrayList<NavAddressEntity>();
			} else {
				listHistory.clear();
			}
			// The cleared list is replaced by the DAO's list, so the clear above has no effect
			// here; a blank entity is appended as the last row, but only when the DAO returned a
			// list.
			listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
			if (listHistory != null) {
				listHistory.add(new NavAddressEntity(null, "", ""));
			}
			break;
		case 1:
			if (listHistory == null) {
				listHistory = new ArrayList<NavAddressEntity>();
			} else {
				listHistory.clear();
			}
			List<SubscribeBean> subscribeBeanList = SubscribeDao.getSubscribeAddressListSortDesc();
			for (SubscribeBean subscribeBean : subscribeBeanList) {
				NavAddressEntity navAddressEntity = new NavAddressEntity();
				navAddressEntity.address = subscribeBean.roadname;
				navAddressEntity.city = city;
				// Subscription GPS text is split on commas into a LatLng, and the same text is
				// kept in gps so that intoSubscribe can pass it on unchanged.
				LatLng latLng = Local.getGPSLatLng(subscribeBean.gps, ",");
				navAddressEntity.gps = subscribeBean.gps;
				navAddressEntity.latitude = latLng.latitude;
				navAddressEntity.longitude = latLng.longitude;
				navAddressEntity.type = 1;
				listHistory.add(navAddressEntity);
			}
			break;
		case 2:
			if (listHistory == null) {
				listHistory = new ArrayList<NavAddressEntity>();
			} else {
				listHistory.clear();
			}
			listHistory = NavAddressDao.getNavRoadEntityListSortDesc();
			if (listHistory != null) {
				listHistory.add(new NavAddressEntity(null, "", ""));
			}
			break;
		case 3:
			if (listHistory == null) {
				listHistory = new ArrayList<NavAddressEntity>();
			} else {
				listHistory.clear();
			}

			// Road subscriptions keep only the name and the raw GPS text; type 3 marks them apart
			// from address subscriptions, which use type 1.
			List<SubscribeBean> subscribeBeans = SubscribeDao.getSubscribeRoadListSortDesc();
			for (SubscribeBean subscribeBean : subscribeBeans) {
				NavAddressEntity navAddressEntity = new NavAddressEntity();
				navAddressEntity.address = subscribeBean.roadname;
				navAddressEntity.gps = subscribeBean.gps;
				navAddressEntity.type = 3;
				listHistory.add(navAddressEntity);
			}
			break;
		}
		if (navHistoryAdapter == null) {
			navHistoryAdapter = new NavHistoryAdapter(mContext, listHistory, mHandler);
			listViewInfo.setAdapter(navHistoryAdapter);
		} else {
			navHistoryAdapter.roloadList(listHistory);
		}
	}

	/**
	 * True while the address tab is active; it is flipped on every change of the mode radio group,
	 * so it stays correct only while that group has exactly two buttons that alternate.
	 */
	private boolean isAddress = true;

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
		listViewInfo = (ListView) findViewById(R.id.listViewInfo);
		layout_road = (LinearLayout) findViewById(R.id.layout_road);
		layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);

		iv_editcompany = (ImageView) findViewById(R.id.iv_editcompany);
		iv_edithome = (ImageView) findViewById(R.id.iv_edithome);
		tv_company_result = (TextView) findViewById(R.id.tv_company_result);
		tv_home_result = (TextView) findViewById(R.id.tv_home_result);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);

		iv_editcompany.setOnClickListener(this);
		iv_edithome.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		rl_home.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		autoCompleteTextView.addTextChangedListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);

		RadioGroup radioGroup0 = (RadioGroup) findViewById(R.id.rg_search);
		radioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioID) {
				switch (radioID) {
				case R.id.radio_address:
					autoCompleteTextView.setVisibility(View.VISIBLE);
					// Switching modes maps the list between history and subscription kinds: 0 and
					// 2 swap, and 1 and 3 swap, keeping the history or subscriptions choice.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					layout_road.setVisibility(View.GONE);
					if (showType == 2) {
						showType = 0;
					} else if (showType == 3) {
						showType = 1;
					}
					break;
				case R.id.radio_road:
					imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
					autoCompleteTextView.setVisibility(View.GONE);
					layout_road.setVisibility(View.VISIBLE);
					if (showType == 0) {
						showType = 2;
					} else if (showType == 1) {
						showType = 3;
					}
					break;
				}
				isAddress = !isAddress;
				reloadHistoryData();
			}
		});

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_select);
		// The history or subscriptions choice combines with isAddress to pick showType; for
		// example, subscriptions in road mode gives 3.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int radioID) {
				switch (radioID) {
				case R.id.rb_history:
					if (isAddress) {
						showType = 0;
					} else {
						showType = 2;
					}
					break;
				case R.id.rb_normal:
					if (isAddress) {
						showType = 1;
					} else {
						showType = 3;
					}
					break;
				}
				reloadHistoryData();
			}
		});

		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 選中候選列表的某個地址後，點擊的處理
				imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
				// Candidate rows come from arrayList at the same position, so this depends on the
				// drop-down adapter being built over that list.
				if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
					NavAddressEntity navAddressEntityBean = arrayList.get(position);
					String cityCode = CityListDao.getCityCode(navAddressEntityBean.city);
					navAddressEntityBean.cityCode = cityCode;
					// An address seen before is reloaded from the DAO and saved again, which
					// refreshes its stored row; a new one is stored as a converted copy that has
					// timestamps.
					if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
						navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
						NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
					} else {
						NavAddressEntity daoNavAddressEntity = castPoiDetailBean2NavAddressEntity(navAddressEntityBean);
						NavAddressDao.addNavAddress(daoNavAddressEntity);
					}
					double lat = navAddressEntityBean.getLatitude();
					double lng = navAddressEntityBean.getLongitude();
					LatLng centerLatlng = new LatLng(lat, lng);
					changeSearchCity(navAddressEntityBean, centerLatlng);
				} else {
					ToastUtils.showStringToast(mContext, getString(R.string.has_network));
				}
			}

		});
		listViewInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View mView, int position, long id) {
				// 選中歷史列表的某個地址後，點擊的處理
				if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
					// History rows are already NavAddressEntity values, so new ones are stored as
					// they are, without the conversion used for search candidates.
					NavAddressEntity navAddressEntityBean = listHistory.get(position);
					if (isAddress) {
						if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
							navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
							NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
						} else {
							NavAddressDao.addNavAddress(navAddressEntityBean);
						}

						double lat = navAddressEntityBean.getLatitude();
						double lng = navAddressEntityBean.getLongitude();
						LatLng centerLatlng = new LatLng(lat, lng);
						changeSearchCity(navAddressEntityBean, centerLatlng);
					} else {
						intoSubscribe(navAddressEntityBean);
					}

				} else {
					ToastUtils.showStringToast(mContext, getString(R.string.has_network));
				}

			}
		});

	}

	/**
	 * Copies coordinates, address and city fields from a search candidate into a new entity with
	 * creation and update times set to now; the argument must really be a PoiDetailBean, which
	 * holds for entries that come from POI search results.
	 */
	private NavAddressEntity castPoiDetailBean2NavAddressEntity(NavAddressEntity navAddressEntity1) {
		PoiDetailBean poiDetailBean = (PoiDetailBean) navAddressEntity1;
		NavAddressEntity navAddressEntity = new NavAddressEntity();
		navAddressEntity.latitude = poiDetailBean.getLatitude();
		navAddressEntity.longitude = poiDetailBean.getLongitude();
		navAddressEntity.address = poiDetailBean.getAddress();
		long time = System.currentTimeMillis();
		navAddressEntity.createDate = time;
		navAddressEntity.updateDate = time;
		navAddressEntity.city = poiDetailBean.city;
		navAddressEntity.cityCode = poiDetailBean.cityCode;
		return navAddressEntity;
	}

	private void intoSubscribe(NavAddressEntity navAddressEntityBean) {
		Intent intent = new Intent(mContext, ActivitySubscribeRoad.class);
		if (navAddressEntityBean.gps == null) {
			// Builds the GPS text from both endpoints when it is missing; for example, start
			// 30.1,120.2 and end 30.3,120.4 give ['30.1,120.2','30.3,120.4']. The entity passed in
			// keeps this value.
			navAddressEntityBean.gps = "['" + navAddressEntityBean.latitude + "," + navAddressEntityBean.longitude + "','" + navAddressEntityBean.eLatitude + ","
					+ navAddressEntityBean.eLongitude + "']";
		}
		intent.putExtra("gps", navAddressEntityBean.gps);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
			finish();
			break;
		case R.id.rl_home:
			// 判断家、公司地址是否存在(未设置：提示设置)
			String tv_home = tv_home_result.getText().toString().trim();
			// The displayed label decides whether the home address is set; with network access,
			// the stored coordinate text is parsed and the map is centred on it.
			if (tv_home.equals("") || tv_home.length() <= 0) {
				ToastUtils.showStringToast(this, "请设置地址");
			} else if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
				NavAddressEntity navAddressEntityBean = new NavAddressEntity();
				navAddressEntityBean.address = user.getHomeAddress();
				navAddressEntityBean.city = city;
				LatLng latLng = null;
				if (user.getHomeLatlng() != null) {
					latLng = Local.getGPSLatLng(user.getHomeLatlng(), ",");
					changeSearchCity(navAddressEntityBean, latLng);
				}
			} else {
				ToastUtils.showStringToast(this, getString(R.string.has_network));
			}

			break;
		case R.id.iv_edithome:
			// 进入设置家地址
			Intent homeIntent = new Intent(this, EditNavAddressActivity.class);
			homeIntent.putExtra("action", "home");
			homeIntent.putExtra("title", "搜索");
			// Request code 100 is not checked on return; onActivityResult tells home from company
			// by resultCode 1000 or 2000 instead.
			startActivityForResult(homeIntent, 100);
			break;
		case R.id.rl_company:
			// 判断家、公司地址是否存在(未设置：提示设置)
			String tv_company = tv_company_result.getText().toString().trim();
			if (tv_company.equals("") || tv_company.length() <= 0) {
				ToastUtils.showStringToast(this, "请设置地址");
			} else if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
				NavAddressEntity navAddressEntityBean = new NavAddressEntity();
				navAddressEntityBean.address = user.getCompanyAddress();
				navAddressEntityBean.city = city;
				LatLng latLng = null;
				if (user.getCompanyLatlng() != null) {
					latLng = Local.getGPSLatLng(user.getCompanyLatlng(), ",");
					changeSearchCity(navAddressEntityBean, latLng);
				}
			} else {
				ToastUtils.showStringToast(this, getString(R.string.has_network));
			}

			break;
		case R.id.iv_editcompany:
			// 进入设置公司地址
			Intent companyIntent = new Intent(this, EditNavAddressActivity.class);
			companyIntent.putExtra("action", "company");
			companyIntent.putExtra("title", "搜索");
			startActivityForResult(companyIntent, 200);
			break;
		case R.id.tv_search:
			imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
			if (isAddress) {
				String sedest = autoCompleteTextView.getText().toString().trim();
				if (sedest != null && !"".equals(sedest)) {
					if (NetWorkUtils.hasNetWork(mContext)) {
						// The search button uses the first candidate from the last search; when no
						// candidates have arrived yet, it shows the network toast.
						if (arrayList != null && arrayList.size() > 0) {
							NavAddressEntity navAddressEntityBean = arrayList.get(0);
							String cityCode = CityListDao.getCityCode(navAddressEntityBean.city);
							navAddressEntityBean.cityCode = cityCode;
							if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
								NavAddressEntity daoNavAddressEntity = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
								NavAddressDao.updateNavAddressEntity(daoNavAddressEntity);
							} else {
								NavAddressEntity daoNavAddressEntity = castPoiDetailBean2NavAddressEntity(navAddressEntityBean);
								NavAddressDao.addNavAddress(daoNavAddressEntity);
							}
							// Unlike changeSearchCity, this path updates only the search address
							// and centre, leaving the selected city and zoom as they were.
							user.setSearchAddress(navAddressEntityBean.getAddress());
							user.setCenterLatLng(new LatLng(navAddressEntityBean.getLatitude(), navAddressEntityBean.getLongitude()));
							onSearchToMain();
							finish();
						} else {
							ToastUtils.showStringToast(mContext, "请检查您的网络连接...");
						}
					} else {
						ToastUtils.showStringToast(mContext, "请检查您的网络连接...");
					}
				} else {
					ToastUtils.showStringToast(mContext, "请输入地址...");
				}
			} else {
				// Road search joins both endpoints into one entity, adds it to or refreshes road
				// history, and then opens the subscription screen; with either endpoint missing,
				// nothing happens.
				if (startEntity != null && endEntity != null) {
					NavAddressEntity searchEntity = new NavAddressEntity(startEntity, endEntity);
					if (NavAddressDao.isExistNavRoad(searchEntity.getAddress(), searchEntity.getEndAddress())) {
						NavAddressDao.updateNavRoadEntity(searchEntity);
					} else {
						NavAddressDao.addNavEntity(searchEntity);
					}
					intoSubscribe(searchEntity);
				}
			}

			break;
		case R.id.tv_start:
			Intent intent = new Intent(mContext, ActivitySubscribeAddLoc.class);
			// ActivitySubscribeAddLoc is expected to return a selectedAddress extra, which
			// onActivityResult stores as the start or the end.
			mContext.startActivityForResult(intent, REQ_CLICK_START);
			break;
		case R.id.tv_end:
			intent = new Intent(mContext, ActivitySubscribeAddLoc.class);
			mContext.startActivityForResult(intent, REQ_CLICK_END);
			break;
		}
	}

	/**
	 * Asks the global map manager to show its search view, but only once a search address has been
	 * stored on the user.
	 */
	public void onSearchToMain() {
		if (user.getSearchAddress() != null) {
			Local.G_MAP_MGR.showSearchView();
		}
	}

	@Override
	public void onDestroy() {
		// Dropping queued messages stops what 10 and what 20 from touching views or starting
		// screens after this activity is destroyed.
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each text change starts a new POI search in the current city, using the fixed arguments
		// 0 and 40; a result listener is set again on every change.
		if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
			String stAddressName = s.toString().trim();
			GeocoderUtil geocoderUtil = GeocoderUtil.getInstance(mContext);
			geocoderUtil.getPOISearchLatlonListener(mContext, stAddressName, city, 0, 40);
			geocoderUtil.setOnPoiSearchListenerResult(new GeocoderUtil.OnPoiSearchListenerResult() {

				@Override
				public void getPoiList(List<PoiDetailBean> poiList) {
					// 变更数据后，添加至列表
					if (arrayList.size() > 0) {
						arrayList.clear();
					}
					arrayList.addAll(poiList);
					if (arrayList.size() > 0) {
						navSearchAdapter = new NavSearchAdapter(arrayList, mContext, mHandler);
						autoCompleteTextView.setAdapter(navSearchAdapter);
						autoCompleteTextView.showDropDown();
					}

				}
			});
		} else {
			ToastUtils.showStringToast(mContext, getString(R.string.has_network));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	// 选中的地址
	private void changeSearchCity(NavAddressEntity addressEntity , LatLng centerLatlng) {
		String cityCode = CityListDao.getCityCode(addressEntity.getCity());
		user.setCenterLatLng(centerLatlng);
		user.setSelectedCity(addressEntity.getCity());
		// When the city has no known code, the current camera zoom is saved; otherwise the city
		// code is saved, and the previous zoom is left as it was.
		if (cityCode == null ||cityCode.length() <=0) {
			// 缩放级别
			float zoom = Local.G_MAP_MGR.aMap.getCameraPosition().zoom;
			user.setMapZoom(zoom);
			user.setSearchAddress(addressEntity.getAddress());
		} else {
			// 搜索的地址名称
			user.setSearchAddress(addressEntity.getAddress());
			user.setSelectedCityCode(cityCode);
		}
		Local.G_FRAG_MAIN.setIBCityName();
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);
		onSearchToMain();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen returns no data and changes nothing here.
		if (data != null) {
			NavAddressEntity navAddressEntityBean = (NavAddressEntity) data.getSerializableExtra("selectedAddress");
			if (ActivitySearch.REQ_CLICK_START == requestCode) {
				startEntity = navAddressEntityBean;
				tv_start.setText(navAddressEntityBean.address);
				int color = 0x000000;
				Drawable drawable = null;
				// A start point equal to the located address is shown as my location, in blue with
				// the location icon; any other start point uses the overlay colour and the
				// end-address icon.
				if (user.getLocatedAddress() != null && user.getLocatedAddress().equals(navAddressEntityBean.address)) {
					tv_start.setText("我的位置");
					color = getResources().getColor(R.color.blue_dark);
					drawable = getResources().getDrawable(R.drawable.icon_location);
				} else {
					color = getResources().getColor(R.color.black_overlay);
					drawable = getResources().getDrawable(R.drawable.icon_end_address);
				}
				tv_start.setTextColor(color);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_start.setCompoundDrawables(drawable, null, null, null);
			} else if (ActivitySearch.REQ_CLICK_END == requestCode) {
				endEntity = navAddressEntityBean;
				tv_end.setText(navAddressEntityBean.address);
			} else {
				String address = data.getStringExtra("address");
				switch (resultCode) {
				case 1000:
					tv_home_result.setText(address);
					break;
				case 2000:
					tv_company_result.setText(address);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Posts a JSON body with action 1, utype 2 and the user id, encoded as UTF-8; if building it
	 * throws, the stack trace is printed and postHttp still runs with a null entity.
	 */
	private void getSubscribe() {
		User mUser = Deeper.getInstance().mUser;
		HttpEntity strEntity = null;
		try {
			JSONObject jSonO = new JSONObject();
			jSonO.putOpt("action", 1);
			jSonO.putOpt("utype", 2);
			jSonO.putOpt("userid", mUser.getUserid());
			strEntity = new StringEntity(jSonO.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		postHttp(strEntity);
	}

	private void postHttp(HttpEntity strEntity) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Only replies that parse as a JSON object with result 0 reach initData; other replies are
		// ignored.
		client.post(this, "http://if.auto.example/subtraffic", strEntity, "application/x-www-form-urlencoded", new JsonHttpResponseHandler() {
			public void onSuccess(org.json.JSONObject response) {
				super.onSuccess(response);
				if (response.optInt("result") == 0) {
					initData(response);
				}
			}
		});
	}

	// 数据初始化
	private void initData(JSONObject response) {
		new ArrayList<>();
		new ArrayList<>();
		try {
			// The table is emptied before the list is read, so a reply without a list leaves no
			// subscriptions; the list on screen is not rebuilt here and only changes on the next
			// reloadHistoryData.
			SubscribeDao.deleteAll();
			JSONArray array = response.getJSONArray("list");
			MyLog.e("ActivitySearch", array.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject jSONLocate = array.getJSONObject(i);
				SubscribeBean subscribeBean = new SubscribeBean(jSONLocate);
				SubscribeDao.addSubscribe(subscribeBean);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
