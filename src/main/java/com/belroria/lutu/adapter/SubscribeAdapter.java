/*
 * Binds a list of SubscribeBean items to list rows, using the address layout or the road layout
 * depending on isAddress. getView fills each row from its bean and shows the red marker when the
 * user's push list contains the bean's gps text. It also wires three controls: delete and the
 * checkbox build a JSON request and hand it to the owning ActivitySubscribe's updateData, while
 * edit opens ActivitySubscribeAdd with the bean and the whole list. Checkbox state lives in
 * isCheckMap, keyed by list position, seeded in the constructor and updated on each click.
 */
package com.belroria.lutu.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.entity.SubscribeBean;
import com.belroria.lutu.ui.ActivitySubscribe;
import com.belroria.lutu.ui.ActivitySubscribeAdd;
import com.belroria.lutu.view.AlertIOSDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeAdapter extends BaseAdapter {
    private String TAG = SubscribeAdapter.class.getSimpleName();
    /**
     * Checked state per row position: true for beans whose status is 1, false otherwise, and a
     * position absent from the map renders unchecked.
     */
    Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
    private ActivitySubscribe mContext;
    private boolean isAddress;
    private List<SubscribeBean> subscribeBeanList;
    public SubscribeAdapter(ActivitySubscribe mContext, boolean isAddress, List<SubscribeBean> subscribeBeanList) {
        this.mContext = mContext;
        this.isAddress = isAddress;
        this.subscribeBeanList = subscribeBeanList;
        // Seeds one entry per position so getView can restore each checkbox before any click; the
        // list must be non-null here.
        for (int i = 0; i < subscribeBeanList.size(); i++) {
            if (subscribeBeanList.get(i).status == 1) {
                isCheckMap.put(i, true);
            } else {
                isCheckMap.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return subscribeBeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return subscribeBeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // A fresh row inflates the layout for the current mode and caches its views in a
        // ViewHolder tag; the road-only views are looked up only for the road layout, so
        // tv_address_center and tv_address_end stay null in address mode.
        if (view == null) {
            viewHolder = new ViewHolder();
            if (isAddress) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_address, null);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_subscribe_road, null);
                viewHolder.tv_address_end = (TextView) view.findViewById(R.id.tv_address_end);
                viewHolder.tv_address_center = (TextView) view.findViewById(R.id.tv_address_center);
            }
            viewHolder.iv_red = (ImageView) view.findViewById(R.id.iv_red);
            viewHolder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            viewHolder.layout_delete = (LinearLayout) view.findViewById(R.id.layout_delete);
            viewHolder.layout_write = (LinearLayout) view.findViewById(R.id.layout_write);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final SubscribeBean subscribeBean = subscribeBeanList.get(position);
        viewHolder.checkBox.setTag(subscribeBean.id);
        // Recycled rows carry the previous row's check state, so the state is set again here from
        // isCheckMap on every bind.
        if (isCheckMap != null && isCheckMap.containsKey(position)) {
            viewHolder.checkBox.setChecked(isCheckMap.get(position));
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        List<String> containsList;
        String containsStr;
        // In address mode the whole roadname is shown as is; road mode replaces it below with the
        // first part.
        String address = subscribeBean.roadname;
        if (isAddress) {//地点
            containsStr = subscribeBean.gps;
            containsList = Deeper.getInstance().mUser.getPushMessageAddress();
        } else {
            // Road mode splits roadname on commas: the first part is the start, the last part the
            // end, and anything between is listed as waypoints, e.g. "A,B,C,D" shows A, "途径点： B,C"
            // and D; "A,B" hides the middle line; a single "A" shows A as both start and end.
            String[] roadname = subscribeBean.roadname.split(",");
            address = roadname[0];
            if (roadname.length > 2) {//设置途径点（始、终点不算）
                String center = "途径点： ";
                for (int j = 1; j < roadname.length - 1; j++) {
                    center += roadname[j] + ",";
                }
                // Drops the trailing comma left by the loop.
                center = center.substring(0, center.length() - 1);
                viewHolder.tv_address_center.setText(center);
                viewHolder.tv_address_center.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_address_center.setVisibility(View.GONE);
            }
            viewHolder.tv_address_end.setText(roadname[roadname.length - 1]);
            // Roads are matched by gpsList's toString text, so push list entries must use that
            // same format for the marker to show.
            containsStr = subscribeBean.gpsList.toString();
            containsList = Deeper.getInstance().mUser.getPushMessageRoad();
        }
        if (containsList.contains(containsStr)) {
            viewHolder.iv_red.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_red.setVisibility(View.GONE);
        }
        viewHolder.tv_address.setText(address);
        // Time, two spaces, then the day text built by getWeeks.
        viewHolder.tv_time.setText(subscribeBean.time + "  " + getWeeks(subscribeBean.week));
        viewHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion waits for confirmation; its request carries action 3 and this row's
                // position, while the checkbox request below passes -1 instead.
                new AlertIOSDialog(mContext).builder().setMsg("确定删除该条路况订阅?").setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("userid", Deeper.getInstance().mUser.getUserid());
                            jsonObject.putOpt("action", 3);
                            jsonObject.putOpt("utype", 2);
                            jsonObject.putOpt("id", subscribeBean.id);
                            mContext.updateData(jsonObject, position);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
        viewHolder.layout_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen gets the mode flag, "write" as its action, the bean, a copy of
                // gpsList as an ArrayList, and the full list; the bean must be Parcelable and the
                // list an ArrayList at runtime, or the casts throw ClassCastException.
                Intent intent = new Intent(mContext, ActivitySubscribeAdd.class);
                intent.putExtra("address", isAddress);
                intent.putExtra("action", "write");
                intent.putExtra("data", (android.os.Parcelable) subscribeBean);
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.addAll(subscribeBean.gpsList);
                intent.putStringArrayListExtra("data_gps_list", arrayList);
                intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) subscribeBeanList);

                mContext.startActivity(intent);
            }
        });
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            // These fields capture this row's checkbox, numeric id and position when the row is
            // bound; Integer.parseInt runs here, so a non-numeric bean id throws during getView.
            CheckBox check = viewHolder.checkBox;
            int id = Integer.parseInt(subscribeBean.id);
            int p = position;
            @Override
            public void onClick(View view) {
                int action;
                // The click has already toggled the box, so isChecked gives the new state: checked
                // sends action 4 and records true, unchecked sends action 5 and removes the
                // position, which getView then renders as unchecked.
                if (check.isChecked()) {
                    action = 4;
                    check.setChecked(true);
                    isCheckMap.put(p, true);
                } else {
                    action = 5;
                    check.setChecked(false);
                    isCheckMap.remove(p);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.putOpt("userid", Deeper.getInstance().mUser.getUserid());
                    jsonObject.putOpt("action", action);
                    jsonObject.putOpt("utype", 2);
                    jsonObject.putOpt("id", id);
                    mContext.updateData(jsonObject, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


    /**
     * 获取当前是一周的哪几天
     *
     * @param week
     */
    private String getWeeks(String week) {
        // Maps a comma-separated list of day numbers 1 to 7 to display text; the full week and 1
        // to 5 have fixed labels, anything else is looked up day by day.
        String countWeek;
        if (week.equals("1,2,3,4,5,6,7")) {//每天
            countWeek = "每天";
        } else if (week.equals("1,2,3,4,5")) {//工作日
            countWeek = "工作日";
        } else {
            // Index 0 is empty so day numbers index the array directly: "1,3" gives " 周一 周三" with
            // a leading space, "6" gives "周六", and a value outside 0 to 7 or a non-number throws.
            String cStr[] = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            countWeek = "";
            if (week.contains(",")) {
                String[] weeks = week.split(",");
                for (int i = 0; i < weeks.length; i++) {
                    countWeek += " " + cStr[Integer.parseInt(weeks[i])];
                }
            } else {
                countWeek = cStr[Integer.parseInt(week)];
            }
        }
        return countWeek;
    }


    /**
     * Views of one row, kept as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView tv_address;
        TextView tv_address_center;
        TextView tv_address_end;
        TextView tv_time;
        CheckBox checkBox;
        ImageView iv_red;
        LinearLayout layout_delete;
        LinearLayout layout_write;
    }
}
