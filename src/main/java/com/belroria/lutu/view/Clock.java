package com.belroria.lutu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.belroria.lutu.R;

/**
 * Clock face showing the time last given to onTimeChanged. The dial and hands are the drawables of
 * the hand_dial, hand_hour, hand_minute and hand_second attrs, each centred and turned about the
 * middle of the view; where one is not given, a circle or a line is drawn instead.
 */
@SuppressWarnings("deprecation")
public class Clock extends View {

	private Drawable dial, hourHand, minuteHand, secondHand;
	private boolean secondHandVisible = true;
	private float hour, minute, second;
	private Paint paint;

	public Clock(Context context) {
		super(context);
		initUI(context, null);
	}

	public Clock(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context, attrs);
	}

	public Clock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context, attrs);
	}

	private void initUI(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Clock);
			dial = a.getDrawable(R.styleable.Clock_hand_dial);
			hourHand = a.getDrawable(R.styleable.Clock_hand_hour);
			minuteHand = a.getDrawable(R.styleable.Clock_hand_minute);
			secondHand = a.getDrawable(R.styleable.Clock_hand_second);
			a.recycle();
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setSecondHandVisibility(boolean visible) {
		secondHandVisible = visible;
		invalidate();
	}

	/** Takes hour, minute and second from time; the date is ignored. */
	public void onTimeChanged(Time time) {
		second = time.second;
		minute = time.minute + second / 60f;
		hour = time.hour % 12 + minute / 60f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		if (dial != null) {
			drawCentered(canvas, dial, 0, cx, cy);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.DKGRAY);
			paint.setStrokeWidth(r * 0.06f);
			canvas.drawCircle(cx, cy, r * 0.94f, paint);
		}
		drawHand(canvas, hourHand, hour * 30, cx, cy, r * 0.5f, r * 0.08f);
		drawHand(canvas, minuteHand, minute * 6, cx, cy, r * 0.75f, r * 0.06f);
		if (secondHandVisible) {
			drawHand(canvas, secondHand, second * 6, cx, cy, r * 0.85f, r * 0.03f);
		}
	}

	private void drawHand(Canvas canvas, Drawable hand, float degrees, float cx, float cy, float length, float width) {
		if (hand != null) {
			drawCentered(canvas, hand, degrees, cx, cy);
			return;
		}
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(width);
		canvas.drawLine(cx, cy, cx, cy - length, paint);
		canvas.restore();
	}

	/** Scales the drawable down to fit the view, centres it and turns it by degrees clockwise. */
	private void drawCentered(Canvas canvas, Drawable d, float degrees, float cx, float cy) {
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
		float scale = Math.min(1f, Math.min((float) getWidth() / w, (float) getHeight() / h));
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		canvas.scale(scale, scale, cx, cy);
		d.setBounds((int) (cx - w / 2f), (int) (cy - h / 2f), (int) (cx + w / 2f), (int) (cy + h / 2f));
		d.draw(canvas);
		canvas.restore();
	}
}
