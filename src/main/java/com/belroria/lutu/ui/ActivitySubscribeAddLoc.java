/*
 * Lets the user pick a subscription location and returns it to the caller as a NavAddressEntity
 * under the extra selectedAddress, with result code RESULT_NAV_ADDRESS_ENTITY. Typed text starts a
 * POI search whose results fill arrayList and the autocomplete adapter. Stored history, with the
 * current located address placed first, fills listHistory and the history list. The saved home and
 * company strings are geocoded through GeocoderUtil, whose callback builds the entry. A map screen
 * can also return a result, which is passed straight through. Click handlers read arrayList and
 * listHistory by position. A search or history pick finishes only when CityListDao returns a
 * non-empty code for the entry's city; otherwise a toast names the city and the screen stays open.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.NavHistoryAdapter;
import com.belroria.lutu.adapter.NavSearchAdapter;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.utils.GeocoderUtil;
import com.belroria.lutu.utils.NetWorkUtils;
import com.belroria.lutu.utils.SharedPreferencesUtils;
import com.belroria.lutu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.altalin.utils.ToastUtil;

public class ActivitySubscribeAddLoc extends BaseActivity implements View.OnClickListener, TextWatcher,
        GeocoderUtil.OnGeocodeSearchListenerResult {

    private static final String TAG = ActivitySubscribeAddLoc.class.getSimpleName();
    private LinearLayout ll_history_layout;
    private TextView tv_company_result;
    private TextView tv_home_result;
    private RelativeLayout rl_company;
    private RelativeLayout rl_home;
    private Context mContext;
    private ImageView iv_editcompany;
    private ImageView iv_edithome;
    private GeocoderUtil geocoderUtil;
    /**
     * City name used in the last geocoding request; getLatLonPoint reads it to build the entry and
     * look up its city code.
     */
    private String poi_addr;
    /**
     * Home or company text sent to the last geocoding request; getLatLonPoint uses it as the
     * entry's address text.
     */
    private String poi_home;
    private TextView tv_cancel;

    private List<NavAddressEntity> listHistory;
    private ListView lv_history;
    private NavHistoryAdapter navHistoryAdapter;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private InputMethodManager imm;

    /**
     * Result code handed back to the caller for every selected address. It is also what this class
     * sets when it relays a result from the handler.
     */
    private static final int RESULT_NAV_ADDRESS_ENTITY = 1001;
    /**
     * Used as both request code and expected result code for the map screen; only when both match
     * is the map's data passed through unchanged.
     */
    private static final int RESULT_MAP = 1002;

    private List<NavAddressEntity> arrayList;
    private NavSearchAdapter navSearchAdapter;
    private AutoCompleteTextView autotv_bourn;
    private String textHome;
    private String textCompany;

    /**
     * Key used in the preferences file, and value of the action extra sent to
     * EditNavAddressActivity; HOME and COMPANY keep the two saved addresses apart.
     */
    public static final String HOME = "home";
    public static final String COMPANY = "company";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribeaddloc);
        mContext = this;
        // initView must run before addListener and reloadHistoryData, since both dereference the
        // views it looks up.
        initView();
        addListener();
        reloadHistoryData();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        arrayList = new ArrayList<NavAddressEntity>();

        geocoderUtil = GeocoderUtil.getInstance(mContext);

        // The preferences file is named after NavigationSearchActivity, so the home and company
        // strings shown here are the ones stored under that name.
        sharedPreferences = getSharedPreferences(NavigationSearchActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        textHome = sharedPreferences.getString(HOME, "");
        textCompany = sharedPreferences.getString(COMPANY, "");
        // An empty saved value leaves the layout's default text in place; rl_home and rl_company
        // later treat empty text as not set.
        if (textHome != null && !textHome.equals("")) {
            tv_home_result.setText(textHome);
        }
        if (textCompany != null && !textCompany.equals("")) {
            tv_company_result.setText(textCompany);
        }
        // Registers the loading overlay and hides it at once; it is shown only while a geocoding
        // request is pending.
        setLoadingView(findViewById(R.id.layoutLoading));
        findViewById(R.id.tv_maploc).setOnClickListener(this);
    }

    /**
     * Builds the history list. It appends a blank NavAddressEntity as the last row and, when the
     * user has a located GPS point, inserts the located address at index 0. For example, 3 stored
     * entries with GPS give 5 rows: located address at 0, history at 1 to 3, blank at 4. With no
     * stored entries no adapter is set.
     */
    private void reloadHistoryData() {
        listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
        if (listHistory != null && listHistory.size() > 0) {
            User user = Deeper.getInstance().mUser;
            Message msg = new Message();
            listHistory.add(new NavAddressEntity(null, "", ""));
            if (user.getLocatedCityGPS() != null) {
                NavAddressEntity myNavAddressEntity = new NavAddressEntity();
                myNavAddressEntity.address = user.getLocatedAddress();
                myNavAddressEntity.city = user.getLocatedCity();
                myNavAddressEntity.cityCode = user.getLocatedCityCode();
                myNavAddressEntity.latitude = user.getLocatedCityGPS().latitude;
                myNavAddressEntity.longitude = user.getLocatedCityGPS().longitude;
                listHistory.add(0, myNavAddressEntity);
            }
            navHistoryAdapter = new NavHistoryAdapter(this, listHistory, mHandler);
            lv_history.setAdapter(navHistoryAdapter);
        }
    }

    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_editcompany = (ImageView) findViewById(R.id.iv_editcompany);
        iv_edithome = (ImageView) findViewById(R.id.iv_edithome);

        autotv_bourn = (AutoCompleteTextView) findViewById(R.id.autotv_bourn);

        lv_history = (ListView) findViewById(R.id.lv_history);
        tv_company_result = (TextView) findViewById(R.id.tv_company_result);
        tv_home_result = (TextView) findViewById(R.id.tv_home_result);
        ll_history_layout = (LinearLayout) findViewById(R.id.ll_history_layout);
        rl_company = (RelativeLayout) findViewById(R.id.rl_company);
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
    }

    private void addListener() {
        tv_cancel.setOnClickListener(this);
        iv_editcompany.setOnClickListener(this);
        iv_edithome.setOnClickListener(this);
        autotv_bourn.addTextChangedListener(this);
        rl_company.setOnClickListener(this);
        rl_home.setOnClickListener(this);
        findViewById(R.id.iv_navsearch).setOnClickListener(this);
        // Picking a suggestion uses arrayList at the clicked position. The city code is looked up
        // from the suggestion's own city before the entry may be replaced by its stored copy.
        autotv_bourn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
                if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
                    NavAddressEntity navAddressEntityBean = arrayList.get(position);
                    String cityCode = CityListDao.getCityCode(navAddressEntityBean.city);
                    // An address already stored is reloaded from NavAddressDao and updated.
                    // Otherwise the suggestion, a PoiDetailBean placed in arrayList by the search
                    // callback, is converted and added as a new row.
                    if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
                        navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
                        NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                    } else {
                        navAddressEntityBean = castPoiDetailBean2NavAddressEntity((PoiDetailBean) navAddressEntityBean);
                        NavAddressDao.addNavAddress(navAddressEntityBean);
                    }
                    // An empty code means CityListDao has no entry for the city. A toast is shown
                    // and the screen stays open, although the DAO write above has already
                    // happened.
                    if (cityCode.length() > 0) {
                        navAddressEntityBean.cityCode = cityCode;
                        Intent intent = new Intent();
                        intent.putExtra("selectedAddress", navAddressEntityBean);
                        setResult(RESULT_NAV_ADDRESS_ENTITY, intent);
                        finish();
                    } else {
                        ToastUtil.show(mContext, navAddressEntityBean.city + "暂时没有开通");
                    }
                } else {
                    ToastUtils.showStringToast(mContext, getString(R.string.has_network));
                }
            }
        });
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
                    // The position maps straight into listHistory, so position 0 is the located
                    // address when GPS was available; the code is refreshed and the row updated
                    // before it is returned.
                    NavAddressEntity navAddressEntityBean = listHistory.get(position);
                    String cityCode = CityListDao.getCityCode(navAddressEntityBean.city);
                    if (cityCode.length() > 0) {
                        navAddressEntityBean.cityCode = cityCode;
                        NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                        Intent intent = new Intent();
                        intent.putExtra("selectedAddress", navAddressEntityBean);
                        setResult(RESULT_NAV_ADDRESS_ENTITY, intent);
                        finish();
                    } else {
                        ToastUtil.show(mContext, navAddressEntityBean.city + "暂时没有开通");
                    }
                } else {
                    ToastUtils.showStringToast(mContext, getString(R.string.has_network));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_maploc:
                Intent intent4 = new Intent(this, ActivitySubscribeMap.class);
                startActivityForResult(intent4, RESULT_MAP);
                break;
            // The search button takes the first suggestion in arrayList, the same as picking row
            // 0, and saves it through the same exists-or-add rule.
            case R.id.iv_navsearch://搜索地址并返回给订阅
                String bourn = autotv_bourn.getText().toString().trim(); //目的地
                imm.hideSoftInputFromWindow(autotv_bourn.getWindowToken(), 0);
                if (bourn != null && !"".equals(bourn)) {
                    if (NetWorkUtils.hasNetWork(mContext)) {
                        // With text entered but no suggestions received yet, the user gets the
                        // same network toast as when there is no network.
                        if (arrayList != null && arrayList.size() > 0) {
                            NavAddressEntity navAddressEntityBean = arrayList.get(0);

                            String cityCode = CityListDao.getCityCode(navAddressEntityBean.city);
                            if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
                                navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
                                NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                            } else {
                                navAddressEntityBean = castPoiDetailBean2NavAddressEntity((PoiDetailBean) navAddressEntityBean);
                                NavAddressDao.addNavAddress(navAddressEntityBean);
                            }
                            if (cityCode.length() > 0) {
                                navAddressEntityBean.cityCode = cityCode;
                                Intent intent = new Intent();
                                intent.putExtra("selectedAddress", navAddressEntityBean);
                                setResult(RESULT_NAV_ADDRESS_ENTITY, intent);
                                finish();
                            } else {
                                ToastUtil.show(mContext, navAddressEntityBean.city + "暂时没有开通");
                            }
                        } else {
                            ToastUtils.showStringToast(mContext, "请检查您的网络连接...");
                        }
                    } else {
                        ToastUtils.showStringToast(mContext, "请检查您的网络连接...");
                    }
                } else {
                    ToastUtils.showStringToast(mContext, "请输入地址...");
                }
                break;
            // Tapping home geocodes the displayed home text; the result arrives in getLatLonPoint,
            // which finishes the activity.
            case R.id.rl_home:
                String home = tv_home_result.getText().toString().trim();
                if (!home.equals("") && home.length() > 0) {
                    if (!NetWorkUtils.hasNetWork(this) || !NetWorkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showStringToast(this, getString(R.string.has_network));
                        return;
                    }
                    addressTemp = home;
                    executeGeocoderSearchFlase(home);

                } else {
                    ToastUtils.showStringToast(this, "请设置地址");
                }
                break;
            // Request codes 100 and 200 start the editor; onActivityResult tells home from company
            // by the editor's result codes 1000 and 2000, not by these request codes.
            case R.id.iv_edithome:
                Intent intent = new Intent(this, EditNavAddressActivity.class);
                intent.putExtra("action", HOME);
                intent.putExtra("title", "订阅");
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_company:
                String company = tv_company_result.getText().toString().trim();
                if (!company.equals("") && company.length() > 0) {
                    if (!NetWorkUtils.hasNetWork(this) || !NetWorkUtils.isNetworkAvailable(this)) {
                        ToastUtils.showStringToast(this, getString(R.string.has_network));
                        return;
                    }

                    addressTemp = company;
                    executeGeocoderSearchFlase(company);

                } else {
                    ToastUtils.showStringToast(this, "请设置地址");
                }
                break;
            case R.id.iv_editcompany:
                Intent intent2 = new Intent(this, EditNavAddressActivity.class);
                intent2.putExtra("action", COMPANY);
                intent2.putExtra("title", "订阅");
                startActivityForResult(intent2, 200);
                break;
        }
    }

    /**
     * Set to the home or company text just before a geocoding request starts.
     */
    String addressTemp = "";

    /**
     * Takes the city from the current_city preference, stores the city and address in poi_addr and
     * poi_home for the callback, starts the search and shows the loading overlay.
     */
    private void executeGeocoderSearchFlase(String home) {

        String city = (String) SharedPreferencesUtils.getParam(this, "current_city", "");
        poi_addr = city;
        poi_home = home;
        geocoderUtil.getPOISearchLatlonListener(this, home, city);
        // GeocoderUtil is a shared instance, so this activity registers itself as the listener for
        // each request it starts.
        geocoderUtil.setOnGeocodeSearchListenerResult(this);
        setLoadingVisible(View.VISIBLE);
    }

    /**
     * 加载框
     */
    private View vwLoading;

    public void setLoadingView(View vw) {
        vwLoading = vw;
        setLoadingVisible(View.GONE);
    }

    /**
     * Does nothing until setLoadingView has supplied a view.
     */
    protected void setLoadingVisible(int visibility) {
        if (vwLoading != null)
            vwLoading.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        // Drops pending handler messages so a queued selection cannot call setResult or finish
        // after the activity is destroyed.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
            String homes = s.toString().trim();
            GeocoderUtil geocoderUtil = GeocoderUtil.getInstance(mContext);
            geocoderUtil.getPOISearchLatlonListener(this, homes, Deeper.getInstance().mUser.getSelectedCity(), 0, 40);
            geocoderUtil.setOnPoiSearchListenerResult(new GeocoderUtil.OnPoiSearchListenerResult() {
                @Override
                public void getPoiList(List<PoiDetailBean> poiList) {
                    // Results replace, not extend, the earlier list, so autocomplete positions
                    // always index the latest search.
                    if (arrayList.size() > 0)
                        arrayList.clear();
                    arrayList.addAll(poiList);
                    navSearchAdapter = new NavSearchAdapter(arrayList, ActivitySubscribeAddLoc.this, mHandler);
                    autotv_bourn.setAdapter(navSearchAdapter);
                    navSearchAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtils.showStringToast(mContext, getString(R.string.has_network));
        }
    }

    /**
     * Non-empty input hides history so suggestions show alone. Clearing the input reloads history
     * with the trailing blank row but without the located address that reloadHistoryData places
     * first.
     */
    public void afterTextChanged(Editable s) {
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

    /**
     * Adapters are given this handler. A message with what 10 carries a serializable
     * NavAddressEntity under selectedAddress, which is returned to the caller as is, without DAO
     * writes or a city-code check.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    NavAddressEntity navAddressEntity = (NavAddressEntity) msg.getData().getSerializable("selectedAddress");
                    Intent intent = new Intent();
                    intent.putExtra("selectedAddress", navAddressEntity);
                    setResult(RESULT_NAV_ADDRESS_ENTITY, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String address;
        // A null intent, as after a cancelled child screen, is ignored.
        if (data != null) {
            if (requestCode == RESULT_MAP && resultCode == RESULT_MAP) {
                setResult(RESULT_NAV_ADDRESS_ENTITY, data);
                finish();
            } else {
                address = data.getStringExtra("address");
                if (address != null && !"".equals(address)) {
                    // Result code 1000 saves and shows the home address, 2000 the company address;
                    // commit writes synchronously so the value is stored before the view updates.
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
            }
        }
    }

    /**
     * Copies position, address, city and city code from the POI bean and stamps createDate and
     * updateDate with the same current time, so a new row starts with equal timestamps.
     */
    private NavAddressEntity castPoiDetailBean2NavAddressEntity(PoiDetailBean value) {
        NavAddressEntity navAddressEntity = new NavAddressEntity();
        navAddressEntity.latitude = value.getLatitude();
        navAddressEntity.longitude = value.getLongitude();
        navAddressEntity.address = value.getAddress();
        long createDate = System.currentTimeMillis();
        navAddressEntity.createDate = createDate;
        navAddressEntity.updateDate = createDate;
        String city = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
        String cityCode = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
        navAddressEntity.city = value.city;
        navAddressEntity.cityCode = value.cityCode;
        return navAddressEntity;
    }

    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {

        if (latLonPoint == null) {
            ToastUtil.show(mContext, "地址查询失败！");
            finish();
        } else {
            // The code comes from the city in poi_addr, not from the geocoded point, so the entry
            // keeps the city that was searched in.
            String cityCode = CityListDao.getCityCode(poi_addr);
            NavAddressEntity navAddressEntityBean = new NavAddressEntity(poi_home, poi_addr, cityCode);
            navAddressEntityBean.setLatitude(latLonPoint.getLatitude());
            navAddressEntityBean.setLongitude(latLonPoint.getLongitude());

            NavAddressDao.updateNavAddressEntity(navAddressEntityBean);

            Intent intent = new Intent();
            intent.putExtra("selectedAddress", navAddressEntityBean);
            setResult(RESULT_NAV_ADDRESS_ENTITY, intent);
            // The overlay is hidden here; the failure path above finishes without hiding it.
            setLoadingVisible(View.GONE);
            finish();
        }
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {
    }
}
