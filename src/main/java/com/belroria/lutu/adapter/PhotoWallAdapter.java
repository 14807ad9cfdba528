/*
 * Feeds a grid of photo cells from a list of ItemPm records. The constructor pads the list with
 * null entries so that empty cells follow the last real item. Each cell's child views are looked
 * up once and kept in a ViewHolder stored as the view's tag. getView then either binds a record
 * (image from its URL, trimmed time, address, speed text, play icon) or blanks the cell when the
 * entry is null.
 */
package com.belroria.lutu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemPm;

import java.util.List;

public class PhotoWallAdapter extends BaseAdapter{
	Context context;
	List<ItemPm> itemSmallPMList;
	private DisplayImageOptions options;
	/**
	 * The caller's list is mutated in place. The remainder is re-read on every pass because each
	 * add grows the list, so padding stops at the next multiple. For example, 7 items with
	 * page_num_set 6 grow to 12. A page_num_set of zero throws ArithmeticException.
	 */
	public PhotoWallAdapter(Context context,
			List<ItemPm> itemSmallPMList,int page_num_set) {
		this.context = context;
		this.itemSmallPMList = itemSmallPMList;
		 // pad with nulls so the list fills whole pages
		 if(itemSmallPMList.size()%page_num_set!=0){
			 for (int i = 0; i < itemSmallPMList.size()%page_num_set; i++) {
				itemSmallPMList.add(null);
			}
		}
		 // Images are cached on disk only, not in memory, and decoded as RGB_565. A failed load
		 // shows image_error.
		 options = new DisplayImageOptions.Builder()
	        .showImageOnFail(R.drawable.image_error)
	        .resetViewBeforeLoading(false)
	        .cacheInMemory(false)
	        .cacheOnDisk(true)
	        .bitmapConfig(Bitmap.Config.RGB_565)
	        .build();
	}
	@Override
	public int getCount() {
		return itemSmallPMList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemSmallPMList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        // Child views are inflated and looked up only for a new cell; a recycled cell reuses the
        // holder kept in its tag.
        if (convertView == null) {  
            holder = new ViewHolder();  
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);  
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_bg);  
            holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_kmvalue=(TextView) convertView.findViewById(R.id.tv_kmvalue);
            holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
            holder.layout_speed=(LinearLayout) convertView.findViewById(R.id.layout_speed);
            holder.progressBarLoading=(ProgressBar) convertView.findViewById(R.id.progressBarLoading);
            holder.ib_play=(ImageView) convertView.findViewById(R.id.ib_play);
            convertView.setTag(holder);  
        }else {
			holder = (ViewHolder) convertView.getTag();
		}
        // Null entries are padding and render as a blank cell with the speed row, progress bar and
        // play icon hidden.
        if(itemSmallPMList.get(position)!=null){
        	 ItemPm itemSmallPM = itemSmallPMList.get(position);
        	 holder.layout_speed.setVisibility(View.VISIBLE);
        	 ImageLoader.getInstance().displayImage(itemSmallPM.strImgUrl,  holder.iv, options);
             // Drops everything from the last colon on, so "08:15:42" shows as "08:15". The time
             // must contain a colon, otherwise lastIndexOf returns -1 and substring throws.
             String time=itemSmallPM.t.substring(0,itemSmallPM.t.lastIndexOf(":"));
             holder.tv_time.setText(time);
             holder.tv_address.setText(itemSmallPM.rs);
             // An nRT of 1 hides the play icon and any other value shows it. The same value is
             // passed to getMaxSpeed below.
             int play_type=itemSmallPM.nRT;
             if(play_type==1){
            	 holder.ib_play.setVisibility(View.GONE);
             }else {
            	 holder.ib_play.setVisibility(View.VISIBLE);
			}
             holder.tv_kmvalue.setText(Local.getMaxSpeed(Double.valueOf(itemSmallPM.is),Double.valueOf( itemSmallPM.as),itemSmallPM.nRT)); 
        }else {
            // Cancels any image load still pending for this recycled ImageView, so a late bitmap
            // from an earlier record does not replace the default background.
            ImageLoader.getInstance().cancelDisplayTask(holder.iv);
            holder.iv.setImageResource(R.drawable.ic_picbg_default);
            holder.tv_time.setText("");
            holder.tv_address.setText("");
            holder.tv_kmvalue.setText("");
            holder.layout_speed.setVisibility(View.GONE);
            holder.progressBarLoading.setVisibility(View.GONE);
            holder.ib_play.setVisibility(View.GONE);
		}

		return convertView;
	}
	/**
	 * Holds the cell's child views so that findViewById runs only once per inflated view.
	 */
	static class ViewHolder {  
	    ImageView iv;
	    TextView tv_address;
	    TextView tv_kmvalue;
	    TextView tv_time;
	    LinearLayout layout_speed;
	    ProgressBar progressBarLoading;
	    ImageView ib_play;
	}
}
