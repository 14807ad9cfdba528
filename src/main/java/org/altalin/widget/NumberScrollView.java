/*
 * Draws a vertical wheel of numbers and turns a vertical drag into steps of the chosen number.
 * Each move adds to offset; every half row crossed steps number by one through step, which wraps
 * inside min..max, and moves offset back a whole row. onDraw draws five rows around the middle,
 * shifted by offset and fading with distance from the centre. On release or cancel, offset returns
 * to zero, so the current number snaps into the middle row.
 */
package org.altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical number wheel over min..max (0..9 until setRange). The chosen number sits in the middle
 * row with its neighbours above and below; dragging down brings the smaller numbers in, dragging
 * up the larger ones, and past either end the numbers wrap round.
 */
public class NumberScrollView extends View {

	private int min = 0;
	private int max = 9;
	private int number = 0;
	private float rowHeight;
	private float offset = 0;
	private float lastY;
	private Paint paint;

	public NumberScrollView(Context context) {
		super(context);
		initUI(context);
	}

	public NumberScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public NumberScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	private void initUI(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Row height is 40 dp in pixels and text size 24 sp, so both follow the screen density and
		// the user's font scale.
		rowHeight = 40 * density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(24 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/** Numbers run from min to max; number is the one shown, kept inside the range. */
	public void setRange(int min, int max, int number) {
		this.min = min;
		// A max below min is raised to min, and number is clamped into range; for example,
		// setRange(1, 12, 20) shows 12.
		this.max = Math.max(min, max);
		this.number = Math.max(this.min, Math.min(this.max, number));
		invalidate();
	}

	public int getNumber() {
		return number;
	}

	/**
	 * count is the size of the range, and the second modulo makes a negative remainder positive:
	 * with 0..9, step(0, -1) = ((-1 % 10) + 10) % 10 = 9.
	 */
	private int step(int n, int by) {
		int count = max - min + 1;
		return min + ((n - min + by) % count + count) % count;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the text of the end with the larger absolute value plus one row height of
		// margin; height asks for three rows.
		int width = (int) (paint.measureText(String.valueOf(Math.max(Math.abs(min), Math.abs(max)))) + rowHeight);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (rowHeight * 3), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Ascent is negative and descent positive, so this shifts the baseline down by half the
		// glyph height, centring the text on y.
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		for (int i = -2; i <= 2; i++) {
			float y = cy + i * rowHeight + offset;
			// distance is 0 on the centre row and reaches 1 at 1.5 rows away; with offset 0, the
			// row below gives 0.67, which is grey at alpha about 136.
			float distance = Math.min(1f, Math.abs(y - cy) / (rowHeight * 1.5f));
			paint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
			paint.setAlpha((int) (255 * (1f - distance * 0.7f)));
			// With max of 10 or more, single digits are zero-padded, so 5 shows as "05".
			canvas.drawText(String.format(max >= 10 ? "%02d" : "%d", step(number, i)), cx, y + textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// Steps once per row crossed. With a 40 px row, an offset of 50 steps number down by
			// one and leaves 10; dragging down brings smaller numbers.
			while (offset > rowHeight / 2) {
				number = step(number, -1);
				offset -= rowHeight;
			}
			while (offset < -rowHeight / 2) {
				number = step(number, 1);
				offset += rowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The partial drag is dropped, so the wheel rests on the current number.
			offset = 0;
			invalidate();
			break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the rest of the gesture
		// coming to this view.
		return true;
	}
}
