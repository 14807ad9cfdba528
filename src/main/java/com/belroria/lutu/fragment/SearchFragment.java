/*
 * Fragment for searching a destination address: typing fires a POI search whose results fill a
 * suggestion list, while an empty box shows the saved address history. Choosing a suggestion,
 * tapping a history row or pressing the search icon picks an entry, updates the shared user's
 * city, centre and search address, inserts or refreshes the entry through NavAddressDao, and pops
 * this fragment. The field navAddressEntityBean carries the chosen entry between these handlers
 * and the geocode callback getLatLonPoint, and each of them sets it back to null when done. A
 * Handler given to both list adapters receives their row actions: fill the search box, open
 * navigation, or open a nine-row map list around a suggestion.
 */
package com.belroria.lutu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.MainNavSearchAdapter;
import com.belroria.lutu.adapter.MainSearchHistoryAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.ui.NavListMarkActivity;
import com.belroria.lutu.ui.NavMapActivity;
import com.belroria.lutu.utils.GeocoderUtil;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.NetWorkUtils;
import com.belroria.lutu.utils.SharedPreferencesUtils;
import com.belroria.lutu.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 导航时搜索地址
 */
public class SearchFragment extends Fragment implements View.OnClickListener, TextWatcher,
        GeocoderUtil.OnGeocodeSearchListenerResult {
    private static final String TAG = SearchFragment.class.getSimpleName();
    private AlertDialog dialog;
    private InputMethodManager imm;
    private LatLonPoint mLatLonPoint;
    private ImageView iv_blue_back, iv_navsearch;
    private AutoCompleteTextView autotv_search;
    private GeocoderUtil geocoderUtil;
    private List<NavAddressEntity> listHistory;
    private MainNavSearchAdapter mainNavSearchAdapter;
    private MainSearchHistoryAdapter mainSearchHistoryAdapter;
    /**
     * Current POI suggestions, replaced on every search result; getPoiList fills it with
     * PoiDetailBean objects, which is what the casts to PoiDetailBean elsewhere depend on.
     */
    private List<NavAddressEntity> arrayList;
    /**
     * Entry being acted on, shared by the click handlers, the Handler and getLatLonPoint;
     * getLatLonPoint treats null as a failed lookup and shows the failure toast.
     */
    private NavAddressEntity navAddressEntityBean;
    /**
     * address holds the trimmed text taken when the search icon is pressed and is the key saved in
     * the map-pick branch of getLatLonPoint; city is passed to the geocoder searches.
     */
    private String address, city;
    private Context mContext;
    private ListView lv_history, lv_hint;
    /**
     * Message code that makes the Handler pop this fragment off the back stack.
     */
    private static final int CLOSE = 0x5F4;
    private boolean isHint; // 判断导航还是在地图上定点
    private boolean isNav; // 判断是进入还是导航还是定位
    /**
     * Index of the tapped suggestion within arrayList2, the window of at most nine suggestions
     * sent to NavListMarkActivity.
     */
    private int selectedPosition;
    private ArrayList<PoiDetailBean> arrayList2;
    private User user;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_new, container, false);
        mContext = getActivity();
        user = Deeper.getInstance().mUser;
        // Starts as the user's selected city; onTextChanged later overwrites it with the stored
        // "current_city" preference.
        city = user.getSelectedCity();
        imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        geocoderUtil = GeocoderUtil.getInstance(mContext);
        // initView must run before reloadHistoryData, which sets the adapter on the history
        // ListView created there; arrayList is created here so getPoiList has a list to fill.
        initView(view);
        arrayList = new ArrayList<NavAddressEntity>();
        reloadHistoryData();

        return view;
    }

    /*
     * init view
     */
    private void initView(View view) {
        iv_blue_back = (ImageView) view.findViewById(R.id.iv_blue_back);
        iv_navsearch = (ImageView) view.findViewById(R.id.iv_navsearch);
        autotv_search = (AutoCompleteTextView) view.findViewById(R.id.autotv_search);
        lv_history = (ListView) view.findViewById(R.id.lv_history);
        lv_hint = (ListView) view.findViewById(R.id.lv_hint);
        // 设置侦听
        iv_blue_back.setOnClickListener(this);
        iv_navsearch.setOnClickListener(this);
        autotv_search.addTextChangedListener(this);
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (NetWorkUtils.hasNetWork(getActivity())) {
                    // The history list always ends with a placeholder entry appended on load, so a
                    // tap on that last row, or on any index past it, does nothing.
                    if (position >= listHistory.size() - 1) {
                        return;
                    }
                    NavAddressEntity navAddressEntity = listHistory.get((int) position);
                    navAddressEntityBean = navAddressEntity;
                    // Coordinates are stored as strings; parseDouble throws if an entry holds a
                    // null or non-numeric value.
                    double latitude = Double.parseDouble(navAddressEntity.getLatitude());
                    double longitude = Double.parseDouble(navAddressEntity.getLongitude());
                    changeSearchCity(navAddressEntity, new LatLng(latitude, longitude));
                    // An address already stored is reloaded and its update time refreshed rather
                    // than inserted again, so history keeps one row per address.
                    if (NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
                        navAddressEntity = NavAddressDao.getNavAddressEntity(navAddressEntity.getAddress());
                        // 更新时间
                        NavAddressDao.updateNavAddressEntity(navAddressEntity);
                    } else {
                        NavAddressDao.addNavAddress(navAddressEntity);
                    }
                    // Cleared before leaving so a late getLatLonPoint callback does not reuse this
                    // entry.
                    navAddressEntityBean = null;
                    getFragmentManager().popBackStack();
                } else {
                    ToastUtils.showStringToast(getActivity(), "请检查您的网络连接...");
                }
            }
        });
        mainNavSearchAdapter = new MainNavSearchAdapter(mContext, mHandler);
        lv_hint.setAdapter(mainNavSearchAdapter);
        lv_hint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The keyboard is hidden first, even if the network check below fails.
                imm.hideSoftInputFromWindow(autotv_search.getWindowToken(), 0);
                if (NetWorkUtils.hasNetWork(getActivity())) {
                    // Guards against a tap on a row whose index no longer exists after the
                    // suggestion list was replaced.
                    if (position <= arrayList.size() - 1) {
                        navAddressEntityBean = arrayList.get(position);
                        double latitude = Double.parseDouble(navAddressEntityBean
                                .getLatitude());
                        double longitude = Double
                                .parseDouble(navAddressEntityBean.getLongitude());
                        changeSearchCity(navAddressEntityBean,new LatLng(latitude, longitude));
                        if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
                            navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
                            // 更新时间
                            NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                        } else {
                            // New suggestions are converted into a plain NavAddressEntity stamped
                            // with the current time before being stored.
                            navAddressEntityBean = castPoiDetailBean2NavAddressEntity((PoiDetailBean) navAddressEntityBean);
                            NavAddressDao.addNavAddress(navAddressEntityBean);
                        }
                        navAddressEntityBean = null;
                        getFragmentManager().popBackStack();
                    }
                } else {
                    ToastUtils.showStringToast(getActivity(), "请检查您的网络连接...");
                }
            }
        });

    }

    /**
     * Description: 将任意的点坐标返回提示
     *
     * @param navAddressEntity
     */
    private void executeGeocoderSearchTrue(NavAddressEntity navAddressEntity) {
        // isHint makes getLatLonPoint take the branch that writes coordinates into
        // navAddressEntityBean; this fragment is registered as the listener so that callback
        // reaches it.
        isHint = true;
        geocoderUtil.setOnGeocodeSearchListenerResult(this);
        geocoderUtil.getPOISearchLatlonListener(getActivity(),
                navAddressEntity.getAddress(),
                city);
        // The progress dialog is shown only when navigating; isHint alone does not show it.
        if (isNav) {
            progressDialogShowing();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_navsearch:
                address = autotv_search.getText().toString().trim();
                imm.hideSoftInputFromWindow(autotv_search.getWindowToken(), 0);
                // The search icon does not geocode the typed text itself: it uses the first
                // current suggestion, and with no suggestions it shows the network toast.
                if (address != null && !"".equals(address)) {
                    if (NetWorkUtils.hasNetWork(getActivity())) {
                        if (arrayList != null && arrayList.size() > 0) {
                            navAddressEntityBean = arrayList.get((int) 0);
                            double latitude = Double.parseDouble(navAddressEntityBean.getLatitude());
                            double longitude = Double.parseDouble(navAddressEntityBean.getLongitude());
                            changeSearchCity(navAddressEntityBean,new LatLng(latitude, longitude));
                            if (NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
                                navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
                                // 更新时间
                                NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                            } else {
                                navAddressEntityBean = castPoiDetailBean2NavAddressEntity((PoiDetailBean) navAddressEntityBean);
                                NavAddressDao.addNavAddress(navAddressEntityBean);
                            }
                            navAddressEntityBean = null;
                            getFragmentManager().popBackStack();
                        } else {
                            ToastUtils.showStringToast(getActivity(), "请检查您的网络连接...");
                        }
                    } else {
                        ToastUtils.showStringToast(getActivity(), "请检查您的网络连接...");
                    }
                } else {
                    ToastUtils.showStringToast(mContext, "请输入地址...");
                }
                break;
            // Close button inside the progress dialog; initDialog wires it to this listener.
            case R.id.iv_close:
                progressDialogHide();
                break;
            case R.id.iv_blue_back:
                imm.hideSoftInputFromWindow(autotv_search.getWindowToken(), 0);
                getFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /*
     * 根据以下每次输入的任意字，查询出所有POI点的坐标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every keystroke, so each change starts a new POI search; results arrive later
        // through the listener below.
        final String text = s.toString().trim();
        if (NetWorkUtils.hasNetWork(Deeper.context) && NetWorkUtils.isNetworkAvailable(Deeper.context)) {
            GeocoderUtil geocoderUtil = GeocoderUtil
                    .getInstance(Deeper.context);
            // The search city comes from the stored preference, defaulting to an empty string, not
            // from the user object read in onCreateView.
            city = (String) SharedPreferencesUtils.getParam(Deeper.context,"current_city", "");
            // The trailing 0 and 40 are passed as given to the POI search.
            geocoderUtil.getPOISearchLatlonListener(Deeper.context, text, city, 0, 40);
            // Each keystroke registers a new listener, replacing the previous one, so results are
            // handled by the most recently set listener.
            geocoderUtil.setOnPoiSearchListenerResult(new GeocoderUtil.OnPoiSearchListenerResult() {
                @Override
                public void getPoiList(List<PoiDetailBean> poiList) {
                    // Old suggestions are dropped and the whole result list is copied in, then
                    // handed to the adapter before it redraws.
                    if (arrayList.size() > 0) {
                        arrayList.clear();
                    }
                    arrayList.addAll(poiList);
                    mainNavSearchAdapter.roloadList(arrayList);
                    mainNavSearchAdapter.notifyDataSetChanged();
                }
            });
        } else {
            ToastUtils.showStringToast(mContext, getString(R.string.has_network));
        }

        // Non-empty text shows suggestions; empty text shows history instead.
        if (s.length() > 0) {
            lv_hint.setVisibility(View.VISIBLE);
            lv_history.setVisibility(View.GONE);
        } else {
            lv_hint.setVisibility(View.GONE);
            lv_history.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            lv_history.setVisibility(View.GONE);
            lv_hint.setVisibility(View.VISIBLE);
        } else {
            // When the box is cleared, history is re-read sorted newest first; the placeholder row
            // is appended only if an adapter exists to show it.
            listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
            if (listHistory != null && listHistory.size() > 0) {
                if (mainSearchHistoryAdapter == null) {
                } else {
                    listHistory.add(new NavAddressEntity("假数据", "", ""));
                    mainSearchHistoryAdapter.roloadList(listHistory);
                }
            }
            lv_history.setVisibility(View.VISIBLE);
        }

    }

    /*
     * Description: 初始化历史记录
     */
    private void reloadHistoryData() {
        // The history adapter is created only when at least one address is stored, so with empty
        // history the list has no adapter and later reloads in afterTextChanged and onResume skip
        // it.
        listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
        if (listHistory != null && listHistory.size() > 0) {
            // Placeholder appended as the last row; the history click handler ignores that index.
            listHistory.add(new NavAddressEntity("假数据", "", ""));
            mainSearchHistoryAdapter = new MainSearchHistoryAdapter(mContext, listHistory, mHandler);
            lv_history.setAdapter(mainSearchHistoryAdapter);
        }
    }

    /**
     * 地址转坐标的回调,如果是搜索到目标地址,就打开地图跳转,如果是在地图上进行选点就做其他操作
     *
     * @param latLonPoint
     */
    @Override
    public void getLatLonPoint(LatLonPoint latLonPoint) {
        // Either a missing point or no pending entry counts as failure: the user sees a toast and
        // the dialog is hidden.
        if (latLonPoint == null || navAddressEntityBean == null) {
            if (navAddressEntityBean == null) {
                MyLog.e("navAddressEntityBean", "是空的");
            } else {
                MyLog.e("navAddressEntityBean", "不是是空的");
            }
            ToastUtils.showStringToast(mContext, "定位失败,请检测网络是否畅通或重新设置目的地");
            progressDialogHide();
            return;
        }
        mLatLonPoint = latLonPoint;
        // 不管成功与否都隐藏对话框
        progressDialogHide();
        // 搜索到目标地址,就打开地图跳转
        if (isHint) {
            // Geocoded coordinates overwrite the entry's stored latitude and longitude as strings,
            // e.g. 39.9 becomes "39.9".
            navAddressEntityBean.latitude = mLatLonPoint.getLatitude() + "";
            navAddressEntityBean.longitude = mLatLonPoint.getLongitude() + "";

            // 搜索到目标地址的情况下就把数据库保存起来
            if (isNav) {
                // When navigating, the entry is inserted or its time refreshed before
                // NavMapActivity opens with it and the trimmed text of the box as the end address.
                if (!NavAddressDao.isExistNavAddress(navAddressEntityBean.getAddress())) {
                    NavAddressDao.addNavAddress(navAddressEntityBean);
                } else {
                    navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
                    // 更新时间
                    NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                }
                Intent sacnIntent = new Intent(mContext, NavMapActivity.class);
                sacnIntent.putExtra("bean", navAddressEntityBean);
                sacnIntent.putExtra("end_address", autotv_search.getText().toString().trim());
                startActivity(sacnIntent);
            } else {
                // Without navigation the result only moves the shared search city and centre to
                // the geocoded point.
                changeSearchCity(navAddressEntityBean, new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()));
            }
        }
        // 在地图上进行定位
        else {
            // 在地图上进行定位的情况下,将导航的条件变换为点
            geocoderUtil.getAddressListener(latLonPoint);
            // 将对应的地址进行记录
            if (!NavAddressDao.isExistNavAddress(address)) {
                // A new entry is built from the typed address and the point and stored only if
                // that address is not saved yet.
                navAddressEntityBean = new NavAddressEntity();
                navAddressEntityBean.setAddress(address);
                navAddressEntityBean.setLatitude(mLatLonPoint.getLatitude() + "");
                navAddressEntityBean.setLongitude(mLatLonPoint.getLongitude() + "");
                NavAddressDao.addNavAddress(navAddressEntityBean);
            }

            // The camera moves to the point but keeps the map's current zoom.
            float fMapZoom = Local.G_MAP_MGR.aMap.getCameraPosition().zoom;
            Local.G_MAP_MGR.changeCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()),
                    fMapZoom), null);
        }

        // Cleared in every success path so each geocode result applies to at most one chosen
        // entry.
        navAddressEntityBean = null;
    }

    @Override
    public void getRegeocodeAddress(RegeocodeAddress regeocodeAddress, LatLonPoint latLonPoint) {
        // On a reverse-geocode result the main fragment's city name is refreshed; any exception
        // from that call is printed and swallowed.
        if (regeocodeAddress != null) {
            regeocodeAddress.getFormatAddress();
            try {
                Local.G_FRAG_MAIN.setIBCityName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void changeSearchCity(NavAddressEntity navAddressEntity, LatLng centerLatlng) {
        // The city code is looked up from the entry's city name; centre and selected city are
        // always updated, whether or not a code is found.
        String cityCode = CityListDao.getCityCode(navAddressEntity.getCity());
        user.setCenterLatLng(centerLatlng);
        user.setSelectedCity(navAddressEntity.getCity());
        // With a known code the search address and city code are saved; without one, the current
        // map zoom is saved with the search address instead.
        if (cityCode != null && cityCode.length() > 0) {
            user.setSearchAddress(navAddressEntity.getAddress());
            user.setSelectedCityCode(cityCode);
        } else {
            float fMapZoom = Local.G_MAP_MGR.aMap.getCameraPosition().zoom;
            user.setMapZoom(fMapZoom);
            user.setSearchAddress(navAddressEntity.getAddress());
        }
        // Refreshes the city name shown by the main fragment after the user object changed.
        Local.G_FRAG_MAIN.setIBCityName();
    }

    /**
     * Description: 初始化对话框
     */
    private void initDialog() {
        final View viewDialog = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_routeline, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The custom layout is set on the window after show(), so the dialog's own content,
        // created on show, does not replace it; the window is then sized to half the screen width.
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(viewDialog);
        dialog.getWindow()
                .setLayout(
                        getActivity().getResources().getDisplayMetrics().widthPixels / 2,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not cancelable, so the dialog closes only through its close button or
        // progressDialogHide.
        dialog.setCancelable(false);
        LinearLayout iv_closeDialog = (LinearLayout) viewDialog.findViewById(R.id.iv_close);
        iv_closeDialog.setOnClickListener(this);
    }

    /**
     * Description: 显示对话框
     */
    public void progressDialogShowing() {
        // Lazily builds the dialog on first use and reuses it afterwards.
        if (dialog != null) {
            dialog.show();
        } else {
            initDialog();
            dialog.show();
        }
    }

    /**
     * Description: 隐藏对话框
     */
    public void progressDialogHide() {
        // Dismisses only when showing, so calling it with no dialog or a hidden one is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on the main thread; both list adapters receive this Handler and the codes below select
     * what a message does.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE:
                    getFragmentManager().popBackStack();
                    break;
                // Puts the given address into the search box, which in turn triggers a new search
                // through onTextChanged.
                case 10: {
                    String address = (String) msg.obj;
                    autotv_search.setText(address);
                    break;
                }
                case 20: {
                    navAddressEntityBean = (NavAddressEntity) msg.obj;
                    // The message entity is replaced by its stored copy looked up by address,
                    // which gets a fresh update time before NavMapActivity opens with it.
                    navAddressEntityBean = NavAddressDao.getNavAddressEntity(navAddressEntityBean.getAddress());
                    NavAddressDao.updateNavAddressEntity(navAddressEntityBean);
                    Intent sacnIntent = new Intent(mContext, NavMapActivity.class);
                    sacnIntent.putExtra("bean", navAddressEntityBean);
                    sacnIntent.putExtra("end_address", navAddressEntityBean.getAddress());
                    startActivity(sacnIntent);
                }
                break;
                // Builds a window of up to nine suggestions around the tapped position and records
                // where that position falls inside the window.
                case 30: {
                    int position = (int) msg.obj;
                    if (NetWorkUtils.hasNetWork(mContext) && NetWorkUtils.isNetworkAvailable(mContext)) {
                        arrayList2 = new ArrayList<PoiDetailBean>();
                        int count = 0;
                        // Near the end: take the last nine rows; e.g. 20 rows, position 17: start
                        // 11, rows 11 to 19, selected 17 + 9 - 20 = 6; with 5 rows and position 3,
                        // start 0 and selected 3.
                        if (position > arrayList.size() - 10) {
                            if (arrayList.size() - 9 > 0) {
                                count = arrayList.size() - 9;
                            } else {
                                count = 0;
                            }
                            for (int i = count; i < arrayList.size(); i++) {
                                arrayList2.add((PoiDetailBean) arrayList.get(i));
                            }
                            if (arrayList.size() > 9) {
                                selectedPosition = position + 9 - arrayList.size();
                            } else {
                                selectedPosition = position;
                            }
                        } else if (position > 4) {
                            count = position - 4;
                            for (int i = count; i <= position + 4 && i < arrayList.size(); i++) {
                                arrayList2.add((PoiDetailBean) arrayList.get(i));
                            }
                            selectedPosition = 4;
                        } else {
                            // Near the start: the first nine rows, and the position is already the
                            // index inside them.
                            for (int i = 0; i < 9 && i < arrayList.size(); i++) {
                                arrayList2.add((PoiDetailBean) arrayList.get(i));
                            }
                            selectedPosition = position;
                        }

                        // The window goes as a parcelable list, so it must contain PoiDetailBean
                        // objects.
                        Intent intent = new Intent(getActivity(), NavListMarkActivity.class);
                        intent.putExtra("selectedPosition", selectedPosition);
                        intent.putParcelableArrayListExtra("listInfo", arrayList2);
                        startActivity(intent);

                    } else {
                        ToastUtils.showStringToast(getActivity(), getString(R.string.has_network));
                        return;
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none run against a destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
        // A search address left on the user makes the map show its search view on return.
        if (user.getSearchAddress() != null) {
            Local.G_MAP_MGR.showSearchView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is re-read on every resume so entries saved meanwhile appear; the placeholder
        // row is appended again before reloading the adapter.
        listHistory = NavAddressDao.getNavAddressEntityListSortDesc();
        if (listHistory != null && mainSearchHistoryAdapter != null) {
            listHistory.add(new NavAddressEntity("假数据", "", ""));
            mainSearchHistoryAdapter.roloadList(listHistory);
        }
    }

    /**
     * Copies coordinates, address, city and city code from the suggestion and stamps create and
     * update times with the same current time.
     */
    private NavAddressEntity castPoiDetailBean2NavAddressEntity(PoiDetailBean tipBean) {
        NavAddressEntity navAddressEntity = new NavAddressEntity();
        navAddressEntity.latitude = tipBean.getLatitude();
        navAddressEntity.longitude = tipBean.getLongitude();
        navAddressEntity.address = tipBean.getAddress();
        long nowLong = System.currentTimeMillis();
        navAddressEntity.createDate = nowLong;
        navAddressEntity.updateDate = nowLong;
        String currentCity = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
        String currentCityId = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
        navAddressEntity.city = tipBean.city;
        navAddressEntity.cityCode = tipBean.cityCode;
        return navAddressEntity;
    }

}
