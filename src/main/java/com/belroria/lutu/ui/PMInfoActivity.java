/*
 * Shows a detail screen for a list of ItemPm entries passed in the launching Intent under "list":
 * a map with one marker per item, a paged grid of covers below it, and a top area that shows the
 * selected item as an image or a video. Items are split into pages of six, and only the current
 * page's markers are visible, numbered from 1, with the camera fitted to them. Selecting a page or
 * a grid cell leads to gridItemClickSetData, which recolours markers and refreshes the speed,
 * direction, description and media. The fields selectPM and iv_oldImg hold the current selection
 * across these paths. Orientation changes switch between a full-screen media layout and the
 * portrait layout, and the share dialog can send back a request for a combined screenshot.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.adapter.PhotoWallAdapter;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemPm;
import com.belroria.lutu.utils.DensityUtil;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.utils.ScreenShotUtil;
import com.belroria.lutu.view.CustomVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.altalin.utils.UIHelper;
import org.altalin.widget.TextViewDesc;

/**
 * Serves as the click listener for every grid page and for the header buttons, so onItemClick and
 * onClick both run on the activity and share its selection state.
 */
public class PMInfoActivity extends FragmentActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener {
    private String TAG = "PMInfoActivity";

    private LinearLayout layout_body;
    private ImageView iv_back, iv_change, iv_share;
    private RelativeLayout rl_title;
    private MapView mapView;
    private TextView tv_direction, tv_speed;
    private TextViewDesc tv_desc;

    private ViewPager viewPager;

    private PicFragmentPagerAdapter picFragmentPagerAdapter;

    private AMap aMap;
    private List<ItemPm> itemPms;
    private CustomVideoView customVideoView;

    /**
     * Index of the current pager page; the first item on it is viewPagerPosition * page_num_set.
     */
    private int viewPagerPosition;
    /**
     * Total number of pager pages, returned by the adapter's getCount.
     */
    private int viewPagerCountNum;
    /**
     * Number of items on the last page, from 1 to page_num_set, set in onCreate.
     */
    private int pageNum;

    /**
     * The marker code in onPageSelected, initMapView and changeMarker uses the literal 6, so this
     * value and those literals must stay equal.
     */
    private int page_num_set = 6;// 底部每页显示的封面图片个数

    private ItemPm selectPM;
    /**
     * Highlight overlay of the currently selected grid cell; it is hidden again when another cell
     * is chosen, and it stays null until finishUpdate or a click sets it.
     */
    private ImageView iv_oldImg;// 点击位置

    /**
     * Holds the first item index of the previous page, not a page index, so onPageSelected can
     * compare it directly with num.
     */
    private int last_viewPagerPosition;// 上次在viewpager移动位置

    private Context context;

    private LatLngBounds.Builder builder;// 计算的矩形地图边界

    private DisplayImageOptions options;

    private RelativeLayout rl_top, rl_center, rl_img_top;

    private ImageView iv_img_top, iv_img_back;

    /**
     * Whether the landscape overlay rl_img_top is showing; taps on the top image flip it.
     */
    private boolean isShowTop = true;
    /**
     * Tapping the top image toggles the overlay only while this is false.
     */
    private boolean isPortrait = true;

    private String img_url;
    private String video_url;

