package org.altalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.belroria.lutu.entity.ItemDetailPic;
import com.belroria.lutu.imp.OnFlipperClickListener;
import com.belroria.lutu.imp.OnImageChangedListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;

/**
 * Picture flipper: one ImageView child per added item, in the same order as the item list.
 * A horizontal fling turns to the next or previous picture, a tap reports a click, and
 * switchPlay starts or stops turning on by itself every PLAY_INTERVAL ms. Every turn reports the
 * shown index and its item to the OnImageChangedListener.
 */
public class ViewFlipperEx extends ViewFlipper {

	private static final int PLAY_INTERVAL = 2000;
	private static final int FLING_MIN = 50;

	private LinkedList<ItemDetailPic> lstItems = new LinkedList<ItemDetailPic>();
	private OnImageChangedListener onImageChanged;
	private OnFlipperClickListener onFlipperClick;
	private ProgressCar progressCar;
	private boolean canTouch = true;
	private boolean playing = false;
	private GestureDetector gestureDetector;

	private final Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (playing) {
				goNext();
				postDelayed(this, PLAY_INTERVAL);
			}
		}
	};

	public ViewFlipperEx(Context context) {
		super(context);
		initUI(context);
	}

	public ViewFlipperEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	private void initUI(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onFlipperClick != null) {
					onFlipperClick.onFlipperClick();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				if (Math.abs(dx) < FLING_MIN || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				if (dx < 0) {
					goNext();
				} else {
					goPrev();
				}
				return true;
			}
		});
	}

	public void setOnImageChanged(OnImageChangedListener listener) {
		onImageChanged = listener;
	}

	public void setOnFlipperClickListener(OnFlipperClickListener listener) {
		onFlipperClick = listener;
	}

	/** The time bar whose text the image listener updates; it is redrawn after each turn. */
	public void setProgressCar(ProgressCar progressCar) {
		this.progressCar = progressCar;
	}

	/** While false, touches are not taken. */
	public void setCanTouch(boolean canTouch) {
		this.canTouch = canTouch;
	}

	/** Adds the item's picture, loaded from its URL, as the last child. */
	public void addImageView(ItemDetailPic item, ImageView.ScaleType scaleType) {
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(scaleType);
		addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		lstItems.add(item);
		ImageLoader.getInstance().displayImage(item.sUrl, iv);
	}

	public LinkedList<ItemDetailPic> getItems() {
		return lstItems;
	}

	public LinkedList<ItemDetailPic> getLstItems() {
		return lstItems;
	}

	public int getImageCount() {
		return getChildCount();
	}

	public int getImagePos() {
		return getDisplayedChild();
	}

	/** Removes all pictures; the item list is kept until clearList. */
	public void clearViews() {
		removeAllViews();
	}

	/** Starts a new item list, so a list handed out earlier keeps its items. */
	public void clearList() {
		lstItems = new LinkedList<ItemDetailPic>();
	}

	/** Shows the first picture; reports it only when notify is true. */
	public void goFirst(boolean notify) {
		if (getChildCount() == 0) {
			return;
		}
		setDisplayedChild(0);
		if (notify) {
			imageChanged(true);
		}
	}

	/** Shows the picture at pos; an index outside the pictures is ignored. */
	public void goTo(int pos) {
		if (pos < 0 || pos >= getChildCount()) {
			return;
		}
		setDisplayedChild(pos);
		imageChanged(true);
	}

	/** Turns to the next picture, from the last back to the first. */
	public void goNext() {
		if (getChildCount() == 0) {
			return;
		}
		showNext();
		imageChanged(false);
	}

	/** Turns to the previous picture, from the first round to the last. */
	public void goPrev() {
		if (getChildCount() == 0) {
			return;
		}
		showPrevious();
		imageChanged(false);
	}

	/**
	 * Starts turning on by itself when stopped and stops it when running. owner is the caller's
	 * view and is not needed here.
	 */
	public void switchPlay(View owner) {
		if (playing) {
			stopPlay();
		} else {
			playing = true;
			postDelayed(playRunnable, PLAY_INTERVAL);
		}
	}

	public void stopPlay() {
		playing = false;
		removeCallbacks(playRunnable);
	}

	private void imageChanged(boolean seek) {
		int pos = getDisplayedChild();
		if (onImageChanged != null) {
			onImageChanged.onImageChanged(pos, seek, pos < lstItems.size() ? lstItems.get(pos) : null);
		}
		if (progressCar != null) {
			progressCar.invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canTouch) {
			return false;
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlay();
		super.onDetachedFromWindow();
	}
}
