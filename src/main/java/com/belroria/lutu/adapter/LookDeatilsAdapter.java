/*
 * Lists the turn-by-turn steps of a navigation route for a list view, one row per AMapNaviGuide.
 * The constructor works on a copy of the guides with one extra row at each end, so the first row
 * can show the start and the last row the destination named by end_address. getView picks an icon
 * and a sentence for each row. It shows each step's length in metres or kilometres and chooses the
 * wording from the guide's icon type.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.model.AMapNaviGuide;
import com.belroria.lutu.R;
import com.belroria.lutu.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class LookDeatilsAdapter extends BaseAdapter {

    private Activity mContext;
    private List<AMapNaviGuide> mMapNaviGuides;
    private String address;
    /**
     * Leading word of every step sentence: 行驶 (drive).
     */
    private static final String DRIVER = "行驶";

    /**
     * Pads its own copy of the caller's list, which must be non-empty, or get(0) throws.
     */
    public LookDeatilsAdapter(Activity context, List<AMapNaviGuide> mapNaviGuides, String end_address) {
        this.mContext = context;
        // Copying leaves the caller's list unchanged; from here the parameter and the field refer
        // to the same copy.
        mapNaviGuides = new ArrayList<AMapNaviGuide>(mapNaviGuides);
        this.mMapNaviGuides = mapNaviGuides;
        address = end_address;
        // With guides [A, B, C], the copy becomes [A, A, B, C] and then [A, A, B, C, C]: n guides
        // give n + 2 rows, where rows 0 and n + 1 are the start and end rows and rows 1 to n show
        // A, B, C.
        mapNaviGuides.add(0, mMapNaviGuides.get(0));
        mapNaviGuides.add(mapNaviGuides.size(), mMapNaviGuides.get(mMapNaviGuides.size() - 1));
    }

    @Override
    public int getCount() {
        return mMapNaviGuides == null ? 0 : mMapNaviGuides.size();
    }

    @Override
    public Object getItem(int position) {
        return mMapNaviGuides == null ? null : mMapNaviGuides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_look_detatils, null);
            viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.view = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AMapNaviGuide aMapNaviGuide = mMapNaviGuides.get(position);

        // The length is shown in 米 up to and including 1000. Above 1000 it is divided by 1000 and
        // passed to NumberUtil with one decimal place under 公里, so 1250 enters as 1.25.
        int km = aMapNaviGuide.getLength();
        String resultKM = km + "米";
        if (km > 1000) {
            resultKM = NumberUtil.getFloatFromFloatRoundHalfUp(km / 1000f, 1) + "公里";
        }
        // The start row ignores its guide's text and shows the user's own position, with the
        // R.id.view child visible.
        if (position == 0) {
            viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_begin);
            viewHolder.tv_detail.setText("起点（我的位置）");
            viewHolder.view.setVisibility(View.VISIBLE);
        } else if (position == mMapNaviGuides.size() - 1) {
            viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_end);
            viewHolder.tv_detail.setText("终点(" + address + ")");
            viewHolder.view.setVisibility(View.GONE);
        } else {
            // Each known icon type picks an icon and a turn phrase followed by the road name.
            // Left-back reuses the left-and-around icon, and arrival omits the road name. Any
            // other type falls back to the straight-ahead icon and wording.
            int type = aMapNaviGuide.getIconType();
            viewHolder.view.setVisibility(View.VISIBLE);
            if (type == AMapNaviGuide.IconTypeLeft) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_left);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向左转，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeRight) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_right);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向右转，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeLeftFront) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_leftfront);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向左前方转弯，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeRightFront) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_rightfront);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向右前方转弯，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeLeftBack) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_leftandaround);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向左后方，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeRightBack) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_rightandaround);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向后右方，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeLeftAndAround) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_leftandaround);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后向左转掉头，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeStraight) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_front);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后直行，进入" + aMapNaviGuide.getName());
            } else if (type == AMapNaviGuide.IconTypeArrivedDestination) {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_front);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后到达终点附近");
            } else {
                viewHolder.iv_icon.setImageResource(R.drawable.icon_nav_detail_front);
                viewHolder.tv_detail.setText(DRIVER + resultKM + "后直行，进入" + aMapNaviGuide.getName());
            }
        }
        return convertView;
    }

    /**
     * Holds one row's icon, text and R.id.view child, kept in the row's tag for reuse.
     */
    private class ViewHolder {
        ImageView iv_icon;
        TextView tv_detail;
        View view;
    }

}
