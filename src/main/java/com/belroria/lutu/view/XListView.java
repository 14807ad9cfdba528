/*
 * Runs pull to refresh and load more from onTouchEvent, which resizes the header and footer as the
 * finger moves and decides what to do on release; startRefresh and startLoadMore then call the
 * IXListViewListener. The refreshing and loading flags block a second request until the caller
 * ends it with stopRefresh or stopLoadMore. The header's pull depth is the layout height of
 * headerContent, and the footer's is its bottom padding beyond footerPad.
 */
package com.belroria.lutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull to refresh and load more. One header row is always the list's first row
 * (position 0, zero high while idle), so adapter rows start at position 1; a footer row follows
 * them. Pulling the header past its full height and letting go refreshes; tapping the footer, or
 * pulling up past it at the end of the list, loads more.
 */
public class XListView extends ListView {

	/**
	 * Finger travel per pixel of pull: a 108 px drag opens the header by 60 px.
	 */
	private static final float PULL_RATIO = 1.8f;
	private static final int LOAD_MORE_PULL = 50;// dp

	private IXListViewListener listener;
	private LinearLayout header;
	private LinearLayout headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	private LinearLayout footer;
	private ProgressBar footerProgress;
	private TextView footerHint;

	/**
	 * These are the header height that must be exceeded to refresh (60 dp), the pull beyond
	 * footerPad needed to load more (50 dp), and the footer's resting top and bottom padding (10
	 * dp).
	 */
	private int headerFullHeight;
	private int loadMorePull;
	private int footerPad;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	/**
	 * Raw Y of the previous touch event, -1 when no gesture is being tracked.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		initUI(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		headerFullHeight = (int) (60 * density);
		loadMorePull = (int) (LOAD_MORE_PULL * density);

		header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		headerContent.addView(headerProgress, new LinearLayout.LayoutParams((int) (30 * density), (int) (30 * density)));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerTime.setVisibility(View.GONE);
		texts.addView(headerHint);
		texts.addView(headerTime);
		headerContent.addView(texts);
		// The content starts zero high inside the header, so the idle header row takes no space.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		footerPad = (int) (10 * density);
		footer.setPadding(0, footerPad, 0, footerPad);
		footerProgress = new ProgressBar(context);
		footerProgress.setVisibility(View.GONE);
		footer.addView(footerProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		footerHint = new TextView(context);
		footerHint.setText("查看更多");
		footer.addView(footerHint);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		footerAdded = true;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Disabling collapses any open header, and the touch code then leaves it closed.
			setHeaderHeight(0);
		}
	}

	/** A disabled footer stays in the list but shows nothing and takes no taps. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(enable && loading ? View.VISIBLE : View.GONE);
		footer.setClickable(enable);
		int pad = enable ? footerPad : 0;
		footer.setPadding(0, pad, 0, pad);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
		headerTime.setVisibility(View.VISIBLE);
	}

	/** Ends a refresh; does nothing when none runs. */
	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText("查看更多");
	}

	/** Takes the footer out of the list for good, so no more loading is offered. */
	public void removeFootView() {
		if (footerAdded) {
			removeFooterView(footer);
			footerAdded = false;
		}
		loading = false;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		// Reads the requested height from the layout params rather than the measured one, so it
		// changes at once.
		return headerContent.getLayoutParams().height;
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerFullHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText("正在加载...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// The guard stops a tap during a running load, or after removeFootView, from sending a
		// second request.
		if (!pullLoadEnable || !footerAdded || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start sets the start here, so this move pulls nothing.
			if (lastY < 0) {
				lastY = ev.getRawY();
			}
			// Raw screen coordinates keep the delta independent of the list content moving.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulling down at the top opens the header. Once it is open, moves in both directions
			// resize it, and the event is consumed so the list does not scroll meanwhile;
			// setSelection(0) keeps the header row in view.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (dy / PULL_RATIO));
				headerHint.setText(getHeaderHeight() > headerFullHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			}
			// At the last row, which is the footer, pulling up grows its bottom padding, never
			// below footerPad. Example at density 2: footerPad is 20 px and loadMorePull 100 px,
			// so a 200 px upward drag adds 111 px, above 100, and the release hint shows. This
			// event still reaches the list.
			if (pullLoadEnable && footerAdded && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footer.getPaddingBottom() > footerPad || dy < 0)) {
				int pull = Math.max(footerPad, footer.getPaddingBottom() - (int) (dy / PULL_RATIO));
				footer.setPadding(0, footerPad, 0, pull);
				footerHint.setText(pull - footerPad > loadMorePull ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// A release past full height starts the refresh with the header held open; a shorter
			// pull, or a cancel, closes the header.
			if (pullRefreshEnable && !refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > headerFullHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullLoadEnable && footerAdded) {
				// The footer springs back either way; only a release beyond loadMorePull loads,
				// and otherwise the hint is reset unless a load is already running.
				boolean pulled = footer.getPaddingBottom() - footerPad > loadMorePull;
				footer.setPadding(0, footerPad, 0, footerPad);
				if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
					startLoadMore();
				} else if (!loading) {
					footerHint.setText("查看更多");
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Receives the pull to refresh and the load more requests.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
