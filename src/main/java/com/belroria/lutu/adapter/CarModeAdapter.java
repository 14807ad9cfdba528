/*
 * Supplies the cards of a FancyCoverFlow from a list of mixed items, of which only ItemSmallCM
 * entries are bound. The constructor measures the screen width and sets up image options.
 * getCoverFlowItem inflates a card once and keeps its child views in a ViewHolder tag. On each
 * call it fills in speed, direction, a time-and-place description, and the start and end
 * addresses. When the item has pictures, the first one is loaded asynchronously at reduced size
 * and the full card is shown; without pictures, a fixed background replaces the preview and the
 * extra parts are hidden.
 */
package com.belroria.lutu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.utils.DateUtil;
import com.belroria.lutu.view.FancyCoverFlow;
import com.belroria.lutu.view.FancyCoverFlowAdapter;
import com.belroria.lutu.view.ItemSmallCM;

import java.util.LinkedList;

import org.altalin.widget.TextViewDesc;

public class CarModeAdapter extends FancyCoverFlowAdapter {

    /**
     * The live list behind the cover flow; getLstData hands out this same reference, so changes
     * made through it are seen by getCount and getCoverFlowItem.
     */
    private LinkedList<?> lstData = null;
    private Context context = null;
    private DisplayImageOptions options;
    private int screen_width;

    public LinkedList<?> getLstData() {
        return lstData;
    }

    public CarModeAdapter(Activity context, LinkedList<?> lstData) {
        this.context = context;
        this.lstData = lstData;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screen_width = dm.widthPixels;// 屏幕宽度
        // Failed loads show image_error; bitmaps are cached on disk only, not in memory, and are
        // decoded as RGB_565, which takes two bytes per pixel.
        options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_error).resetViewBeforeLoading(false).cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
    public View getCoverFlowItem(int position, View reusableView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        if (reusableView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_carmode, null);
            viewHolder.tv_start = (TextView) view.findViewById(R.id.textViewAddrStart);
            viewHolder.tv_stop = (TextView) view.findViewById(R.id.textViewAddrStop);
            viewHolder.tv_time = (TextViewDesc) view.findViewById(R.id.textViewTM);
            viewHolder.tv_speed = (TextView) view.findViewById(R.id.textViewASpeed);
            viewHolder.tv_unit = (TextView) view.findViewById(R.id.tv_unit);
            viewHolder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.direction = (TextView) view.findViewById(R.id.textViewDirection);
            viewHolder.rl_root = (LinearLayout) view.findViewById(R.id.rl_root);
            viewHolder.imageViewPreview = (ImageView) view.findViewById(R.id.imageViewPreview);
            viewHolder.iv_top_icon = (ImageView) view.findViewById(R.id.iv_top_icon);
            viewHolder.layout_bottom = (RelativeLayout) view.findViewById(R.id.layout_bottom);

            ViewGroup.LayoutParams layoutParams = viewHolder.rl_root.getLayoutParams();
            // Width is the screen width divided by 1.15 and truncated: 1080 px gives 939.1, so 939
            // px.
            int width = (int) (screen_width / 1.15);
            layoutParams.width = width;
            viewHolder.rl_root.setLayoutParams(layoutParams);
            view.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutParams));
            view.setTag(viewHolder);
        } else {
            view = reusableView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // An entry of any other type leaves a reused card with its previous content and a new card
        // with the inflated layout's defaults.
        if (lstData.get(position) instanceof ItemSmallCM) {
            ItemSmallCM itemSmallCM = (ItemSmallCM) lstData.get(position);
            // Speed comes from the first GPS point, so lstGPS must hold at least one point, or
            // LinkedList.getFirst throws NoSuchElementException.
            viewHolder.tv_speed.setText(Local.getSpeed(Double.valueOf(itemSmallCM.lstGPS.getFirst().Speed)));
            // TextView.setText(int) takes a string resource id, so the value derived from the
            // bearing is used as a resource id.
            viewHolder.direction.setText(Local.getDirectionByBearing(itemSmallCM.fBearing).intValue());
            // The description is built from the end time as text, the item's gps value and the
            // located city of the current user.
            String content = Local.getDesc(DateUtil.getString(itemSmallCM.etime), itemSmallCM.gps, Deeper.getInstance().mUser.getLocatedCityGPS());
            viewHolder.tv_time.setTextEx(content);

            // Null addresses are set to empty text, so a reused card never keeps the previous
            // item's address.
            if (itemSmallCM.startAddress != null) {
                viewHolder.tv_start.setText(itemSmallCM.startAddress);
            } else {
                viewHolder.tv_start.setText("");
            }

            if (itemSmallCM.endAddress != null) {
                viewHolder.tv_stop.setText(itemSmallCM.endAddress);
            } else {
                viewHolder.tv_stop.setText("");
            }

            LinkedList<ItemDetailPic> itemDetailPics = itemSmallCM.itemDetailPics;
            if (itemDetailPics.size() > 0) {
                ItemDetailPic startItem = itemDetailPics.get(0);
                final ViewHolder finalViewHolder = viewHolder;
                // The preview is decoded for a 320 by 180 pixel target instead of at full size.
                ImageSize mImageSize = new ImageSize(320, 180);
                // The URL goes into the view's tag before the asynchronous load starts. The
                // callback sets the bitmap only if the tag still holds that URL, so a card reused
                // for another item during the load keeps the right image.
                viewHolder.imageViewPreview.setTag(startItem.sUrl);
                ImageLoader.getInstance().loadImage(startItem.sUrl, mImageSize, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        if (imageUri != null && imageUri.equals(finalViewHolder.imageViewPreview.getTag())) {
                            finalViewHolder.imageViewPreview.setImageBitmap(loadedImage);
                        }
                    }
                });

                // With pictures, the card shows its number, top icon, bottom bar and time, and the
                // speed is captioned 当前车速 (current speed); the branch below hides those parts and
                // uses 平均车速 (average speed).
                viewHolder.tv_num.setVisibility(View.VISIBLE);
                viewHolder.iv_top_icon.setVisibility(View.VISIBLE);
                viewHolder.layout_bottom.setVisibility(View.VISIBLE);
                viewHolder.tv_time.setVisibility(View.VISIBLE);
                viewHolder.tv_unit.setText("当前车速");
            } else {
                // Clearing the tag makes any load still running for the card's earlier item fail
                // the URL check, so it cannot replace the fixed background.
                viewHolder.imageViewPreview.setTag(null);
                viewHolder.imageViewPreview.setImageResource(R.drawable.bg_car_zjb);
                viewHolder.tv_num.setVisibility(View.GONE);
                viewHolder.iv_top_icon.setVisibility(View.GONE);
                viewHolder.layout_bottom.setVisibility(View.GONE);
                viewHolder.tv_time.setVisibility(View.GONE);
                viewHolder.tv_unit.setText("平均车速");
            }
        }

        return view;
    }

    /**
     * Child views of one card, stored in its tag so reuse skips the lookups.
     */
    static class ViewHolder {
        private LinearLayout rl_root;
        private ImageView imageViewPreview;
        private ImageView iv_top_icon;
        private TextView tv_start;
        private TextView tv_stop;
        private TextViewDesc tv_time;
        private TextView tv_speed;
        private TextView tv_unit;
        private TextView tv_num;
        private TextView direction;
        private RelativeLayout layout_bottom;
    }
}
