/*
 * Lists offline map packages for the cities returned by CityListDao and lets the user start,
 * pause, resume and delete their downloads through the AMap OfflineMapManager. initData builds two
 * parallel lists, arrstr of short city names and offlinCityDatas of manager items, both indexed by
 * the adapter position. The manager reports back through onDownload and onRemove, which update
 * shared fields (currentPosition, currentComplete, speed and time-left text) and then refresh the
 * list. getView reads those fields to pick each row's look and installs the tap handler that
 * drives the manager. Only one row is tracked as downloading at a time, through currentPosition,
 * where -1 means none.
 */
package com.belroria.lutu.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.belroria.lutu.BaseActivity;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.entity.CityListEntity;
import com.belroria.lutu.swipemenulistview.SwipeMenu;
import com.belroria.lutu.swipemenulistview.SwipeMenuCreator;
import com.belroria.lutu.swipemenulistview.SwipeMenuItem;
import com.belroria.lutu.swipemenulistview.SwipeMenuListView;
import com.belroria.lutu.utils.DensityUtil;
import org.altalin.utils.FileUtils;
import com.belroria.lutu.utils.MyLog;
import com.belroria.lutu.utils.NumberFormatUtils;
import com.belroria.lutu.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownLoadMapActivity extends BaseActivity implements View.OnClickListener, OfflineMapManager.OfflineMapDownloadListener {
    private static final String TAG = DownLoadMapActivity.class.getSimpleName();
    private ImageButton imageButtonBack;
    private SwipeMenuListView swipelistview;

    private static final int UPDATE_LIST = 0;
    private static final int DISMISS_INIT_DIALOG = 1;
    private static final int SHOW_INIT_DIALOG = 2;
    private Context mContext;
    private MyAdapter myAdapter;
    private OfflineMapManager amapManager = null;

    /**
     * Index of the row whose progress onDownload tracks; -1 means none, and progress callbacks are
     * then only stored in currentComplete.
     */
    private int currentPosition = -1;
    /**
     * Millisecond timestamps from System.currentTimeMillis: startTime is set on a tap, onDownTime
     * on each progress callback, lastOnDownTime keeps the previous callback's time.
     */
    private long startTime, timeLeft, onDownTime, lastOnDownTime;
    /**
     * When true, the next progress callback measures speed from startTime and counts everything
     * received so far as new, then clears the flag.
     */
    private boolean isClickFirstTime = false;
    /**
     * Kilobytes received as of the previous progress callback, used to get the amount received
     * since then.
     */
    private long lastYetSize;
    private String textDownloadSize, textTimeLeft;
    private List<OfflineMapCity> offlinCityDatas = new ArrayList<OfflineMapCity>();
    private int currentComplete;//正在下载的完整码

    private int deletePosition;//删除的那个item


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_downloadmap);

        // The storage directory is assigned before the OfflineMapManager is created, so the
        // manager starts with it in place.
        MapsInitializer.sdcardDir = FileUtils.getMapSdCacheDir(mContext);
        // The activity is passed as the download listener, so the manager's progress and removal
        // callbacks arrive in onDownload and onRemove here.
        amapManager = new OfflineMapManager(this, this);

        // Order matters: initData needs amapManager to look items up, initView sets the adapter
        // that reads the lists, and addListener needs the list view found in initView.
        initData();
        initView();
        addListener();
    }

    private String[] arrstr = null;

    private void initData() {
        //离线地图初始化
        arrstr = null;
        offlinCityDatas.clear();
        // Each city name is cut just before "市", so "杭州市" becomes "杭州", and that short name is
        // used both for display and for manager lookups.
        List<CityListEntity> changeCityEntities = CityListDao.getCityList();
        // If the DAO returns null, arrstr stays null and the list stays empty, so the adapter
        // shows no rows.
        if (changeCityEntities != null) {
            arrstr = new String[changeCityEntities.size()];
            for (int i = 0; i < changeCityEntities.size(); i++) {
                String name = changeCityEntities.get(i).city;
                String cityName = name.substring(0, name.indexOf("市"));
                arrstr[i] = cityName;
                OfflineMapCity item = amapManager.getItemByCityName(cityName);
                offlinCityDatas.add(item);
            }
        }
    }

    private int positionSelect;//选中的那个item

    private void addListener() {
        swipelistview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button built in initView; the row is
                // saved in positionSelect because onRemove is matched back to a row through that
                // field, not through the map name.
                switch (index) {
                    case 0:
                        positionSelect = position;
                        amapManager.remove(arrstr[position]);
                        break;
                }
                return false;
            }
        });

    }

    private void initView() {
        swipelistview = (SwipeMenuListView) findViewById(R.id.swipe_listview);
        imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
        imageButtonBack.setOnClickListener(this);
        myAdapter = new MyAdapter();
        swipelistview.setAdapter(myAdapter);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                openItem.setWidth(DensityUtil.dip2px(mContext, 90));
                // set item title
                openItem.setTitle("删除");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        // set creator
        swipelistview.setMenuCreator(creator);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageButtonBack:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (offlinCityDatas != null || offlinCityDatas.size() > 0) {
            offlinCityDatas.clear();
            offlinCityDatas = null;
        }

        // Releases the manager created in onCreate once the screen goes away.
        if (amapManager != null) {
            amapManager.destroy();
        }
    }

    /**
     * Clears all timing, speed and size state so the next download's speed is measured from
     * scratch; used when onDownload reports status 4.
     */
    private void resetValues() {
        startTime = 0;
        onDownTime = 0;
        lastOnDownTime = 0;
        isClickFirstTime = false;
        lastYetSize = 0;
        textDownloadSize = "";
        textTimeLeft = "";
    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        // Taken first so both speed branches measure their interval up to this callback.
        onDownTime = System.currentTimeMillis();
        switch (status) {
            case 0:
                // Stored even when no row is tracked; getView uses it as the progress of the
                // tracked row.
                this.currentComplete = completeCode;
                if (currentPosition < 0) {
                    break;
                }
                OfflineMapCity offlineMapCity = offlinCityDatas.get(currentPosition);
                // Example: allSize 10485760 bytes and completeCode 50 give progress 0.5 and
                // yetSize 5120 KB; if the previous callback saw 4096 KB two seconds earlier, 1024
                // KB over 2 s gives a speed of 512.
                long allSize = offlineMapCity.getSize();
                double progress = completeCode / 100.0;
                long yetSize = (long) (allSize * progress) / 1024;
                long yetReceivedSize = 0;
                long timeDiff = 0;
                if (isClickFirstTime) {
                    yetReceivedSize = yetSize;
                    timeDiff = (onDownTime - startTime) / 1000;
                    isClickFirstTime = false;
                } else {
                    yetReceivedSize = yetSize - lastYetSize;
                    timeDiff = (onDownTime - lastOnDownTime) / 1000;
                }
                // 两次回调间隔不足一秒时按一秒计算
                if (timeDiff == 0) {
                    timeDiff = 1;
                }
                // Math.abs keeps the speed non-negative when yetSize is smaller than lastYetSize.
                int mDownloadSpeed = Math.abs((int) (yetReceivedSize / timeDiff));
                // Below 1024 the value is shown as kb/s; from 1024 to 1048576 it is divided by
                // 1024 with integer division, so 2560 shows "2mb/s"; above that textDownloadSize
                // keeps its previous text.
                if (mDownloadSpeed < 1024) {
                    this.textDownloadSize = mDownloadSpeed + "kb/s";
                } else if ((mDownloadSpeed >= 1024) && (mDownloadSpeed <= 1024 * 1024)) {
                    this.textDownloadSize = mDownloadSpeed / 1024 + "mb/s";
                }
                // A zero speed is replaced by 1 so the time-left division below never divides by
                // zero.
                if (mDownloadSpeed == 0) {
                    mDownloadSpeed = 1;
                }
                // Remaining bytes divided by speed, used as milliseconds for the "mm:ss" format:
                // continuing the example, (10485760 - 5120 * 1024) / 512 = 10240, shown as
                // "00:10"; only minutes and seconds are printed, so the text wraps every hour.
                timeLeft = (allSize - yetSize * 1024) / (mDownloadSpeed);
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                this.textTimeLeft = sdf.format(new Date(timeLeft));
                // Saved so the next callback measures only what arrived since this one.
                lastOnDownTime = onDownTime;
                lastYetSize = yetSize;

                break;
            case 4:
                resetValues();
                break;
            default:
                break;
        }
        // Every callback refreshes the list, whatever its status, so getView picks up the new
        // fields and item states.
        myAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckUpdate(boolean b, String mapName) {
    }

    @Override
    public void onRemove(boolean success, String mapName, String des) {
        // The success flag and map name are not checked; the row at positionSelect is set to state
        // 6, which the tap handler treats as ready to download again, and deletePosition lets
        // getView reset that row's look once.
        offlinCityDatas.get(positionSelect).setState(6);
        deletePosition = positionSelect;
        // If the removed row was the tracked one, tracking stops so later progress is not applied
        // to it.
        if (positionSelect == currentPosition) {
            currentPosition = -1;
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Rows follow offlinCityDatas, with the display name taken from arrstr at the same position.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return offlinCityDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return offlinCityDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are reused: a new view caches its children in a ViewHolder tag, a recycled
            // one reads it back, so every branch below must set every child it relies on.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_downloadmap, null);

                holder.tv_down_success = (TextView) convertView.findViewById(R.id.tv_down_success);
                holder.iv_downaction = (ImageView) convertView.findViewById(R.id.iv_downaction);
                holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
                holder.tv_downingbig_show = (TextView) convertView.findViewById(R.id.tv_downingbig_show);
                holder.pb_download = (ProgressBar) convertView.findViewById(R.id.pb_download);
                holder.tv_downing = (TextView) convertView.findViewById(R.id.tv_downing);
                holder.tv_downing_time = (TextView) convertView.findViewById(R.id.tv_downing_time);
                holder.line = convertView.findViewById(R.id.line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final OfflineMapCity offlineMapCity = offlinCityDatas.get(position);
            final String cityName = arrstr[position];
            holder.tv_city.setText(cityName);
            // Bytes are divided by 1048576 to get megabytes, e.g. 15728640 gives 15.0 before
            // formatting, then "M" is appended.
            String total = NumberFormatUtils.reservationOne(offlineMapCity.getSize() / 1048576f + "") + "M";
            holder.tv_downingbig_show.setText(total);
            holder.tv_downing.setText(total);
            // Both branches give the same look; the tracked-row branch also clears currentPosition
            // so progress stops being applied to a finished row.
            if (offlineMapCity.getState() == 4) {//完全下载完成了

                if (currentPosition == position) {
                    currentPosition = -1;
                    holder.iv_downaction.setVisibility(View.GONE);
                    holder.tv_down_success.setVisibility(View.VISIBLE);
                    holder.tv_downingbig_show.setVisibility(View.GONE);
                    holder.tv_downing.setText(total);
                    holder.pb_download.setVisibility(View.GONE);
                    holder.tv_downing_time.setVisibility(View.GONE);
                } else {
                    holder.iv_downaction.setVisibility(View.GONE);
                    holder.tv_down_success.setVisibility(View.VISIBLE);
                    holder.tv_downingbig_show.setVisibility(View.GONE);
                    holder.tv_downing.setText(total);
                    holder.pb_download.setVisibility(View.GONE);
                    holder.tv_downing_time.setVisibility(View.GONE);
                }

            } else if (offlineMapCity.getState() == 0) {//下载中或等待中
                // A row with progress that is not the tracked one is drawn paused and switched to
                // state 3 so a tap resumes it; a just-deleted row gets the default look once; the
                // tracked row shows live progress, speed and time left; any other row gets the
                // default look.
                int completeSize = offlineMapCity.getcompleteCode();
                //做等待下载状态需要判断是否之前下载过还是重装后等待下载状态
                if (completeSize > 0 && currentPosition != position) {//判断是否之前下载过
                    holder.tv_downing_time.setVisibility(View.GONE);

                    holder.tv_downingbig_show.setVisibility(View.VISIBLE);//显示总大小
                    holder.tv_downing.setVisibility(View.VISIBLE);
                    holder.tv_downing.setText("已暂停");
                    holder.iv_downaction.setImageResource(R.drawable.ic_download_pause_map);
                    holder.tv_down_success.setVisibility(View.GONE);
                    holder.tv_downing_time.setVisibility(View.GONE);
                    holder.pb_download.setMax(100);
                    holder.pb_download.setProgress(completeSize);
                    holder.pb_download.setVisibility(View.VISIBLE);
                    // The item's state is rewritten here during drawing, so later taps see state 3
                    // for this row.
                    offlineMapCity.setState(3);

                } else if (completeSize > 0 && deletePosition == position) {//之前下载过且删除了
                    norSetting(holder);
                    deletePosition = -1;
                } else if (currentPosition == position) {//正在下载
                    holder.pb_download.setVisibility(View.VISIBLE);
                    holder.pb_download.setMax(100);
                    holder.pb_download.setProgress(currentComplete);
                    holder.iv_downaction.setImageResource(R.drawable.ic_download_start_map);
                    holder.tv_downingbig_show.setVisibility(View.VISIBLE);
                    holder.tv_downing.setText(textDownloadSize);
                    holder.tv_downing_time.setVisibility(View.VISIBLE);
                    if (textTimeLeft != null)
                        holder.tv_downing_time.setText("剩余时间 " + textTimeLeft);
                } else {
                    norSetting(holder);
                }
            } else if (offlineMapCity.getState() == 3) {//暂停
                holder.tv_downing_time.setVisibility(View.GONE);

                holder.tv_downingbig_show.setVisibility(View.VISIBLE);//显示总大小
                holder.tv_downing.setVisibility(View.VISIBLE);
                holder.tv_downing.setText("已暂停");
                holder.iv_downaction.setImageResource(R.drawable.ic_download_pause_map);
                holder.tv_down_success.setVisibility(View.GONE);
                holder.tv_downing_time.setVisibility(View.GONE);
                holder.pb_download.setMax(100);
                holder.pb_download.setProgress(offlineMapCity.getcompleteCode());
                holder.pb_download.setVisibility(View.VISIBLE);
                holder.iv_downaction.setVisibility(View.VISIBLE);

            } else if (offlineMapCity.getState() == 1 || offlineMapCity.getState() == 2 || offlineMapCity.getState() == 5) {
                // 这些状态下保持当前显示
            } else if (offlineMapCity.getState() == -1) {
                // The failed package is removed with positionSelect set, so onRemove later marks
                // this row as state 6; the toast shows each time the row is drawn while still in
                // this state.
                positionSelect = position;
                amapManager.remove(arrstr[position]);
                ToastUtils.showStringToast(mContext, arrstr[position] + "下载或解压失败");
                norSetting(holder);
            } else {
                norSetting(holder);
            }

            // The handler reads the item's state at tap time: state 0 pauses, state 3 resumes or
            // starts only when no row is tracked, and state 6 starts a fresh download only when no
            // row is tracked; other cases do nothing.
            holder.iv_downaction.setOnClickListener(new View.OnClickListener() {//点击下载按钮事件
                @Override
                public void onClick(View v) {

                    try {
                        // A tap on a state 0 row first makes it the tracked row, so the next check
                        // is true and the tap always pauses that row.
                        if (offlineMapCity.getState() == 0) {
                            currentPosition = position;
                            startTime = System.currentTimeMillis();
                            isClickFirstTime = true;
                        }
                        if (currentPosition == position && offlineMapCity.getState() == 0) {
                            currentPosition = -1;
                            amapManager.pause();
                            offlineMapCity.setState(3);
                            myAdapter.notifyDataSetChanged();
                        } else if (currentPosition == -1 && offlineMapCity.getState() == 3) {

                            // Progress above zero means part of the package exists, so the manager
                            // is restarted; otherwise the city is downloaded by name.
                            if (offlineMapCity.getcompleteCode() > 0) {
                                amapManager.restart();
                            } else {
                                amapManager.downloadByCityName(cityName);
                            }

                            offlineMapCity.setState(0);
                            currentPosition = position;
                            startTime = System.currentTimeMillis();
                            isClickFirstTime = true;
                            myAdapter.notifyDataSetChanged();
                        } else if (currentPosition == -1 && offlineMapCity.getState() == 6) {

                            amapManager.downloadByCityName(cityName);
                            offlineMapCity.setState(0);
                            currentPosition = position;
                            startTime = System.currentTimeMillis();
                            isClickFirstTime = true;
                            myAdapter.notifyDataSetChanged();
                        }

                    } catch (AMapException e) {
                        e.printStackTrace();
                    }

                }
            });

            // The divider is hidden on the last row and shown on all others, which recycled views
            // require.
            if (position == (offlinCityDatas.size() - 1)) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Default "not downloaded" look: download icon and size label visible, progress bar, time
         * and success label hidden.
         */
        private void norSetting(ViewHolder holder) {
            holder.iv_downaction.setImageResource(R.drawable.ic_download_map);
            holder.iv_downaction.setVisibility(View.VISIBLE);

            holder.tv_downingbig_show.setVisibility(View.GONE);
            holder.tv_downing.setVisibility(View.VISIBLE);
            holder.tv_down_success.setVisibility(View.GONE);
            holder.tv_downing_time.setVisibility(View.GONE);
            holder.pb_download.setVisibility(View.GONE);
        }

        /**
         * Caches the row's child views so getView does not search for them on each reuse.
         */
        class ViewHolder {
            TextView tv_city;
            TextView tv_down_success, tv_downing, tv_downing_time, tv_downingbig_show;
            ImageView iv_downaction;
            ProgressBar pb_download;
            View line;
        }
    }

    /**
     * Logs the prefix, "PAUSE" and the completion code only when the item is in state 3; other
     * states log nothing.
     */
    private void getStuats(OfflineMapCity mapCityitem, String pre) {
        switch (mapCityitem.getState()) {
            case 3:
                MyLog.i(TAG, pre + "PAUSE" + mapCityitem.getcompleteCode());
                break;
            default:
                break;
        }
    }
}
