/*
 * Runs the screen where a destination for navigation is chosen. Text typed into the search box
 * starts a GeocoderUtil POI search, and the results fill arrayList and the drop-down. Picking a
 * suggestion or pressing search copies a window of up to nine results into the static arrayList2
 * and opens NavListMarkActivity. Tapping a history row, a handler message, or the stored home or
 * company address (after a geocode) opens NavMapActivity. If the last navigation was left
 * unfinished, the user is asked whether to resume it; accepting requests a location fix, and the
 * location callback plans and starts the route with AMapNavi.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.NavHistoryAdapter;
import com.belroria.lutu.adapter.NavSearchAdapter;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.utils.GeocoderUtil;
import com.belroria.lutu.utils.NetWorkUtils;
import com.belroria.lutu.utils.NumberUtil;
import com.belroria.lutu.utils.RoutePlayUtil;
import com.belroria.lutu.utils.SharedPreferencesUtils;
import com.belroria.lutu.utils.ToastUtils;
import com.belroria.lutu.view.AlertIOSDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航目的地搜索界面
 */
public class NavigationSearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		GeocoderUtil.OnGeocodeSearchListenerResult {
	private static final String TAG = NavigationSearchActivity.class.getSimpleName();
	/**
	 * HOME and COMPANY serve as keys in this screen's private SharedPreferences and as the
	 * "action" extra sent to EditNavAddressActivity.
	 */
	public static final String HOME = "home";
	public static final String COMPANY = "company";
	private Context mContext;
	private AutoCompleteTextView autotv_bourn;
	private String city;
	/**
	 * Each POI result set replaces this list in full. Every element comes from getPoiList as a
	 * PoiDetailBean, which is why the copies into arrayList2 can cast back to PoiDetailBean.
	 */
	private List<NavAddressEntity> arrayList; // 搜索框auto列表
	private NavSearchAdapter navSearchAdapter;
	private NavHistoryAdapter navHistoryAdapter;
	/**
	 * Holds the home or company text while its geocode runs. getLatLonPoint uses it as the
	 * destination and then resets it to "".
	 */
	String addressTemp = "";
	private boolean isAutoClick = false;
	private AlertDialog dialog;
	private TextView rl_tv_home, rl_tv_company; // 公司 地址显示
	private ImageView iv_edithome, iv_editcompany; // 编辑公司和地址圆点
	private ImageView iv_navsearch;
	private TextView tv_home_result, tv_company_result; // 公司 地址 显示数据
	private RelativeLayout rl_home, rl_company; // 设置公司地址layout
	private InputMethodManager imm;
	private ImageView iv_back;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String textHome, textCompany;
	private GeocoderUtil geocoderUtil;
	/**
	 * Restored from preferences only when a previous navigation is resumed, then passed to
	 * initRoute by the location listener.
	 */
	private double end_latitude, end_longitude;
	private int type;
	private LinearLayout ll_history_layout;
	private List<NavAddressEntity> listHistory;
	private ListView lv_history;
	private LocationManagerProxy mLocationManagerProxy;
	private AMapLocationListener mAmapLocationListener;
	private boolean isHint;
	/**
	 * Static window of at most nine POIs, sent as the "listInfo" extra. It is rebuilt on every
	 * pick or search.
	 */
	public static ArrayList<PoiDetailBean> arrayList2;
	/**
	 * Index of the picked POI within arrayList2, not within arrayList.
	 */
	private int selectedPosition = 0;
	private LatLonPoint mLatLonPoint;
	private NavAddressEntity navAddressEntityBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigationsearch);
		mContext = this;
		initView();
		addListener();
		
		// A stored false means the previous navigation never ended. The default true means no
		// prompt appears when the key was never written.
		boolean isOver = (Boolean) SharedPreferencesUtils.getParam(this, "nav_isover", true);
		if (!isOver) {
			String latitude = (String) SharedPreferencesUtils.getParam(this, "last_latitude", "0");
			// A missing or unparsable coordinate becomes 0, since both the preference default "0"
			// and the parse fallback are 0.
			end_latitude = NumberUtil.parseDouble(latitude, 0);
			String longitude = (String) SharedPreferencesUtils.getParam(this, "last_longitude", "0");
			end_longitude = NumberUtil.parseDouble(longitude, 0);
			type = (Integer) SharedPreferencesUtils.getParam(this, "last_nav_type", 0);
			
			new AlertIOSDialog(mContext)
					.builder()
					.setMsg("是否继续上次导航?")
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Resuming needs a network connection. initLocation only requests a
							// fix; the route is planned later in the listener from the fix to the
							// saved end point, while the progress dialog stays up.
							if (NetWorkUtils.hasNetWork(NavigationSearchActivity.this)
									&& NetWorkUtils.isNetworkAvailable(NavigationSearchActivity.this)) {
								initLocation();
								initDialog();
								progressDialogShowing();
							} else {
								ToastUtils.showStringToast(NavigationSearchActivity.this,
										getString(R.string.has_network));
							}
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Declining marks the navigation as over, so the prompt does not come
							// back on the next launch.
							SharedPreferencesUtils.setParam(NavigationSearchActivity.this, "nav_isover", true);
						}
					}).show();
		}
		// Must run after initView, because it sets the adapter on lv_history. mHandler is a field
		// initializer, so it is already assigned here.
		reloadHistoryData();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		arrayList = new ArrayList<NavAddressEntity>();
		geocoderUtil = GeocoderUtil.getInstance(this);
		// Home and company addresses live in a private preferences file named after this class,
		// apart from the values read through SharedPreferencesUtils.
		sharedPreferences = getSharedPreferences(NavigationSearchActivity.class.getSimpleName(), MODE_PRIVATE);
		editor = sharedPreferences.edit();
		textHome = sharedPreferences.getString(HOME, "");
		textCompany = sharedPreferences.getString(COMPANY, "");
		// The empty default means nothing is saved yet, so the result views keep their layout
		// text.
		if (textHome != null && !textHome.equals("")) {
			tv_home_result.setText(textHome);
		}
		if (textCompany != null && !textCompany.equals("")) {
			tv_company_result.setText(textCompany);
		}
		// Builds the progress dialog up front so progressDialogShowing can show it at once.
		initDialog();
	}
	
	/**
	 * Every call builds a new dialog and replaces the field. The dialog cannot be cancelled, so
	 * only the close button inside it, handled as R.id.iv_close in onClick, dismisses it from the
	 * UI.
	 */
	private void initDialog() {
		@SuppressLint("InflateParams")
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.dialog_routeline, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dialog = builder.create();
		dialog.setView(viewDialog, 0, 0, 0, 0);
		dialog.setCancelable(false);
		LinearLayout iv_closeDialog = (LinearLayout) viewDialog.findViewById(R.id.iv_close);
		iv_closeDialog.setOnClickListener(this);
		
	}
	
	private void reloadHistoryData() {
		// History comes back from the DAO in descending order. When it is empty or null, no
		// adapter is created and navHistoryAdapter stays null.
		listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
		if (listHistory != null && listHistory.size() > 0) {
			// Appends one entity with empty strings, so the list always has one row beyond the
			// stored entries.
			listHistory.add(new NavAddressEntity(null, "", ""));
			// The adapter gets mHandler so its rows can post the what 10 and what 20 messages
			// handled below.
			navHistoryAdapter = new NavHistoryAdapter(this, listHistory, mHandler);
			lv_history.setAdapter(navHistoryAdapter);
			
		}
	}
	
	private void initView() {
		ll_history_layout = (LinearLayout) findViewById(R.id.ll_history_layout);
		lv_history = (ListView) findViewById(R.id.lv_history);
		rl_tv_company = (TextView) findViewById(R.id.tv_company);
		rl_tv_home = (TextView) findViewById(R.id.tv_home);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		iv_navsearch = (ImageView) findViewById(R.id.iv_navsearch);
		autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_editcompany = (ImageView) findViewById(R.id.iv_editcompany);
		iv_edithome = (ImageView) findViewById(R.id.iv_edithome);
		tv_company_result = (TextView) findViewById(R.id.tv_company_result);
		tv_home_result = (TextView) findViewById(R.id.tv_home_result);
	}
	
	private void addListener() {
		iv_navsearch.setOnClickListener(this);
		autotv_bourn.addTextChangedListener(this);
		iv_back.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		rl_home.setOnClickListener(this);
		iv_edithome.setOnClickListener(this);
		iv_editcompany.setOnClickListener(this);
		// 按搜索条目跳转到导航页面
		autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 隐藏软键盘
				 */
				imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
				if (NetWorkUtils.hasNetWork(NavigationSearchActivity.this)
						&& NetWorkUtils.isNetworkAvailable(NavigationSearchActivity.this)) {
					arrayList2 = new ArrayList<PoiDetailBean>();
					isAutoClick = true;
					// Picks nine neighbours around the choice. The first case covers picks in the
					// last nine. Example with 40 results and position 35: 35 > 30, indices 31 to
					// 39 are copied, and selectedPosition = 35 + 9 − 40 = 4. With nine or fewer
					// results this case is always taken, because position ≥ 0 > size − 10, so the
					// whole list is copied and the position is unchanged.
					if (position > arrayList.size() - 10) {
						if (arrayList.size() > 9) {
							for (int i = (arrayList.size() - 9); i < arrayList.size(); i++) {
								arrayList2.add((PoiDetailBean) arrayList.get(i));
							}
						} else {
							for (int i = 0; i < arrayList.size(); i++) {
								arrayList2.add((PoiDetailBean) arrayList.get(i));
							}
						}
						
						if (arrayList.size() > 9) {
							selectedPosition = position + 9 - arrayList.size();
						} else {
							selectedPosition = position;
						}

					} else if (position > 4) {
						for (int i = position - 4; i < position + 4; i++) {// 选中地点前显示四个点，后显示三个点
							if (i < arrayList.size())
								arrayList2.add((PoiDetailBean) arrayList.get(i));
						}
						selectedPosition = 4;
					} else {
						for (int i = 0; i < 9 && i < arrayList.size(); i++) {
							arrayList2.add((PoiDetailBean) arrayList.get(i));
						}
						selectedPosition = position;
					}
					Intent intent = new Intent(NavigationSearchActivity.this, NavListMarkActivity.class);
					intent.putExtra("selectedPosition", selectedPosition);
					intent.putParcelableArrayListExtra("listInfo", arrayList2);
					startActivity(intent);
				} else {
					ToastUtils.showStringToast(NavigationSearchActivity.this, getString(R.string.has_network));
				}
			}
		});
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto listHistory, including the trailing blank entity.
				final NavAddressEntity entity = listHistory.get(position);
				intoNavMap(entity);
			}
		});
	}
	
	/**
	 * 跳转到地图页面
	 *
	 * @param entity
	 */
	private void intoNavMap(NavAddressEntity entity) {
		if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
			// Updates the stored record of the chosen address before leaving. finish() takes this
			// screen off the back stack, so returning from the map skips it.
			NavAddressDao.updateNavAddressEntity(entity);
			Intent intent = new Intent(this, NavMapActivity.class);
			intent.putExtra("end_address", entity.getAddress());
			intent.putExtra("bean", entity);
			startActivity(intent);
			finish();
		} else {
			ToastUtils.showStringToast(this, getString(R.string.has_network));
		}
	}
	
	/**
	 * 设置地址，进行查询
	 */
	private void executeGeocoderSearchTrue(NavAddressEntity bean) {
		// Makes getLatLonPoint take the branch that writes coordinates into navAddressEntityBean
		// instead of building a new entity.
		isHint = true;
		// Searches within the city field, which onTextChanged refreshes from the "current_city"
		// preference.
		geocoderUtil.getPOISearchLatlonListener(this, bean.getAddress(), city);
		geocoderUtil.setOnGeocodeSearchListenerResult(this);
		progressDialogShowing();
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
			// Runs on every keystroke, and offline it shows a toast each time. The city field is
			// refreshed for later geocodes, but this search uses the user's selected city and
			// passes 0 and 40 as its size arguments.
			final String text = s.toString().trim();
			city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
			GeocoderUtil geocoderUtil = GeocoderUtil.getInstance(this);
			// Each keystroke starts a new search with a new result listener. GeocoderUtil hands on
			// only the last search's result set, which replaces arrayList and rebuilds the adapter.
			geocoderUtil.getPOISearchLatlonListener(this, text, Deeper.getInstance().mUser.getSelectedCity(), 0, 40);// 传地点名称城市和最大数目,根据传入的参数改变查询的结果
			geocoderUtil.setOnPoiSearchListenerResult(new GeocoderUtil.OnPoiSearchListenerResult() {
				
				@Override
				public void getPoiList(List<PoiDetailBean> poiItemList) {
					// A new adapter is built and attached for every result set, so the drop-down
					// always reflects the newest list.
					if (arrayList.size() > 0)
						arrayList.clear();
					arrayList.addAll(poiItemList);
					navSearchAdapter = new NavSearchAdapter(arrayList, NavigationSearchActivity.this, mHandler);
					autotv_bourn.setAdapter(navSearchAdapter);
					navSearchAdapter.notifyDataSetChanged();
				}
			});
			
		} else {
			ToastUtils.showStringToast(this, getString(R.string.has_network));
		}
	}
	
	/**
	 * what 10 writes an address into the search box, which fires the TextWatcher again and starts
	 * a new search. what 20 carries a NavAddressEntity under "selectedAddress" and navigates
	 * straight to it. Any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String addressName;
			switch (msg.what) {
				case 10:
					addressName = (String) msg.obj;
					autotv_bourn.setText(addressName);
					break;
				case 20:
					NavAddressEntity navAddressEntity = (NavAddressEntity) msg.getData().
							getSerializable("selectedAddress");
					intoNavMap(navAddressEntity);
					break;
			}
		}
	};
	
	@Override
	public void afterTextChanged(Editable s) {
		// Any text hides the history. Clearing the box reloads history from the DAO, but it
		// refreshes the list only if an adapter was made in onCreate; otherwise the layout is
		// shown without new rows.
		if (s.length() > 0) {
			ll_history_layout.setVisibility(View.GONE);
		} else {
			listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
			if (listHistory != null && listHistory.size() > 0 && navHistoryAdapter != null) {
				listHistory.add(new NavAddressEntity(null, "", ""));
				navHistoryAdapter.roloadList(listHistory);
			}
			ll_history_layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.iv_navsearch:
				// 点击搜索 搜索数据
				String address = autotv_bourn.getText().toString().trim();
				/**
				 * 隐藏软键盘
				 */
				imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
				// Pressing search needs non-empty text and suggestions already received. It sends
				// the first nine without a selectedPosition extra. An empty result list gets the
				// "network slow or place not found" toast.
				if ((address != null && !"".equals(address))) {
					if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
						if (arrayList != null && arrayList.size() > 0) {
							arrayList2 = new ArrayList<PoiDetailBean>();
							for (int i = 0; i < 9 && i < arrayList.size(); i++) {
								arrayList2.add((PoiDetailBean) arrayList.get(i));
							}
							Intent intent = new Intent(this, NavListMarkActivity.class);
							intent.putParcelableArrayListExtra("listInfo", arrayList2);
							startActivity(intent);
						} else {
							ToastUtils.showStringToast(this, "网络不畅，或输入地点不存在，请重试！");
						}
					} else {
						ToastUtils.showStringToast(this, getString(R.string.has_network));
					}
				} else {
					ToastUtils.showStringToast(this, "请输入目的地...");
				}
				break;
			
			case R.id.iv_back:
				// 点击返回键 返回到上级界面
				finish();
				break;
			case R.id.rl_company:
				/**
				 * 进入导航
				 */
				String company = tv_company_result.getText().toString().trim();
				// The displayed company text is what gets geocoded. Storing it in addressTemp
				// makes getLatLonPoint use it as the destination name instead of the search box
				// text.
				if (!company.equals("") && company.length() > 0) {
					// 设置公司地址，进行查询
					if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
						addressTemp = company;
						executeGeocoderSearchFlase(company);
					} else {
						ToastUtils.showStringToast(this, getString(R.string.has_network));
					}
				} else {
					ToastUtils.showStringToast(this, "请设置地址");
					
				}
				break;
			case R.id.rl_home:
				/**
				 * 进入导航
				 */
				String home = tv_home_result.getText().toString().trim();
				// Mirrors the company branch for the home address.
				if (!home.equals("") && home.length() > 0) {
					if (NetWorkUtils.hasNetWork(this) && NetWorkUtils.isNetworkAvailable(this)) {
						addressTemp = home;
						executeGeocoderSearchFlase(home);// 设置家庭地址，进行查询
					} else {
						ToastUtils.showStringToast(this, getString(R.string.has_network));
					}
				} else {
					ToastUtils.showStringToast(this, "请设置地址");
				}
				break;
			// Request codes 200 and 100 are sent here, but onActivityResult tells home from
			// company by resultCode 1000 and 2000.
			case R.id.iv_editcompany:
				// intent到设置地址界面
				Intent intent = new Intent(this, EditNavAddressActivity.class);
				intent.putExtra("action", COMPANY);
				startActivityForResult(intent, 200);
				break;
			case R.id.iv_edithome:
				// intent到设置地址界面
				intent = new Intent(this, EditNavAddressActivity.class);
				intent.putExtra("action", HOME);
				startActivityForResult(intent, 100);
				break;
			
			// Closing the progress dialog also detaches the navigation listener that RoutePlayUtil
			// registered.
			case R.id.iv_close: //关闭进度框
				progressDialogHide();
				RoutePlayUtil.getInstance(mContext).removeAmapNavListener();
				break;
		}
		
	}
	
	/**
	 * 按家庭或公司地址进行查询
	 */
	private void executeGeocoderSearchFlase(String home) {
		// Makes getLatLonPoint build a fresh NavAddressEntity. The address is searched within the
		// "current_city" preference.
		isHint = false;
		String addr = (String) SharedPreferencesUtils.getParam(NavigationSearchActivity.this, "current_city", "");
		String param = (String) SharedPreferencesUtils.getParam(NavigationSearchActivity.this, "current_citycode", "");
		geocoderUtil.getPOISearchLatlonListener(this, home, addr);
		geocoderUtil.setOnGeocodeSearchListenerResult(NavigationSearchActivity.this);
		progressDialogShowing();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an Intent or with an empty "address" extra change nothing.
		if (data == null) {
			return;
		}
		String address = data.getStringExtra("address");
		if (address == null || "".equals(address)) {
			return;
		}
		// commit() writes synchronously, so the saved value is already stored when the view
		// updates. Other result codes are ignored.
		switch (resultCode) {
			case 1000:
				editor.putString(HOME, address).commit();
				tv_home_result.setText(address);
				break;
			case 2000:
				editor.putString(COMPANY, address).commit();
				tv_company_result.setText(address);
				break;
		}
	}
	
	@Override
	public void getLatLonPoint(LatLonPoint latLonPoint) {
		// A null point means the geocode found nothing. The dialog is hidden and a toast shown,
		// and the screen stays open.
		if (latLonPoint != null) {
			mLatLonPoint = latLonPoint;
			String endAddress = autotv_bourn.getText().toString().trim();
			Intent intent = new Intent(this, NavMapActivity.class);
			progressDialogHide();//进度框隐藏
			if (isHint) {
				navAddressEntityBean.latitude = mLatLonPoint.getLatitude();
				navAddressEntityBean.longitude = mLatLonPoint.getLongitude();
				if (!NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
					NavAddressDao.addNavAddress(navAddressEntityBean);
				}
				intent.putExtra("bean", navAddressEntityBean);
			} else {
				// Creation and update times share one timestamp. City and city code come from
				// GeocoderUtil's static fields, not from the preferences read just below.
				NavAddressEntity navAddressEntity = new NavAddressEntity();
				navAddressEntity.longitude = mLatLonPoint.getLongitude();
				navAddressEntity.latitude = mLatLonPoint.getLatitude();
				long time = System.currentTimeMillis();
				navAddressEntity.createDate = time;
				navAddressEntity.updateDate = time;
				String param = (String) SharedPreferencesUtils.getParam(NavigationSearchActivity.this, "current_city", "");
				String param1 = (String) SharedPreferencesUtils.getParam(NavigationSearchActivity.this, "current_citycode", "");
				navAddressEntity.city = GeocoderUtil.curCity;
				navAddressEntity.cityCode = GeocoderUtil.curCityCode;
				navAddressEntity.address = autotv_bourn.getText().toString().trim();
				// A pending home or company address overrides the search box text, both as the
				// stored address and as the end_address extra, and is cleared so later searches
				// are unaffected.
				if (addressTemp != null && !addressTemp.equals("")) {
					navAddressEntity.address = addressTemp;
					endAddress = addressTemp;
					addressTemp = "";
				}
				// Addresses are unique by text: an address already in the DAO is not added again.
				if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
					NavAddressDao.addNavAddress(navAddressEntity);
				}
				intent.putExtra("bean", navAddressEntity);
			}
			// Cleared after each navigation, so a later geocode with isHint set expects a new
			// bean.
			navAddressEntityBean = null;
			
			// end_address is the search box text, or the home or company address when the
			// destination came from one of those.
			intent.putExtra("end_address", endAddress);
			startActivity(intent);
			finish();
		} else {
			progressDialogHide();//没有查询到结果，进度框隐藏
			ToastUtils.showStringToast(this, "定位失败,请检查网络是否畅通或重新输入目的地");
		}
	}
	
	@Override
	public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {
	
	}
	
	/**
	 * Creates the dialog if needed, so it can be called before or after initDialog.
	 */
	public void progressDialogShowing() {
		if (dialog != null) {
			dialog.show();
		} else {
			initDialog();
			dialog.show();
		}
		
	}
	
	public void progressDialogHide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	private void initLocation() {
		// 初始化定位
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(true);
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, getmAmapLocationListener());
	}
	
	private AMapLocationListener getmAmapLocationListener() {
		// Created once and kept in a field, so onDestroy can remove the same instance it
		// registered.
		if (mAmapLocationListener == null) {
			mAmapLocationListener = new AMapLocationListener() {
				
				@Override
				public void onLocationChanged(Location location) {
				
				}
				
				@Override
				public void onProviderDisabled(String provider) {
				
				}
				
				@Override
				public void onProviderEnabled(String provider) {
				
				}
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				
				}
				
				@Override
				public void onLocationChanged(AMapLocation location) {
					// Only the AMapLocation callback does any work. The plain Location callbacks
					// are left empty.
					if (location != null) {
						double start_latitude = location.getLatitude();
						double start_longitude = location.getLongitude();
						// A fix of exactly 0,0 counts as a failed location.
						if (start_latitude == 0 && start_longitude == 0) {
							ToastUtils.showStringToast(mContext, "请检查您的网络是否畅通...");
							progressDialogHide();
						} else {
							RoutePlayUtil routePlayUtil = RoutePlayUtil.getInstance(mContext);
							// Plans the route from the fix to the restored end point with the
							// saved type, then starts GPS and GPS navi mode. routePlayUtil becomes
							// the navi listener that the close button later removes.
							routePlayUtil.initRoute(start_latitude, start_longitude, end_latitude, end_longitude, type, 1, null);
							
							AMapNavi.getInstance(mContext).startGPS();
							AMapNavi.getInstance(mContext).startNavi(AMapNavi.GPSNaviMode);
							AMapNavi.getInstance(mContext).setAMapNaviListener(routePlayUtil);
						}
						
					} else {
						ToastUtils.showStringToast(mContext, "定位失败....");
						progressDialogHide();
					}
				}
			};
		}
		return mAmapLocationListener;
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses a dialog that is still showing before the window goes away. Location updates
		// are removed only if initLocation ever ran.
		progressDialogHide();
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mAmapLocationListener);
			mLocationManagerProxy.destroy();
		}
		super.onDestroy();
		
	}
	
}
