/*
 * Feeds a grid of picture cells from ItemDetailPic records, padding the list with nulls to a
 * multiple of six in the constructor. getView reuses cells through a ViewHolder tag and starts a
 * 320x180 image load for each real record. The bitmap is written back only if the cell still shows
 * that record when loading ends. The type string given at construction decides whether the speed
 * text comes from getMaxSpeed or getSpeed. Null entries show the default background with the speed
 * row hidden, and every cell hides the play icon.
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
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemDetailPic;

import java.util.List;

public class PicGridViewAdapter extends BaseAdapter {
	private Context context;
	private List<ItemDetailPic> itemDetailPicList;
	private DisplayImageOptions options;
	private String type;
	/**
	 * The list passed in is mutated in place. Because size() is re-read on each pass, the padding
	 * loop runs until the size reaches a multiple of six: 8 items grow to 12, 11 grow to 12, and
	 * 12 stay at 12.
	 */
	public PicGridViewAdapter(Context context,
			List<ItemDetailPic> itemDetailPicList, String type) {
		super();
		this.context = context;
		this.itemDetailPicList = itemDetailPicList;
		this.type = type;
		// pad with nulls so the list fills whole pages of six
		if (itemDetailPicList.size() % 6 != 0) {
			for (int i = 0; i < itemDetailPicList.size() % 6; i++) {
				itemDetailPicList.add(null);
			}
		}
		// Every load this adapter starts shares these options: disk cache only, no memory cache,
		// RGB_565 decoding and an error drawable on failure.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.image_error)
				.resetViewBeforeLoading(false).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return itemDetailPicList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDetailPicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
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
        if(itemDetailPicList.get(position)!=null){
        	final ItemDetailPic itemDetailPic=itemDetailPicList.get(position);
        	holder.layout_speed.setVisibility(View.VISIBLE);
        	 // loadImage decodes to this target size and delivers the bitmap through the listener
        	 // instead of binding the view, so the adapter sets the bitmap itself.
        	 ImageSize mImageSize = new ImageSize(320, 180);
        	 final ViewHolder finalHolder = holder;
        	 // The default background shows until the load finishes. The ImageView is tagged with
        	 // this record, and that tag is the token the callback checks.
        	 holder.iv.setImageResource(R.drawable.ic_picbg_default);
        	 holder.iv.setTag(itemDetailPic);
	         ImageLoader.getInstance().loadImage(itemDetailPic.img_url, mImageSize, options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// This is a reference comparison. If the cell was recycled for another record
					// or for padding before the load finished, its tag has changed and the stale
					// bitmap is dropped.
					if (finalHolder.iv.getTag() == itemDetailPic) {
						finalHolder.iv.setImageBitmap(loadedImage);
					}
				}
			 });
             String speed = null;
             // Only the exact string "picture" selects getMaxSpeed with mode 1. Any other type
             // uses getSpeed on is alone, and a null type throws.
             if(type.compareTo("picture")==0){
            	 speed=Local.getMaxSpeed(itemDetailPic.is,itemDetailPic.as,1);
             }else{
            	 speed=Local.getSpeed(itemDetailPic.is);
             }

             holder.tv_kmvalue.setText(speed); 
             // Cuts the time at its last colon, so "08:15:42" shows as "08:15". A time with no
             // colon makes substring throw.
             String time=itemDetailPic.t.substring(0,itemDetailPic.t.lastIndexOf(":"));
             holder.tv_time.setText(time);
             holder.tv_address.setText(itemDetailPic.rs);
        }else {
            // Clearing the tag makes any load still running for this ImageView fail the check in
            // onLoadingComplete, so its bitmap is not shown here.
            holder.iv.setTag(null);
            holder.iv.setImageResource(R.drawable.ic_picbg_default);
            holder.layout_speed.setVisibility(View.GONE);
            holder.progressBarLoading.setVisibility(View.GONE);
		}
		
        // Runs after both branches, so no cell in this grid ever shows the play icon.
        holder.ib_play.setVisibility(View.GONE);
		return convertView;
	}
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
