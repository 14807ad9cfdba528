/*
 * EditText that draws a light grey rounded-rectangle outline, inset 2px from its edges, underneath
 * the normal text drawing.
 */
package org.altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextTri extends EditText {

	Paint mPaint;
	Rect mRect;
	RectF mRectF;
	
	public EditTextTri(Context context) {
		super(context);
		initUI(context);
	}

	public EditTextTri(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public EditTextTri(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	/**
	 * The rectangle is built from the size at construction, which is still 0 before layout; onDraw
	 * resets it to the current size on every draw.
	 */
	void initUI(Context context) {
		mPaint = new Paint();
		mRect = new Rect(2, 2, this.getWidth() - 2, this.getHeight() - 2);
		mRectF = new RectF(mRect);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int w = this.getWidth(); 
		final int h = this.getHeight();
		mRect.set(2, 2, w - 2, h - 2);
		mRectF.set(mRect);
		
        // The corner radius is a sixth of the height, using integer division; a height of 60 gives
        // a radius of 10.
        float roundPx = h / 6;
        mPaint.setAntiAlias(true);//设置画笔的锯齿效果 

        mPaint.setStyle(Paint.Style.STROKE);//空心效果
        mPaint.setColor(0xFFCCCCCC);
        mPaint.setStrokeWidth(3);
        
        canvas.drawARGB(0, 0, 0, 0);  

        canvas.drawRoundRect(mRectF, roundPx, roundPx, mPaint);//第二个参数是x半径，第三个参数是y半径 
		
        // super.onDraw is called last so the text and cursor are painted over the outline.
        super.onDraw(canvas);
	}
	
}
