/*
 * Shows a list of road photos and videos as paged thumbnail grids under a media viewer and an AMap
 * map, keeping the map markers, the selected item and the detail panel in step. A subclass fills
 * itemPms, calls onCreateView after onCreate, then calls setDataIntoView, which splits the list
 * into pages of page_num_set items, builds the pager adapter and places one numbered marker per
 * item. Paging or tapping a thumbnail recolors markers (gray for other pages, red for the current
 * page, blue for the selected item) and loads the chosen photo or video. Rotation switches between
 * a full-screen media layout and the normal layout. A share result can trigger a combined screen
 * and map capture.
 */
package com.belroria.lutu.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.BaseActivity;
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
 * Acts as the click listener for its own buttons and as the item-click listener for every page's
 * grid, so all selection state lives here rather than in the fragments.
 */
public class BaseSubscribeInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private String TAG = "BaseSubscribeInfoActivity";
    private TextViewDesc tv_desc;
    private TextView tv_speed;
    private TextView tv_direction;

    private TextView tv_map_top_title;

    public MapView mapView;
    private RelativeLayout rl_center;
    private ViewPager viewPager;
    /**
     * Index of the page now shown in the pager; multiplied by page_num_set it gives the list index
     * of that page's first item.
     */
    private int viewPagerPosition;

    /**
     * Number of pager pages, returned by the adapter's getCount.
     */
    private int viewPagerCountNum;
    /**
     * Despite the name, holds the list index of the first item on the previously shown page, not a
     * page index; onPageSelected compares it with the new page's first index to tell which way the
     * user paged.
     */
    private int last_viewPagerPosition;

    /**
     * Item count on the last page, from 1 to page_num_set once setDataIntoView has run; the
     * adapter uses it to cut the final slice.
     */
    private int pageNum;

    public ImageView iv_look;
    /**
     * The one selection highlight now visible in a grid; null means nothing is highlighted yet,
     * which finishUpdate takes as the cue to highlight the first cell of page 0.
     */
    private ImageView iv_oldImg;
    private ImageView iv_share;
    private RelativeLayout rl_title;

    private RelativeLayout rl_top;
    private RelativeLayout rl_img_top;
    private ImageView iv_img_back, iv_back;
    private RelativeLayout rl_map_top;
    private ImageView iv_map_back;

    public AMap aMap;

    //默认Item页面为3个
    public int page_num_set = 3;

    /**
     * Item whose media and details are shown; its marker carries the blue icon.
     */
    private ItemPm selectPM;

    private PicFragmentPagerAdapter picFragmentPagerAdapter;

    public List<ItemPm> itemPms;

    public Activity mContext;

    private DisplayImageOptions options;
    //视频播放
    private CustomVideoView customVideoView;
    private ImageView iv_img_top, iv_change;

    /**
     * Whether the landscape overlay title bar is visible; taps on the media area toggle it.
     */
    private boolean isShowTop = true;
    private boolean isPortrait = true;

    private String img_url, video_url;

    /**
     * Pager height in pixels, applied by onCreateView only when positive, so a subclass sets it
     * before calling onCreateView.
     */
    public int mViewpagerHeight;

    public LatLngBounds bounds; //包含所有点的范围
    public LatLngBounds littleBounds; //包含当前大图点的范围

    //鹰眼模式  ,true为鹰眼模式，false为正常模式
    public boolean isOverview = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_subscribe_road);
        mContext = this;
        // Failed loads show an error drawable, images are cached on disk but not in memory, and
        // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.image_error)
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Binds views from the layout set in onCreate and wires the listeners, so a subclass calls it
     * after onCreate. It passes the saved state to the MapView, whose onCreate must run before the
     * map is used.
     */
    protected void onCreateView(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        initMapUiSetting();
        customVideoView = (CustomVideoView) findViewById(R.id.video);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_center = (RelativeLayout) findViewById(R.id.rl_center);
        iv_img_top = (ImageView) findViewById(R.id.iv_img_top);
        rl_map_top = (RelativeLayout) findViewById(R.id.rl_map_top);
        viewPager = (ViewPager) findViewById(R.id.pagerFooter);
        iv_change = (ImageView) findViewById(R.id.iv_change);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_direction = (TextView) findViewById(R.id.tv_direction);
        tv_map_top_title = (TextView) findViewById(R.id.tv_map_top_title);
        tv_desc = (TextViewDesc) findViewById(R.id.tv_desc);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        rl_img_top = (RelativeLayout) findViewById(R.id.rl_img_top);
        iv_img_back = (ImageView) findViewById(R.id.iv_img_back);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_map_back = (ImageView) findViewById(R.id.iv_map_back);

        if (mViewpagerHeight > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.height = mViewpagerHeight;
            viewPager.setLayoutParams(params);
        }

        iv_change.setOnClickListener(this);
        iv_map_back.setOnClickListener(this);
        customVideoView.setBackListener(this);
        iv_share.setOnClickListener(this);
        iv_img_top.setOnClickListener(this);
        iv_img_back.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPagerPosition = position;
                // num is the list index of the new page's first item; page 2 at 3 per page gives
                // 6.
                int num = viewPagerPosition * page_num_set + 0;
                // Moving back means the previous page starts page_num_set after num, and moving
                // forward means it starts page_num_set before num; that page is grayed and the new
                // one turned red. From page 1 to 2 last is 3, below 6, so changeMarker(3, 6) runs;
                // going back from 2 to 1 gives changeMarker(6, 3). Only the page one step away is
                // grayed this way.
                if (last_viewPagerPosition > num) {
                    changeMarker(num + page_num_set, num);
                } else {
                    changeMarker(num - page_num_set, num);
                }
                last_viewPagerPosition = num;

                // Selecting a page also selects its first item, which moves the blue marker and
                // refreshes the detail panel.
                gridItemClickSetData(num);

                // instantiateItem returns the fragment the adapter already holds for this
                // position, which gives access to its grid; the grid is null until that fragment's
                // view exists.
                PicViewPagerFragment tf = (PicViewPagerFragment) picFragmentPagerAdapter.instantiateItem(viewPager, viewPagerPosition);
                GridView gridView = tf.getGridView();
                if (gridView != null) {
                    // Highlights the first cell to match the item selected above, then hides the
                    // previous highlight.
                    View v = gridView.getChildAt(0);
                    ImageView iv_selectBg = (ImageView) v.findViewById(R.id.iv_selectBg);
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
     * Enables panning and pinch zoom and turns off tilt, rotation and the on-screen zoom buttons;
     * aMap stays null if mapView is not bound.
     */
    protected void initMapUiSetting() {
        if (mapView != null) {
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            // 如果希望手势的响应有效
            uiSettings.setScrollGesturesEnabled(true);
            // 如果希望俯仰角的手势响应有效
            uiSettings.setTiltGesturesEnabled(false);
            // 如果不希望显示控件
            uiSettings.setZoomControlsEnabled(false);
            //手势缩放
            uiSettings.setZoomGesturesEnabled(true);
            //旋转手势
            uiSettings.setRotateGesturesEnabled(false);
        }
    }


    ////////////////////数据展示操作///////////////////////
    //设置数据
    public void setDataIntoView() {
        // Does nothing for a null or empty list.
        if (itemPms != null && itemPms.size() > 0) {
            // With the highlight cleared, the adapter's finishUpdate highlights the first cell of
            // page 0 and moves the camera once the new grid exists.
            iv_oldImg = null;
            // Pages hold page_num_set items, and pageNum ends as the size of the last page: 7
            // items at 3 per page give 2 full pages plus 1, so 3 pages with pageNum 1; 6 items
            // give 2 pages with pageNum 3.
            int pageSize = itemPms.size() / page_num_set;
            pageNum = itemPms.size() % page_num_set;
            viewPagerCountNum = pageSize;
            if (pageNum != 0) {
                viewPagerCountNum = pageSize + 1;
            } else {
                pageNum = page_num_set;
            }
            viewPagerPosition = 0;
            last_viewPagerPosition = 0;
            picFragmentPagerAdapter = new PicFragmentPagerAdapter(this, pageNum, itemPms);
            viewPager.setAdapter(picFragmentPagerAdapter);
            // The detail panel is filled before initDataMapView creates markers, so on a first
            // load its raise-marker step has no marker to act on.
            initDataView();
            initDataMapView();
        }
    }

    /**
     * Puts the screen in its no-data state: a toast, the map title text, and the photo panel,
     * pager and optional look button hidden.
     */
    public void noneData() {
        UIHelper.Toast(mContext, "暂无数据！");
        tv_map_top_title.setText("暂无数据！");
        rl_center.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        if (iv_look != null) {
            iv_look.setVisibility(View.GONE);
        }
    }

    //清除数据
    public void clearMarkerData() {
        // Removes each item's marker from the map; the items keep their marker fields.
        if (itemPms != null) {
            for (ItemPm itemPm : itemPms) {
                if (itemPm.marker != null) {
                    itemPm.marker.destroy();
                }
            }
        }
    }

    /**
     * Adds one numbered marker per item, anchored at the bottom centre so the pin tip sits on the
     * coordinate: blue for the first item, red for the rest of the first page, gray beyond it. The
     * bounds builder always includes first-page points but includes later points only while bounds
     * is unset. So the first call makes bounds cover every point, and any later call only replaces
     * littleBounds with the first page's extent.
     */
    protected void initDataMapView() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < itemPms.size(); i++) {
            ItemPm item = itemPms.get(i);
            View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mk_red, null);
            if (i == 0) {
                vw = LayoutInflater.from(mContext).inflate(R.layout.view_mk_blue, null);
            }
            if (i > page_num_set - 1) {
                vw = LayoutInflater.from(mContext).inflate(R.layout.view_mk_gray, null);
                if (bounds == null) {//只需要设置一次
                    builder.include(item.gps);//把坐标作为移动的判断
                }
            } else {
                builder.include(item.gps);//把坐标作为移动的判断
            }
            // nPos is the 1-based number drawn on the marker; gridItemClickSetData also uses it to
            // test whether the selected item is on the current page.
            item.nPos = i + 1;
            TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
            tv_num.setText("" + (i + 1));

            if (vw != null) {
                MarkerOptions opt = new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromView(vw))
                        .anchor(0.5f, 1)
                        .position(item.gps)
                        .draggable(false);
                Marker marker = aMap.addMarker(opt);
                marker.setObject(item);
                // Keeps the blue first marker above any overlapping red or gray ones.
                if (i == 0) {
                    marker.setToTop();
                }
                item.marker = marker;
            }
        }
        if (bounds == null) {
            bounds = builder.build();
        } else {
            littleBounds = builder.build();
        }


    }


    /**
     * Shows the data panels, selects the first item and fills in its speed, direction and
     * description. nRT equal to 1 means a photo, loaded into the top image; any other value means
     * a video, whose cover image and path go to the video view.
     */
    private void initDataView() {
        rl_top.setVisibility(View.VISIBLE);
        rl_center.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        if (rl_map_top != null) {
            rl_map_top.setVisibility(View.GONE);
        }
        if (iv_look != null) {
            iv_look.setVisibility(View.VISIBLE);
        }
        //初始选中第一张照片
        selectPM = itemPms.get(0);

        tv_speed.setText(Local.getMaxSpeed(Double.valueOf(selectPM.is), Double.valueOf(selectPM.as), selectPM.nRT));
        tv_direction.setText(Local.getDirectionByBearing(selectPM.fBearing));
        tv_desc.setTextEx(Local.getDesc(selectPM.t, selectPM.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));
        if (selectPM.marker != null) {
            selectPM.marker.setToTop();
        }

        if (selectPM.nRT == 1) {
            //图片
            findViewById(R.id.layout_img).setVisibility(View.VISIBLE);
            // A playing video is stopped before a photo replaces it.
            if (customVideoView.isPlaying()) {
                customVideoView.stop();
            }
            ImageLoader.getInstance().displayImage(selectPM.u, iv_img_top, options, null);
        } else {
            //视频
            findViewById(R.id.layout_img).setVisibility(View.GONE);
            findViewById(R.id.layout_none).setVisibility(View.GONE);
            img_url = selectPM.strImgUrl;
            video_url = selectPM.u;
            customVideoView.setVideoImage(img_url, ImageLoader.getInstance(), options);
            customVideoView.setVideoPath(video_url);
        }
    }

    //改变marker：旧页的点置灰，新页的点标红
    public void changeMarker(int beginNum, int num) {
        // Turns up to page_num_set markers starting at beginNum gray and those starting at num
        // red; indexes at or past the list end are skipped, which covers a short last page. Each
        // marker is used without a null check, so markers must already exist.
        for (int j = beginNum; j < beginNum + page_num_set; j++) {
            if (j < itemPms.size()) {
                ItemPm itemPm = itemPms.get(j);
                View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mk_gray, null);
                TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
                tv_num.setText("" + itemPm.nPos);
                itemPm.marker.setIcon(BitmapDescriptorFactory.fromView(vw));
            }
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int j = num; j < num + page_num_set; j++) {
            if (j < itemPms.size()) {
                ItemPm itemPm = itemPms.get(j);
                View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mk_red, null);
                TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
                tv_num.setText("" + itemPm.nPos);
                itemPm.marker.setIcon(BitmapDescriptorFactory.fromView(vw));
                builder.include(itemPm.gps);
            }
        }
        // littleBounds is rebuilt from the new page, and the camera moves to it with 100 px
        // padding only outside overview mode.
        littleBounds = builder.build();
        if (!isOverview) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(littleBounds, 100));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait reshape the layout; for any other value the layout is left
        // as it is, but the video view is still told of the change.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitView();
        }
        customVideoView.onConfigurationChangedVideo(newConfig);
    }

    /**
     * Leaves only the top media area, stretched to fill the screen, with its overlay title bar
     * shown.
     */
    private void landscapeView() {
        //横屏
        isPortrait = false;
        rl_center.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        rl_title.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl_top.setLayoutParams(params);

        rl_img_top.setVisibility(View.VISIBLE);
        isShowTop = true;

    }

    private void portraitView() {
        //竖屏
        isPortrait = true;

        rl_center.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        mapView.setVisibility(View.VISIBLE);
        rl_title.setVisibility(View.VISIBLE);

        // Portrait gives the media area a fixed height of 200 dp, converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = DensityUtil.dip2px(mContext, 200);
        params.height = height;
        rl_top.setLayoutParams(params);

        rl_img_top.setVisibility(View.GONE);
        isShowTop = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                //释放播放器
                customVideoView.releaseMediaPlayer();
                finish();
                break;
            case R.id.iv_map_back:
                finish();
                break;
            case R.id.iv_img_back://取消横屏
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.tv_video_back://取消横屏
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.iv_change://横屏
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.iv_img_top://点击视频或图片区域，是否显示/隐藏标题栏
                // The title bar toggle only works in landscape. Hiding plays the slide-out
                // animation and sets GONE only when it ends, so the bar stays drawn while it
                // slides.
                if (!isPortrait) {
                    if (isShowTop) {
                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_top_out);
                        rl_img_top.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rl_img_top.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        rl_img_top.setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
                        rl_img_top.startAnimation(anim);
                    }
                    // The flag flips at once, before any hide animation has finished.
                    isShowTop = isShowTop ? false : true;
                }
                break;
            case R.id.iv_share:
                // Sharing needs a non-empty post id; without one a toast is shown and the switch
                // exits.
                if (selectPM == null || selectPM.jsPost == null || selectPM.jsPost.equals("")) {
                    UIHelper.Toast(mContext, "未找到可分享的视频或图片！");
                    break;
                }
                // Logged-in users get the share dialog activity, started with request code 1000 so
                // its reply reaches onActivityResult; a photo's post goes under ids and a video's
                // under id. Other users are sent to the login screen instead.
                if (Deeper.getInstance().mUser.isLogin()) {
                    Intent intent = new Intent(mContext, ActivityDialogShare.class);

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
                    startActivity(new Intent(mContext, ActivityLogin.class));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position counts within the tapped page's grid, so the list index is the page start plus
        // position: cell 2 of page 1 at 3 per page is item 5. Cells past the list end are ignored,
        // and tapping the cell already highlighted does nothing.
        int num = viewPagerPosition * page_num_set + position;
        if (num < itemPms.size()) {
            ImageView iv_selectBg = (ImageView) view.findViewById(R.id.iv_selectBg);
            if (iv_oldImg != null && iv_oldImg == iv_selectBg) {
                return;
            } else {
                iv_selectBg.setVisibility(View.VISIBLE);
                if (iv_oldImg != null) {
                    iv_oldImg.setVisibility(View.GONE);
                }
                iv_oldImg = iv_selectBg;
                gridItemClickSetData(num);
            }
        }
    }

    /**
     * Moves the selection to pos. The old selection's marker goes back to red only if its nPos
     * lies in the current page, num+1 to num+page_num_set (4 to 6 for page 1 at 3 per page); on
     * any other page it stays gray from changeMarker. The new item's marker turns blue and is
     * raised. The details and media then follow the same photo-or-video rule as initDataView, but
     * a playing video is stopped in both cases.
     */
    private void gridItemClickSetData(int pos) {
        int num = viewPagerPosition * page_num_set;
        if (selectPM != null && selectPM.nPos > num && selectPM.nPos <= num + page_num_set) {
            View red_view = LayoutInflater.from(mContext).inflate(R.layout.view_mk_red, null);
            TextView tv_num = (TextView) red_view.findViewById(R.id.tv_num);
            tv_num.setText("" + selectPM.nPos);
            selectPM.marker.setIcon(BitmapDescriptorFactory.fromView(red_view));
        }
        selectPM = (ItemPm) itemPms.get(pos);
        View vw = LayoutInflater.from(mContext).inflate(R.layout.view_mk_blue, null);
        TextView tv_num = (TextView) vw.findViewById(R.id.tv_num);
        tv_num.setText("" + selectPM.nPos);
        selectPM.marker.setIcon(BitmapDescriptorFactory.fromView(vw));
        selectPM.marker.setToTop();

        tv_speed.setText(Local.getMaxSpeed(Double.valueOf(selectPM.is), Double.valueOf(selectPM.as), selectPM.nRT));
        tv_direction.setText(Local.getDirectionByBearing(selectPM.fBearing));

        tv_desc.setTextEx(Local.getDesc(selectPM.t, selectPM.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));

        if (customVideoView.isPlaying()) {
            customVideoView.stop();
        }
        if (selectPM.nRT == 1) {
            //图片
            findViewById(R.id.layout_img).setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(selectPM.u, iv_img_top, options, null);
        } else {
            //视频
            findViewById(R.id.layout_img).setVisibility(View.GONE);
            findViewById(R.id.layout_none).setVisibility(View.GONE);
            img_url = selectPM.strImgUrl;
            video_url = selectPM.u;
            customVideoView.setVideoImage(img_url, ImageLoader.getInstance(), options);
            customVideoView.setVideoPath(video_url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is handled, but only a returned action of screenshot does anything. The
        // height sums the measured top, centre and pager views and tells combineBitmap where to
        // place the map image. The window shot is taken now; the map's own capture arrives later
        // through the listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String action = data.getStringExtra("action");
            if (action != null && action.equals("screenshot")) {
                final int height = rl_top.getMeasuredHeight() + rl_center.getMeasuredHeight() + viewPager.getMeasuredHeight();
                final Bitmap rootView_bitmap = ScreenShotUtil.takeScreenShot(this);
                aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                    @Override
                    public void onMapScreenShot(Bitmap bitmap) {
                        // Runs when AMap delivers the map capture. The combined image is saved in
                        // the external cache directory under the name from resources, a dialog is
                        // shown, and the bitmap is recycled, so it must not be used after this.
                        Bitmap bmp = ScreenShotUtil.combineBitmap(rootView_bitmap, bitmap, height);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        ScreenShotUtil.saveBitmap(bmp, new File(getExternalCacheDir() + "/" + getString(R.string.screenshot_pic_name)));
                        Dialog dialog = DialogUtil.screenShotDialog(mContext);
                        dialog.show();
                        bmp.recycle();
                    }
                });
            }
        }
    }

    /**
     * One pager page: a grid of that page's items, built from its arguments, that reports taps to
     * the activity's onItemClick. It must be hosted by BaseSubscribeInfoActivity, because
     * onCreateView casts getActivity to it.
     */
    @SuppressLint("ValidFragment")
    public static class PicViewPagerFragment extends Fragment {
        private int curPageNum;
        private List<ItemPm> itemDetailPicList;
        private GridView gridView;

        /**
         * This instance method returns a new fragment. The page and its items are passed in
         * through arguments.
         */
        public PicViewPagerFragment newInstance(int num, List<ItemPm> itemDetailPicList) {
            // A fresh fragment is built, and the instance this is called on is not used. The items
            // are copied into an ArrayList because the bundle stores them as a parcelable list.
            PicViewPagerFragment f = new PicViewPagerFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            args.putParcelableArrayList("list", new ArrayList<ItemPm>(itemDetailPicList));
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Page index and items are read back from the arguments, so the page can be rebuilt
            // from its bundle.
            curPageNum = getArguments().getInt("num");
            itemDetailPicList = getArguments().getParcelableArrayList("list");
            BaseSubscribeInfoActivity activity = (BaseSubscribeInfoActivity) getActivity();
            View v = inflater.inflate(R.layout.item_viewpager, container, false);
            gridView = (GridView) v.findViewById(R.id.gridview);
            // The grid adapter gets page_num_set, the page capacity.
            gridView.setAdapter(new PhotoWallAdapter(activity, itemDetailPicList, activity.page_num_set));
            gridView.setOnItemClickListener(activity);
            gridView.setSelection(0);
            return v;
        }

        /**
         * Null until onCreateView has run.
         */
        public GridView getGridView() {
            return gridView;
        }
    }

    /**
     * An inner class, so it reads the activity's page count and page size directly; its own
     * pageNum is the size of the last page.
     */
    public class PicFragmentPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager mFragmentManager;
        private FragmentActivity mContext;
        private int pageNum;
        private List<ItemPm> itemDetailPicList;

        public PicFragmentPagerAdapter(FragmentActivity activity, int pageNum, List<ItemPm> itemDetailPicList) {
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
        public Fragment getItem(int position) {
            List<ItemPm> itemDetailPics = new ArrayList<>();
            // Each page takes the slice from position*page_num_set up to m, and the last page
            // stops after pageNum items. With 7 items at 3 per page, page 2 covers only index 6.
            int m = page_num_set * position + page_num_set;
            if (position == viewPagerCountNum - 1) {
                m = page_num_set * position + pageNum;
            }
            for (int j = position * page_num_set; j < m; j++) {
                itemDetailPics.add(itemDetailPicList.get(j));
            }
            return new PicViewPagerFragment().newInstance(position, itemDetailPics);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // After the base class removes the fragment, each grid cell's background is reset to
            // the default picture and every cell is removed from the grid.
            super.destroyItem(container, position, object);
            PicViewPagerFragment f = (PicViewPagerFragment) object;
            GridView gv = f.getGridView();
            if (gv != null) {
                int count = gv.getChildCount();
                for (int i = 0; i < count; i++) {
                    ((ImageView) gv.getChildAt(i).findViewById(R.id.iv_bg)).setImageResource(R.drawable.ic_picbg_default);
                }
                gv.removeViews(0, count);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Runs after each pager update. While nothing is highlighted, as right after
            // setDataIntoView, it highlights the first cell of page 0 and moves the camera with
            // 100 px padding: to bounds in overview mode, to littleBounds otherwise. If the grid
            // has no cells yet, the highlight waits for a later update, but the camera still
            // moves.
            super.finishUpdate(container);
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
                if (bounds != null && isOverview) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } else if (littleBounds != null && !isOverview) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(littleBounds, 100));
                }
            }

        }
    }


}
