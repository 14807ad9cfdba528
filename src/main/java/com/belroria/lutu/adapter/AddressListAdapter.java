/*
 * Supplies the cards of a FancyCoverFlow that shows place results held as PoiDetailBean, one card
 * per list entry. getCoverFlowItem inflates or reuses a card, sizes it from the screen width
 * measured once in the constructor, and fills in a numbered name, a distance and a detail address.
 * Tapping a card's navigate area reads the card's position back from the view tag and passes it to
 * goNavi. goNavi saves or refreshes the address through NavAddressDao, opens NavMapActivity with
 * it and finishes the host Activity. setListInfo swaps the backing list and redraws.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.poisearch.PoiSearch;
import com.belroria.lutu.R;
import com.belroria.lutu.dao.NavAddressDao;
import com.belroria.lutu.entity.NavAddressEntity;
import com.belroria.lutu.entity.PoiDetailBean;
import com.belroria.lutu.ui.NavMapActivity;
import com.belroria.lutu.utils.SharedPreferencesUtils;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.FancyCoverFlowAdapter;

import java.util.List;

public class AddressListAdapter extends FancyCoverFlowAdapter {

    private static final String TAG = AddressListAdapter.class.getSimpleName();
    private List<PoiDetailBean> listInfo;
    private Activity mContext;
    /**
     * Display width in pixels, read once at construction; every newly inflated card is sized from
     * it.
     */
    private int screen_width;

    public AddressListAdapter(List<PoiDetailBean> listInfo, Activity context) {
        this.listInfo = listInfo;
        this.mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;// 屏幕宽度
    }

    @Override
    public int getCount() {

        return listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getCoverFlowItem(final int position, View reusableView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        if (reusableView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_naviinfolist, null);
            viewHolder.tv_poiname = (TextView) view.findViewById(R.id.tv_poiname);
            viewHolder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            viewHolder.tv_address = (TextView) view.findViewById(R.id.tv_location);
            viewHolder.rl_navi = (RelativeLayout) view.findViewById(R.id.rl_navi);
            viewHolder.rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);

            ViewGroup.LayoutParams layoutParams = viewHolder.rl_root.getLayoutParams();
            // Cards take the screen width divided by 1.1, truncated to an int; on a 1080 px
            // display 1080 / 1.1 = 981.8, so 981 px.
            int width = (int) (screen_width / 1.1);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = width;
            viewHolder.rl_root.setLayoutParams(layoutParams);
            // The card's own params are wrapped as FancyCoverFlow.LayoutParams so the cover flow,
            // as parent, receives the computed width and full height.
            view.setLayoutParams(new com.belroria.lutu.view.FancyCoverFlow.LayoutParams(layoutParams));
            view.setTag(viewHolder);
        } else {
            view = reusableView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The bound position is stored on the navigate view and read back in onClick, so a
        // recycled card navigates to the entry it currently shows.
        viewHolder.rl_navi.setTag(position);
        new PoiSearch(mContext, null);
        // Numbering starts at 1: position 0 shows as "1." followed by the address.
        viewHolder.tv_poiname.setText(position + 1 + "." + listInfo.get(position).getAddress());
        // The distance value is shown as is with a 千米 suffix; no unit conversion happens here.
        viewHolder.tv_distance.setText(listInfo.get(position).getDistance() + "千米");
        viewHolder.tv_address.setText(listInfo.get(position).getAddressDetail());
        viewHolder.rl_navi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                LatLng latLng = new LatLng(listInfo.get(position).getLatitude(), listInfo.get(position).getLongitude());
                goNavi(position, latLng);
            }
        });
        return view;
    }

    // 数据源添加更新
    public void setListInfo(List<PoiDetailBean> listInfo) {
        // The new list replaces the old reference, and notifyDataSetChanged makes the cover flow
        // ask again for the count and the cards.
        this.listInfo = listInfo;
        notifyDataSetChanged();
    }

    // 开始导航
    private void goNavi(int position, LatLng latLonPoint) {
        // Builds a record of the chosen place, stores it, then hands over to NavMapActivity.
        if (latLonPoint != null) {
            Intent intent = new Intent(mContext, NavMapActivity.class);
            PoiDetailBean bean = listInfo.get(position);

            NavAddressEntity navAddressEntity = new NavAddressEntity();
            navAddressEntity.latitude = bean.getLatitude();
            navAddressEntity.longitude = bean.getLongitude();
            navAddressEntity.address = bean.getAddress();
            // One timestamp fills both dates, so a newly inserted record starts with equal
            // creation and update times.
            long time = System.currentTimeMillis();
            navAddressEntity.createDate = time;
            navAddressEntity.updateDate = time;

            String currentCity = (String) SharedPreferencesUtils.getParam(mContext, "current_city", "");
            String currentCityCode = (String) SharedPreferencesUtils.getParam(mContext, "current_citycode", "");
            navAddressEntity.city = bean.city;
            navAddressEntity.cityCode = bean.cityCode;

            // Records are matched by address text. A new address is inserted. For a known address,
            // the stored record is fetched and passed to updateNavAddressEntity, and that stored
            // record, not the one built above, is what the Intent carries.
            if (!NavAddressDao.isExistNavAddress(navAddressEntity.getAddress())) {
                NavAddressDao.addNavAddress(navAddressEntity);
            } else {
                navAddressEntity = NavAddressDao.getNavAddressEntity(navAddressEntity.getAddress());
                NavAddressDao.updateNavAddressEntity(navAddressEntity);
            }
            // NavMapActivity receives the whole entity under "bean" and its address under
            // "end_address"; the host Activity is then finished, so it leaves the back stack.
            intent.putExtra("bean", navAddressEntity);
            intent.putExtra("end_address", navAddressEntity.getAddress());
            mContext.startActivity(intent);
            mContext.finish();
        }
    }

    /**
     * Child views of one card, kept in the card's tag so a reused card skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        public RelativeLayout rl_root;
        TextView tv_poiname;
        TextView tv_distance;
        TextView tv_address;
        RelativeLayout rl_navi;
    }
}
