/*
 * Shows items from a shared list as cards in a cover-flow widget. Only `ItemSmallPM` entries get a
 * card, and their `nRT` value picks one of three layouts. Each layout is filled from the item's
 * JSON fields and its own speed, GPS and bearing values. The preview picture loads asynchronously
 * through Universal Image Loader. Every card is sized from the screen width captured in the
 * constructor.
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
import com.nostra13.universalimageloader.core.assist.ImageSize;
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

public class MapModeAdapter extends FancyCoverFlowAdapter {

	/**
	 * Held by reference, so `getCount` and `getCoverFlowItem` always see the caller's current
	 * contents. Elements that are not `ItemSmallPM` yield no view.
	 */
	private LinkedList<?> lstData = null;
	private Activity mContext = null;
	private DisplayImageOptions options;
	private int screen_width;

	public MapModeAdapter(Activity context, LinkedList<?> _lstData) {
		mContext = context;
		lstData = _lstData;
		/* 获得屏幕宽度 */
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Read once at construction and used only to size each card. The value goes stale if the
		// display width changes later.
		screen_width = dm.widthPixels;

		// 初始化图片加载
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_error).resetViewBeforeLoading(false)
				.cacheInMemory(false).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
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
		// The id is just the position, so ids shift when entries are inserted or removed.
		return i;
	}

	@Override
	public View getCoverFlowItem(final int position, View reusableView, ViewGroup parent) {

		// Stays null when the entry is not an `ItemSmallPM`, and null is what is then returned.
		View vw = null;
		// `reusableView` is ignored: every call inflates a new layout, so no state carries over
		// between cards.
		if (lstData.get(position) instanceof ItemSmallPM) {
			ItemSmallPM item = (ItemSmallPM) lstData.get(position);
			JSONObject data = item.jsData;
			try {
				int rt = item.nRT;
				// Values 1, 2 and 3 pick the picture, video and event layouts. All three share the
				// `rs` and `t` fields, while `pn`, `mt`, and `un`/`et` are specific to each
				// branch.
				if (rt == 1) {
					vw = LayoutInflater.from(mContext).inflate(R.layout.item_picture, null);
					String rs = data.getString("rs");
					TextView textViewRS = (TextView) vw.findViewById(R.id.textViewRS);
					textViewRS.setText(rs);

					String t = data.getString("t");
					TextViewDesc textViewTM = (TextViewDesc) vw.findViewById(R.id.textViewTM);
					textViewTM.setTextEx(Local.getDesc(t, item.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));

					TextView textViewASpeed = (TextView) vw.findViewById(R.id.textViewASpeed);
					textViewASpeed.setText(Local.getMaxSpeed(Double.valueOf(item.is), Double.valueOf(item.as), item.nRT));

					int pn = data.getInt("pn");
					TextView textViewPN = (TextView) vw.findViewById(R.id.textViewPN);
					textViewPN.setText(Integer.toString(pn));

					TextView textViewDirection = (TextView) vw.findViewById(R.id.textViewDirection);
					// `TextView.setText(int)` treats the number as a string resource id, so the
					// result of `getDirectionByBearing` must be a valid resource id.
					textViewDirection.setText(Local.getDirectionByBearing(item.fBearing).intValue());


				} else if (rt == 2) {
					vw = LayoutInflater.from(mContext).inflate(R.layout.item_video, null);
					String rs = data.getString("rs");
					TextView textViewRS = (TextView) vw.findViewById(R.id.textViewRS);
					textViewRS.setText(rs);

					String t = data.getString("t");
					TextViewDesc textViewTM = (TextViewDesc) vw.findViewById(R.id.textViewTM);
					textViewTM.setTextEx(Local.getDesc(t, item.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));

					TextView textViewASpeed = (TextView) vw.findViewById(R.id.textViewASpeed);
					textViewASpeed.setText(Local.getMaxSpeed(Double.valueOf(item.is), Double.valueOf(item.as), item.nRT));

					int mt = data.getInt("mt");
					TextView textViewMT = (TextView) vw.findViewById(R.id.textViewMT);

					textViewMT.setText(Local.getTimeString(mt));
					TextView textViewDirection = (TextView) vw.findViewById(R.id.textViewDirection);
					textViewDirection.setText(Local.getDirectionByBearing(item.fBearing).intValue());

				} else if (rt == 3) {
					vw = LayoutInflater.from(mContext).inflate(R.layout.item_event, null);
					String rs = data.getString("rs");
					TextView textViewRS = (TextView) vw.findViewById(R.id.textViewRS);
					textViewRS.setText(rs);

					String t = data.getString("t");
					TextViewDesc textViewTM = (TextViewDesc) vw.findViewById(R.id.textViewTM);
					textViewTM.setTextEx(Local.getDesc(t, item.gps, Deeper.getInstance().mUser.getLocatedCityGPS()));

					String un = data.getString("un");
					TextView textViewUN = (TextView) vw.findViewById(R.id.textViewUN);
					textViewUN.setText(un);

					int et = data.getInt("et");
					String name = Local.getEventString(mContext, et);
					TextView textViewET = (TextView) vw.findViewById(R.id.textViewET);
					textViewET.setText(name);
				}

				// These lookups run after the branch, so every layout reached here needs
				// `imageViewPreview` and `rl_root`. `imageViewPlay` may be absent, which is why it
				// is null-checked.
				final ImageView imageView = (ImageView) vw.findViewById(R.id.imageViewPreview);
				// The listener can only capture final locals, hence this copy of `rt`.
				final int nRt = rt;
				final ImageView imageViewPlay = (ImageView) vw.findViewById(R.id.imageViewPlay);

				// 设置图片尺寸
				ImageSize mImageSize = new ImageSize(320, 180);
				
				// The play overlay stays hidden until the thumbnail arrives, so it never sits over
				// an empty preview.
				if (imageViewPlay != null) {
					imageViewPlay.setVisibility(View.GONE);
				}
				// 加载图片
				ImageLoader.getInstance().loadImage(data.getString("tu"), mImageSize, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						// `loadImage` is not tied to any view, so the decoded bitmap is placed on
						// the captured `ImageView` by hand.
						imageView.setImageBitmap(loadedImage);
						// Only video cards (`rt` 2) show the play overlay once the picture is
						// present.
						if ((nRt == 2) && (imageViewPlay != null)) {
							imageViewPlay.setVisibility(View.VISIBLE);
						}
					}
				});

				// 计算子项的宽度
				LinearLayout rl_root = (LinearLayout) vw.findViewById(R.id.rl_root);
				ViewGroup.LayoutParams layoutParams = rl_root.getLayoutParams();
				// Each card is slightly narrower than the screen, so its neighbours stay visible.
				// For example, 1080 / 1.15 = 939.13, truncated to 939 px.
				int width = (int) (screen_width / 1.15);
				layoutParams.width = width;
				rl_root.setLayoutParams(layoutParams);
				// The adjusted width is also wrapped as cover-flow layout params, because the
				// gallery needs its own params type on each child.
				vw.setLayoutParams(new FancyCoverFlow.LayoutParams(layoutParams));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return vw;
	}

}
