/*
 * ViewGroup that creates item_count NumberScrollView children (1 by default) at construction. It
 * measures its height from the first of them and lays them out side by side in equal-width
 * columns, each centered vertically. Any other child is laid out over the whole area.
 */
package org.altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class NumberScrollLayout extends ViewGroup {

	/**
	 * Child i gets ID_NUMSCROLL + i as its id, so the third child gets 1012.
	 */
	public static final int ID_NUMSCROLL = 1010;
	
	
	private LinkedList<NumberScrollView> aryNumScroll;
	
	
	public NumberScrollLayout(Context context) {
		super(context);

		initUI(context, null);
	}

	public NumberScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initUI(context, attrs);
	}

	public NumberScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initUI(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width_measure  = r - l;
		int height_measure = b - t;
		
        final int childCount = getChildCount();  
        final int scrollCount = this.aryNumScroll.size();
        // The width is split evenly among the scroll views and truncated; 300px over 4 items gives
        // 75 each. A column's position uses the child's index among all children, so the scroll
        // views take the first columns only while they are the first children.
        int vw_w = (width_measure)/scrollCount;

        for (int i = 0; i < childCount; i++) {
        	View child = getChildAt(i);
            child.measure(width_measure, height_measure);
            
            if (child instanceof NumberScrollView) {
            	// offy centers the child vertically: a 60-tall child in a 100-tall layout gets
            	// offy 20 and spans 20 to 80.
            	int offy = (height_measure - child.getMeasuredHeight()) / 2;
                child.layout(vw_w*i, offy, vw_w*(i+1), offy+child.getMeasuredHeight());
            }else{
                child.layout(0, 0, r-l, b-t);
            }
        }
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The width comes from the given spec and the height from the first scroll view only; with
    	// no scroll views the default ViewGroup measuring applies.
    	int count = aryNumScroll.size();
    	if (count > 0) {
    		View child = aryNumScroll.get(0);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), child.getMeasuredHeight());
    	} else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}
    }
    
	/**
	 * aryNumScroll is filled here, before any measure or layout pass, because both passes read it.
	 */
	protected void initUI(Context context, AttributeSet attrs) {
		// Without XML attributes, fall back to the default single item
		int nItemCount = attrs != null ? attrs.getAttributeIntValue("http://org.altalin.widget", "item_count", 1) : 1;
		
		aryNumScroll = new LinkedList<NumberScrollView>();
		
		for (int i=0; i<nItemCount; i++)
		{
			NumberScrollView vw = new NumberScrollView(context);
			
			// Each child gets its own id, counting up from ID_NUMSCROLL.
			vw.setId(i + ID_NUMSCROLL);
			
			aryNumScroll.add(vw);
			
			// 布局功能在 onLayout 中实现
			this.addView(vw);
		}
    }
    
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
	}
	
}