    /**
     * Becomes true once the map reports that it has loaded; moveMap uses it to choose between
     * moving the camera now and waiting for the load.
     */
    boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wall);

        context = this;

        // MapView needs every lifecycle callback forwarded to it: onCreate here, and onResume,
        // onPause, onSaveInstanceState and onDestroy further down.
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // Views and listeners are set up before the list is read; if the list is absent or empty,
        // no adapter, markers or item data are set.
        initMap();
        initLayout();

        itemPms = this.getIntent().getParcelableArrayListExtra("list");

        if (itemPms != null && itemPms.size() > 0) {
            // Splits the items into pages of page_num_set. With 14 items, pageSize is 2 and the
            // remainder is 2, giving 3 pages with 2 items on the last. With 12 items the remainder
            // is 0, giving 2 pages, and pageNum becomes 6.
            int pageSize = itemPms.size() / page_num_set;
            pageNum = itemPms.size() % page_num_set;
            viewPagerCountNum = pageSize;
            if (pageNum != 0) {
                viewPagerCountNum = pageSize + 1;
            } else {
                pageNum = page_num_set;
            }
            // The pager is filled first. initMapView then runs before initData, so the first item
            // already has its marker when initData raises it to the top.
            picFragmentPagerAdapter = new PicFragmentPagerAdapter(this,
                    pageNum, itemPms);
            viewPager.setAdapter(picFragmentPagerAdapter);
            initMapView();
            initData();
        }
    }

    /**
     * With scrolling, tilting and zooming all off, the camera moves only through moveMap.
     */
    private void initMap() {
        if (mapView != null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setScrollGesturesEnabled(false);// 禁止手势滑动
            uiSettings.setTiltGesturesEnabled(false);// 禁止倾斜手势
            uiSettings.setZoomControlsEnabled(false);// 禁止缩放按钮
            uiSettings.setZoomGesturesEnabled(false);// 禁止多指缩放
        }
    }

    /**
     * Builds the image options, looks up the views and wires the listeners; those listeners read
     * itemPms and the adapter only when fired, after onCreate has set them.
     */
    public void initLayout() {
        // 初始化图片加载配置
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_error)
                .resetViewBeforeLoading(false).cacheInMemory(false)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        customVideoView = (CustomVideoView) findViewById(R.id.video);
        layout_body = (LinearLayout) findViewById(R.id.layout_body);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_center = (RelativeLayout) findViewById(R.id.rl_center);
        iv_img_top = (ImageView) findViewById(R.id.iv_img_top);

        viewPager = (ViewPager) findViewById(R.id.pagerFooter);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_change = (ImageView) findViewById(R.id.iv_change);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_desc = (TextViewDesc) findViewById(R.id.tv_desc);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        rl_img_top = (RelativeLayout) findViewById(R.id.rl_img_top);
        iv_img_back = (ImageView) findViewById(R.id.iv_img_back);

        // Measures layout_body with unconstrained specs so it has a measured size before the first
        // layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layout_body.measure(w, h);
        iv_change.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Lets the video view deliver its clicks to this activity's onClick.
        customVideoView.setBackListener(this);
        iv_share.setOnClickListener(this);
        iv_img_top.setOnClickListener(this);
        iv_img_back.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {// viewpager选中页面
                viewPagerPosition = position;
                // num is the index of the first item on the new page; for page 2 it is 12.
                int num = viewPagerPosition * page_num_set + 0;

                // Coming back from a later page, the old page started at num + 6; otherwise it
                // started at num - 6. Moving from page 1 to page 2 gives last 6 and num 12, so
                // changeMarker(6, 12) hides items 6 to 11 and shows items 12 to 17.
                if (last_viewPagerPosition > num) {
                    changeMarker(num + 6, num);// 更改地图上的Marker位置
                } else {
                    changeMarker(num - 6, num);
                }
                last_viewPagerPosition = num;

                // Makes the new page's first item the selection, updating the markers and the
                // media.
                gridItemClickSetData(num);// gridview选中处理

                // 选中第一个图片
                PicViewPagerFragment tf = (PicViewPagerFragment) picFragmentPagerAdapter
                        .instantiateItem(viewPager, viewPagerPosition);
                // instantiateItem returns the fragment the adapter already holds for this
                // position; its GridView stays null until onCreateView has run, and then no cell
                // is highlighted here.
                GridView gridView = tf.getGridView();
                if (gridView != null) {
                    // Highlights the first cell to match the item chosen above, and hides the cell
                    // that was highlighted before.
                    ImageView iv_selectBg = (ImageView) gridView.getChildAt(0)
                            .findViewById(R.id.iv_selectBg);
                    iv_selectBg.setVisibility(View.VISIBLE);
                    if (iv_oldImg != null) {
                        iv_oldImg.setVisibility(View.GONE);
                    }
                    iv_oldImg = iv_selectBg;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fills the info panel and media area from the first item. An nRT of 1 shows a still image in
     * layout_img; any other value loads the cover and the video path into the video view.
     */
    private void initData() {
        selectPM = itemPms.get(0);
        tv_speed.setText(Local.getMaxSpeed(Double.valueOf(selectPM.is), Double.valueOf(selectPM.as), selectPM.nRT));
        tv_direction.setText(Local.getDirectionByBearing(selectPM.fBearing).intValue());
        tv_desc.setTextEx(Local.getDesc(
                selectPM.t,
                selectPM.gps,
                Deeper.getInstance().mUser.getLocatedCityGPS()));
        // The marker is set by initMapView, which runs before this method.
        if (selectPM.marker != null) {
            selectPM.marker.setToTop();
        }

        if (selectPM.nRT == 1) {
            findViewById(R.id.layout_img).setVisibility(View.VISIBLE);
            if (customVideoView.isPlaying()) {
                customVideoView.stop();
            }
            ImageLoader.getInstance().displayImage(selectPM.u, iv_img_top,
                    options,null);// 加载图片
        } else {
            findViewById(R.id.layout_img).setVisibility(View.GONE);
            findViewById(R.id.layout_none).setVisibility(View.GONE);
            img_url = selectPM.strImgUrl;
            video_url = selectPM.u;
            customVideoView.setVideoImage(img_url, ImageLoader.getInstance(),
                    options);
            customVideoView.setVideoPath(video_url);
        }
    }

    // 初始化地图
    private void initMapView() {
        // Clears earlier markers, then adds one per item. Only the first six get a number and a
        // bounds entry and stay visible, and the first is drawn blue as the selection. Each marker
        // keeps its item as its object and each item keeps its marker, and changeMarker and
        // gridItemClickSetData rely on that.
        aMap.clear();
        builder = new LatLngBounds.Builder();// 计算的矩形地图边界
        for (int i = 0; i < itemPms.size(); i++) {
            ItemPm item = itemPms.get(i);

            View vw = LayoutInflater.from(context).inflate(
                    R.layout.view_mk_red, null);

            if (i == 0) {// 把第一个设置为选中的Marker
                vw = LayoutInflater.from(context).inflate(R.layout.view_mk_blue,
                        null);
            }

            if (i < 6) {// 设置6个视频位置
                // nPos is the 1-based label on the current page; changeMarker sets it again on
                // each page change.
                item.nPos = i + 1;
                ((TextView) vw.findViewById(R.id.tv_num))
                        .setText((i + 1) + "");
                builder.include(item.gps);// 界面加入显示点
            }
            if (vw != null) {// -设置个性化Maker
                MarkerOptions opt = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(vw))
                        .anchor(0.5f, 1)// 设置下边中心对准坐标位置
                        .position(item.gps).draggable(false);

                Marker marker = aMap.addMarker(opt);// 添加个性化Marker对象
                marker.setObject(item);
                if (i == 0) {
                    marker.setToTop();
                }
                // Items from index 6 onward start hidden; changeMarker shows them when their page
                // is selected.
                if (i > 5) {
                    marker.setVisible(false);
                }
                item.marker = marker;
            }
        }
        // Tapping anywhere on the map closes this screen.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                PMInfoActivity.this.finish();
            }
        });
        moveMap();
    }

    /**
     * Fits the camera to the current builder bounds with a padding of 100. Before the first load,
     * the move waits for the load callback, which reads the builder field when it fires, so a page
     * change made before loading still uses that page's bounds.
     */
    private void moveMap() {
        if (!isLoad) {
            // 当地图加载完成时，调整地图显示的缩放级别，保证显示所有的marker点。
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    isLoad = true;
                    // 按照矩形区域改变地图状态
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                            builder.build(), 100));
                }
            });
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    builder.build(), 100));
        }
    }

    /**
     * 当翻页时执行此方法，更改地图上的Marker位置
     *
     * @param beginNum
     * @param num
     */
    private void changeMarker(int beginNum, int num) {
        // Hides the markers of the page being left, skipping indexes past the end of the list.
        for (int i = beginNum; i < beginNum + 6; i++) {
            if (i < itemPms.size()) {
                ItemPm itemPm = itemPms.get(i);
                itemPm.marker.setVisible(false);
            }
        }

        // Fresh bounds are built from the new page's items only, so the camera fits just those
        // markers.
        builder = new LatLngBounds.Builder();// 计算的矩形地图边界
        int j = 0;
        for (int i = num; i < num + 6; i++) {
            if (i < itemPms.size()) {
                ItemPm itemPm = itemPms.get(i);
                j++;
                itemPm.nPos = j;
                // The label i - viewPagerPosition * page_num_set + 1 equals j, because num is the
                // page start; on page 2, item 13 is labelled 2.
                View vw1 = LayoutInflater.from(context).inflate(
                        R.layout.view_mk_red, null);
                ((TextView) vw1.findViewById(R.id.tv_num)).setText((i
                        - viewPagerPosition * page_num_set + 1)
                        + "");
                // Every marker shown here is reset to red; gridItemClickSetData then turns the
                // selected one blue.
                itemPm.marker
                        .setIcon(BitmapDescriptorFactory.fromView(vw1));
                itemPm.marker.setVisible(true);
                builder.include(itemPm.gps);// 界面加入显示点
            }
        }
        moveMap();
    }

    // 条目点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Converts a cell position on the current page into a list index, so cell 3 on page 1 is
        // item 9. Cells past the end of the list are ignored.
        int num = viewPagerPosition * page_num_set + position;
        if (num < itemPms.size()) {
            ImageView iv_selectBg = (ImageView) view
                    .findViewById(R.id.iv_selectBg);
            if (iv_oldImg == null || iv_oldImg != iv_selectBg) {// 当前点击不为上次点击
                iv_selectBg.setVisibility(View.VISIBLE);
                if (iv_oldImg != null) {// 试图隐藏上次点击
                    iv_oldImg.setVisibility(View.GONE);
                }
                iv_oldImg = iv_selectBg;
                // Clicking the cell that is already highlighted does nothing, so the current media
                // is not reloaded.
                gridItemClickSetData(num);// gridview选中处理
            }
        }
    }

    /**
     * gridview选中处理
     *
     * @param pos
     */
    private void gridItemClickSetData(int pos) {
        // 还原默认Marker状态
        if (selectPM != null) {
            // The previous selection goes back to a red icon with its page label before the new
            // one is chosen; on the first call, selectPM is the item set by initData.
            View red_view = LayoutInflater.from(this).inflate(
                    R.layout.view_mk_red, null);
            ((TextView) red_view.findViewById(R.id.tv_num))
                    .setText(selectPM.nPos + "");
            selectPM.marker
                    .setIcon(BitmapDescriptorFactory.fromView(red_view));
        }
        // pos must be a valid index into itemPms; callers pass either a page start or a cell index
        // already checked against the list size.
        selectPM = itemPms.get(pos);

        // 更改marker状态为选中
        View vw = LayoutInflater.from(context).inflate(R.layout.view_mk_blue,
                null);
        ((TextView) vw.findViewById(R.id.tv_num)).setText(selectPM.nPos + "");
        selectPM.marker.setIcon(BitmapDescriptorFactory.fromView(vw));
        // Raising the marker draws it above any markers that overlap it.
        selectPM.marker.setToTop();

        // 更新视频信息
        tv_speed.setText(Local.getMaxSpeed(Double.valueOf(selectPM.is), Double.valueOf(selectPM.as), selectPM.nRT));
        tv_direction.setText(Local.getDirectionByBearing(selectPM.fBearing).intValue());
        tv_desc.setTextEx(Local.getDesc(
                selectPM.t,
                selectPM.gps,
                Deeper.getInstance().mUser.getLocatedCityGPS()));
        // A playing video is stopped before either branch, so it does not keep playing behind an
        // image item.
        if (customVideoView.isPlaying()) {
            customVideoView.stop();
        }
        if (selectPM.nRT == 1) {
            findViewById(R.id.layout_img).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(selectPM.u, iv_img_top,
                    options,null);// 加载图片
        } else {
            findViewById(R.id.layout_img).setVisibility(View.GONE);
            findViewById(R.id.layout_none).setVisibility(View.GONE);
            img_url = selectPM.strImgUrl;
            video_url = selectPM.u;
            customVideoView.setVideoImage(img_url, ImageLoader.getInstance(),
                    options);
            customVideoView.setVideoPath(video_url);
        }
    }

    /**
     * Fragment实例化，用于装入gridview
     */
    @SuppressLint("ValidFragment")
    public static class PicViewPagerFragment extends Fragment {
        private int curPageNum = 0;
        private GridView gridView;
        private List<ItemPm> itemDetailPicList;

        /**
         * The page number and items are passed in through arguments.
         */
        public PicViewPagerFragment newInstance(int num,
                                                List<ItemPm> itemDetailPicList) {
            // Although it is called on an instance, it returns a separate new fragment. The page
            // number and a copy of the page's items go into the arguments, which the framework
            // keeps when it recreates the fragment.
            PicViewPagerFragment fragment = new PicViewPagerFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            args.putParcelableArrayList("list", new ArrayList<ItemPm>(itemDetailPicList));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Reads back what newInstance stored. The host must be a PMInfoActivity, because its
            // page_num_set and its click handling are used.
            curPageNum = getArguments().getInt("num");
            itemDetailPicList = getArguments().getParcelableArrayList("list");
            PMInfoActivity activity = (PMInfoActivity) getActivity();
            View v = inflater.inflate(R.layout.item_viewpager, container, false);
            gridView = (GridView) v.findViewById(R.id.gridview);
            gridView.setAdapter(new PhotoWallAdapter(activity,
                    itemDetailPicList, activity.page_num_set));

            // Cell clicks reach the activity's onItemClick with a position counted within this
            // page.
            gridView.setOnItemClickListener(activity);
            gridView.setSelection(0);
            return v;
        }

        public GridView getGridView() {
            return gridView;
        }
    }

    /**
     * An inner class, not a static one, because getCount and getItem read the activity's
     * viewPagerCountNum and page_num_set; its own pageNum is the item count of the last page.
     */
    public class PicFragmentPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager mFragmentManager;
        private FragmentActivity mContext;
        private List<ItemPm> itemDetailPicList;
        private int pageNum;

        public PicFragmentPagerAdapter(FragmentActivity activity, int pageNum,
                                       List<ItemPm> itemDetailPicList) {
            super(activity.getSupportFragmentManager());
            mFragmentManager = activity.getSupportFragmentManager();
            this.mContext = activity;
            this.pageNum = pageNum;
            this.itemDetailPicList = itemDetailPicList;
        }

        @Override
        public int getCount() {
            return viewPagerCountNum;
        }

        @Override
        public Fragment getItem(int i) {
            // Copies the slice for page i. A full page covers i*6 up to i*6+6, and the last page
            // holds only pageNum items; with 14 items, page 2 gets indexes 12 and 13.
            List<ItemPm> itemDetailPics = new ArrayList<ItemPm>();
            int m = page_num_set * i + page_num_set;
            if (i == viewPagerCountNum - 1) {
                m = page_num_set * i + pageNum;
            }
            for (int j = i * page_num_set; j < m; j++) {
                itemDetailPics.add(itemDetailPicList.get(j));
            }
            return new PicViewPagerFragment().newInstance(i, itemDetailPics);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // After the base class removes the fragment, each cell image is reset to the default
            // picture and the cells are removed from the grid.
            PicViewPagerFragment f = (PicViewPagerFragment) object;
            GridView gv = f.getGridView();
            if (gv != null) {
                int count = gv.getChildCount();
                for (int i = 0; i < count; i++) {
                    ((ImageView) gv.getChildAt(i).findViewById(R.id.iv_bg))
                            .setImageResource(R.drawable.ic_picbg_default);
                }
                gv.removeViews(0, count);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

            // After each pager update, if no cell is highlighted yet, highlights the first cell of
            // page 0. While that grid has no children nothing is set, so later updates try again.
            if (iv_oldImg == null) {
                PicViewPagerFragment tf = (PicViewPagerFragment) picFragmentPagerAdapter.instantiateItem(viewPager, 0);
                GridView gridView = tf.getGridView();
                if (gridView != null) {
                    View v = gridView.getChildAt(0);
                    if (v != null) {
                        ImageView iv_selectBg = (ImageView) v.findViewById(R.id.iv_selectBg);
                        iv_selectBg.setVisibility(View.VISIBLE);
                        if (iv_oldImg != null) {
                            iv_oldImg.setVisibility(View.GONE);
                        }
                        iv_oldImg = iv_selectBg;
                    }
                }
            }

        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_video_back:
                // The value 1 is the portrait value among the requested-orientation constants.
                setRequestedOrientation(1);
                break;
            case R.id.iv_share:
                // Sharing needs a non-empty jsPost on the selection; image items (nRT 1) send it
                // as "ids" and all others as "id".
                if (selectPM.jsPost == null || selectPM.jsPost.equals("")) {
                    UIHelper.Toast(context, "未找到可分享的视频或图片！");
                    break;
                }
                // Users who are not logged in are sent to the login screen instead; the share
                // dialog's result comes back through onActivityResult.
                if (Deeper.getInstance().mUser.isLogin()) {
                    Intent intent = new Intent(context,
                            ActivityDialogShare.class);
                    intent.putExtra("type", selectPM.nRT);
                    if (selectPM.nRT == 1) {
                        intent.putExtra("ids", selectPM.jsPost);
                    } else {
                        intent.putExtra("id", selectPM.jsPost);
                    }
                    intent.putExtra("rs", selectPM.rs);
                    intent.putExtra("time", selectPM.t);
                    intent.putExtra("img_url", selectPM.strImgUrl);
                    startActivityForResult(intent, 1000);
                } else {
                    startActivity(new Intent(this, ActivityLogin.class));
                }
                break;
            case R.id.iv_img_top:
                // Toggles the overlay only in landscape: it either slides out and is hidden when
                // the animation ends, or is shown and slides in.
                if (!isPortrait) {
                    if (isShowTop) {
                        Animation anim = AnimationUtils.loadAnimation(this,
                                R.anim.push_top_out);
                        rl_img_top.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rl_img_top.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        rl_img_top.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(this,
                                R.anim.push_top_in);
                        rl_img_top.startAnimation(anim);
                    }
                    isShowTop = isShowTop ? false : true;
                }
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_change:
                // iv_change requests landscape and iv_img_back requests portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.iv_img_back:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        // G_MODE is set to 2005 when this screen starts and to 2002 when it pauses.
        Local.G_MODE = 2005;
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is released along with the activity, and REFRESH is left true.
        mapView.onDestroy();
        if (!Local.REFRESH) {
            Local.REFRESH = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        Local.G_MODE = 2002;
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Picks the layout from the current orientation in the resources, then lets the video view
        // resize itself for the new configuration.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 重新设置屏幕尺寸
            landscapeView();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 重新设置屏幕尺寸
            portraitView();
        }

        // 修改播放器尺寸
        customVideoView.onConfigurationChangedVideo(newConfig);
    }

    /**
     * 重新设置屏幕尺寸
     */
    private void landscapeView() {
        // Hides the map, pager, title and centre panel, stretches rl_top to fill the screen, and
        // shows the overlay.
        isPortrait = false;

        rl_center.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        rl_title.setVisibility(View.GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rl_top.setLayoutParams(params);
        rl_img_top.setVisibility(View.VISIBLE);
        isShowTop = true;
    }

    private void portraitView() {
        isPortrait = true;
        rl_center.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        rl_title.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sets rl_top back to a fixed height of 200 dp, converted to pixels, and hides the
        // overlay.
        params.height = DensityUtil.dip2px(context, 200);
        rl_top.setLayoutParams(params);
        rl_img_top.setVisibility(View.GONE);
        isShowTop = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles any result that carries the action "screenshot", whatever its request code.
        if (data != null) {
            String action = data.getStringExtra("action");
            if (action != null && action.equals("screenshot")) {
                // height is the sum of the measured heights of the top, centre and pager views,
                // and it is passed to combineBitmap together with the map image.
                final int height = rl_top.getMeasuredHeight()
                        + rl_center.getMeasuredHeight()
                        + viewPager.getMeasuredHeight();
                // The screen is captured now, while the map image arrives later in the callback.
                // The callback joins the two, saves the result as a file in the external cache
                // directory, shows a dialog and recycles the bitmap.
                final Bitmap rootView_bitmap = ScreenShotUtil
                        .takeScreenShot(this);
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        Bitmap bmp = ScreenShotUtil.combineBitmap(rootView_bitmap,
                                bitmap, height);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50,
                                byteArrayOutputStream);
                        ScreenShotUtil.saveBitmap(
                                bmp,
                                new File(getExternalCacheDir() + "/"
                                        + getString(R.string.screenshot_pic_name)));
                        Dialog dialog = DialogUtil.screenShotDialog(context);
                        dialog.show();
                        bmp.recycle();
                    }
                });
            }
        }
    }
}
