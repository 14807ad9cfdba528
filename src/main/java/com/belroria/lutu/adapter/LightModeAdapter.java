/*
 * Supplies the cards of a FancyCoverFlow from a list of mixed items, binding only ItemSmallPM
 * entries. Those entries take their fields partly from the item and partly from its JSONObject.
 * getCoverFlowItem inflates or reuses a card sized from the screen width and reads the required
 * JSON keys. It then fills in the rs text, speed, a time-and-place description and direction, and
 * loads a preview image. A play icon is hidden at each bind and shown again only after the preview
 * finishes loading for items whose nRT is not 1.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.FancyCoverFlowAdapter;
import com.belroria.lutu.view.ItemSmallPM;

import java.util.LinkedList;

import org.altalin.widget.TextViewDesc;
import org.json.JSONException;
import org.json.JSONObject;

public class LightModeAdapter extends FancyCoverFlowAdapter {
    private LinkedList<?> lstData = null;
    private Activity mContext;
    /**
     * Failed loads show image_error; images are cached on disk only and decoded as RGB_565.
     */
    private DisplayImageOptions options;
    private int screen_width;

    public LightModeAdapter(final Activity mContext, final LinkedList<?> lstData) {
        this.mContext = mContext;
        this.lstData = lstData;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;// 屏幕宽度
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_error)
                .resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return lstData.size();
    }

    @Override
    public Object getItem(int i) {
        return lstData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getCoverFlowItem(final int position, View reusableView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        if (reusableView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_light, null);
            viewHolder.tv_rs = (TextView) view.findViewById(R.id.textViewRS);
            viewHolder.tv_speed = (TextView) view.findViewById(R.id.textViewASpeed);
            viewHolder.tv_time = (TextViewDesc) view.findViewById(R.id.textViewTM);
            viewHolder.tv_direction = (TextView) view.findViewById(R.id.textViewDirection);
            viewHolder.imageViewPlay = (ImageView) view.findViewById(R.id.imageViewPlay);
            viewHolder.rl_root = (LinearLayout) view.findViewById(R.id.rl_root);
            viewHolder.imageViewPreview = (ImageView) view.findViewById(R.id.imageViewPreview);
            ViewGroup.LayoutParams layoutParams = viewHolder.rl_root.getLayoutParams();
            // Width is the screen width divided by 1.2 and truncated: 1080 px gives 900 px.
            int width = (int) (screen_width / 1.2);
            layoutParams.width = width;
            viewHolder.rl_root.setLayoutParams(layoutParams);
            view.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutParams));
            view.setTag(viewHolder);
        } else {
            view = reusableView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (position > lstData.size())
            return null;

        if (lstData.get(position) instanceof ItemSmallPM) {
            ItemSmallPM item = (ItemSmallPM) lstData.get(position);
            JSONObject data = item.jsData;
            // getString throws JSONException when "rs" or "t", or "tu" for an nRT other than 1, is
            // missing. All of these are read before any text is set, so on failure the catch only
            // prints the error and the card comes back without this item's data.
            try {
                String rs = data.getString("rs");
                data.optDouble("is");
                String t = data.getString("t");
                Integer fBearing = Local.getDirectionByBearing(item.fBearing);
                String img = "";
                // Items with nRT 1 take their image from item.u and never show the play icon; the
                // others read the JSON key "tu".
                if (item.nRT == 1) {
                    viewHolder.imageViewPlay.setVisibility(View.GONE);
                    img = item.u;
                } else {
                    img = data.getString("tu");
                }

                viewHolder.tv_rs.setText(rs);
                // Speed text comes from Local.getMaxSpeed, given item.is, item.as and nRT.
                viewHolder.tv_speed.setText(Local.getMaxSpeed(Double.valueOf(item.is), Double.valueOf(item.as), item.nRT));
                viewHolder.tv_time.setTextEx(Local.getDesc(t, item.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));
                // TextView.setText(int) treats the int as a string resource id.
                viewHolder.tv_direction.setText(fBearing.intValue());

                // Copied into final locals so the anonymous listener can still use them after this
                // method returns.
                final int nRt = item.nRT;
                final ImageView iv = viewHolder.imageViewPlay;
                if(iv != null){
                    // The icon is hidden first, so a reused card does not keep showing it while
                    // the new preview loads.
                    iv.setVisibility(View.GONE);
                }

                // displayImage binds the loaded bitmap straight into the preview view; the
                // listener only toggles the play icon.
                ImageLoader.getInstance().displayImage(img, viewHolder.imageViewPreview, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (nRt != 1) {
                            iv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    static class ViewHolder {
        LinearLayout rl_root;
        private ImageView imageViewPreview;
        private ImageView imageViewPlay;
        private TextView tv_rs;
        private TextView tv_speed;
        private TextViewDesc tv_time;
        private TextView tv_direction;
    }
}
