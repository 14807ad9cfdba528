/*
 * Drags list rows sideways in dispatchTouchEvent before ListView sees the touch. Each row is a
 * MenuRow that MenuAdapter builds around the client adapter's view, with the menu laid just past
 * the right edge, so scrolling the row left reveals it. openRow tracks the one revealed row. A
 * down on another row, a rebind to another position or a new adapter closes it. A row's menu is
 * built once through the creator and reused whenever that row is recycled.
 */
package com.belroria.lutu.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows, swiped left, slide aside to show the buttons the SwipeMenuCreator put in
 * their SwipeMenu. A button tap reports the row position, the menu and the button index; when the
 * listener returns false the row closes again. One row is open at a time.
 */
public class SwipeMenuListView extends ListView {

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * The distance in pixels a finger must move before the gesture counts as a swipe rather than a
     * tap.
     */
    private int touchSlop;
    private float downX, downY;
    /**
     * The row's scroll offset at the down event, so a drag on an open row continues from its open
     * offset instead of from 0.
     */
    private int startScroll;
    private boolean swiping;
    /**
     * The row under the current gesture's down event. It is null when the down hit no row or a
     * view that is not a MenuRow, such as a header.
     */
    private MenuRow touchRow;
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The new rows start closed, so an open-row reference from the old adapter is dropped.
        // ListView only ever sees the wrapper.
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    private MenuRow rowAt(float x, float y) {
        // pointToPosition gives an adapter position and getChildAt wants a child index. With the
        // first visible position 5, position 7 is child 2.
        int pos = pointToPosition((int) x, (int) y);
        if (pos == INVALID_POSITION) {
            return null;
        }
        View v = getChildAt(pos - getFirstVisiblePosition());
        return v instanceof MenuRow ? (MenuRow) v : null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchRow = rowAt(downX, downY);
                startScroll = touchRow != null ? touchRow.getScrollX() : 0;
                // A down on another row snaps the open row shut without animation. A down on the
                // open row leaves it open, so it can be dragged closed or its buttons tapped.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // The swipe starts once per gesture, only when the row has a menu and the
                // horizontal move exceeds both the slop and the vertical move. With a slop of 16,
                // dx -20 and dy 5 swipes, while dx -20 and dy 30 lets the list scroll.
                if (!swiping && touchRow != null && touchRow.getMenuWidth() > 0
                        && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // ListView has already taken the down event. A synthetic cancel makes it drop
                    // its pressed state and click or scroll tracking. After that, move events stop
                    // reaching it.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The scroll is startScroll minus dx, clamped to [0, menuWidth]. With a
                    // 200-pixel menu, a closed row and dx -120 give 120, and dx -300 gives 200. An
                    // open row (200) with dx +80 gives 120.
                    int x = Math.max(0, Math.min(touchRow.getMenuWidth(), startScroll - (int) dx));
                    touchRow.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row snaps open past half the menu and closed otherwise. For a 200-pixel
                    // menu, 101 opens it and 100 closes it.
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.scrollTo(touchRow.getMenuWidth(), 0);
                        openRow = touchRow;
                    } else {
                        touchRow.scrollTo(0, 0);
                        if (openRow == touchRow) {
                            openRow = null;
                        }
                    }
                    // The up event is consumed, so the swipe never ends in an item click.
                    return true;
                }
                break;
        }
        // Down events, and every event of a gesture that has not become a swipe, pass to ListView
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Return false to close the row after the tap.
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * A list row: the adapter's view across the full width, the menu buttons just right of it.
     */
    private class MenuRow extends ViewGroup {
        View content;
        LinearLayout menuView;
        SwipeMenu menu;
        /**
         * Starts at -1, so the first bind always counts as a new position.
         */
        int position = -1;
        /**
         * The sum of the item widths. The menu view is measured to exactly this width.
         */
        private int menuWidth;

        MenuRow(Context context, View content) {
            super(context);
            setContent(content);
        }

        void setContent(View content) {
            // The new content goes in at index 0, so the menu view stays after it.
            if (this.content != null) {
                removeView(this.content);
            }
            this.content = content;
            addView(content, 0);
        }

        /**
         * Called only from MenuAdapter.getView while menu is null, so once per row. The widths add
         * into menuWidth, which starts at 0.
         */
        void setMenu(final SwipeMenu menu) {
            this.menu = menu;
            menuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is read at tap time, so it is the row's current binding.
                        // Without a listener, or when the listener returns false, the row closes.
                        // A true result leaves it open.
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                            // This scrolls the enclosing MenuRow, since the click listener has no
                            // scrollTo of its own.
                            scrollTo(0, 0);
                            if (openRow == MenuRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
                menuWidth += item.getWidth();
            }
            addView(menuView);
        }

        int getMenuWidth() {
            return menuWidth;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // The content gets exactly the list width. Its height comes from its own layout params
            // with no padding, and WRAP_CONTENT is used when it has none.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
            // The row takes the content's height, and the menu buttons are stretched to match it.
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // Only the list width is reported, so the menu lies outside the row's bounds and shows
            // only when the row is scrolled.
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            content.layout(0, 0, width, content.getMeasuredHeight());
            if (menuView != null) {
                // For a 1080-wide row and a 200-pixel menu, the menu sits at 1080..1280. A scrollX
                // of 200 shows the span 200..1280, which ends exactly at the menu's edge.
                menuView.layout(width, 0, width + menuWidth, b - t);
            }
        }
    }

    /**
     * Wraps each row of the given adapter in a MenuRow and hands everything else on unchanged.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // ListView recycles by the wrapped adapter's view types, so the old content is offered
            // back to that adapter for reuse. If the adapter returns a different view, it replaces
            // the old one.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                View content = adapter.getView(position, row.content, parent);
                if (content != row.content) {
                    row.setContent(content);
                }
            } else {
                row = new MenuRow(getContext(), adapter.getView(position, null, parent));
            }
            // Every row gets a fresh menu from the same creator. Without a creator, menuWidth
            // stays 0 and the row never swipes.
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row.setMenu(menu);
            }
            // A rebind to another item closes the row, so an open menu never appears on a
            // different item. A redraw at the same position keeps it open.
            if (row.position != position) {
                row.scrollTo(0, 0);
                if (openRow == row) {
                    openRow = null;
                }
                row.position = position;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
