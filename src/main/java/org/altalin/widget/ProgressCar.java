/*
 * Draws a horizontal time scale of nICount segments whose nICount+1 endpoints are labelled from
 * lstTime, and lets the user pick one segment by touch or with goNext/goPrev. onDraw draws a grey
 * base line and dots, turns blue every segment that holds at least one item of the current mode
 * from lstItem, highlights the selected segment, and floats a rounded blue bar with the
 * strTimeNum/strTimeDes text over it. The touch, navigation and drawing paths share nISelect and
 * fXPos, and only a selection made by touch reaches the listener, as the "start-end" string from
 * getTimeRange.
 */
package org.altalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.entity.ItemCarDetailManager;
import com.belroria.lutu.imp.Item;
import com.belroria.lutu.imp.OnProgressChangedListener;
import com.belroria.lutu.utils.DateUtil;

import java.util.LinkedList;

public class ProgressCar extends ImageView{
	
	private String TAG = "ProgressCar";
	private Context context;
	protected Paint paint;
	/**
	 * Left edge of the blue bar; setISelect sets it, but onDraw recomputes it from nISelect on
	 * every frame, so a value set before layout, while getWidth() is still zero, does not last.
	 */
	float fXPos;//圆球
	private String strTimeNum = "3";
	private String strTimeDes = "分钟前";
	/**
	 * Endpoint labels, one more than the segment count; onDraw appends ":00" to each before
	 * parsing it.
	 */
	LinkedList<String> lstTime; 
	OnProgressChangedListener listenerProgress;
	/**
	 * Stays null until setItemDetailPics, and while null no blue data segments are drawn.
	 */
	private LinkedList<Item> lstItem;

	/***** dimen ****/
	private int textSize_14, textSize_16, textSize_20;
	private float ratio;
	private int lineX, lineY, cricleBig;

	private float yOffset;
	int nICount;
	int nISelect;
	int clrBlue;
	
	private boolean isPic = true;
	
	public void setProgressChangedListener(OnProgressChangedListener listener){
		this.listenerProgress = listener;
	}
	public OnProgressChangedListener getListenerProgress(){
		return listenerProgress;
	}
	public void setItemDetailPics(LinkedList<Item> lst){
		lstItem = lst;		
	}

	public void initUI(Context context){
		this.context = context;
		settingSize();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize_16);

		Rect rect = new Rect(0, 0, 10, 20);
		rectF = new RectF(rect);

		fXPos = 0;
		yOffset = 18 * ratio;
		clrBlue = getResources().getColor(R.color.blue_sky);

		nICount = 5;
		nISelect = 0;

		lstTime = new LinkedList<String>();
		for( int i = 0; i < nICount+1; i++ )
			lstTime.add("00:00");
	}


	public ProgressCar(Context context)
	{
		super(context);
		initUI(context);
	}
	public ProgressCar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initUI(context);
	}
	public ProgressCar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initUI(context);
	}


	/**
	 * Scales every size from a 480x800 base by the smaller factor, so for a 720x1280 screen rWidth
	 * 1.5 and rHeight 1.6 give ratio 1.5, textSize_16 24 and lineX 30; initUI calls it before
	 * building the paint and yOffset.
	 */
	private void settingSize(){
		float rWidth = (float) Local.G_SCR_W / 480;
		float rHeight = (float) Local.G_SCR_H / 800;
		ratio = Math.min(rWidth, rHeight);

		textSize_14 = (int) (14 * ratio);
		textSize_16 = (int) (16 * ratio);
		textSize_20 = (int) (20 * ratio);

		lineX = (int) (20 * ratio);
		lineY = (int) (5 * ratio);
		cricleBig = (int) (5 * ratio);
	}

	/**
	 * Joins the labels at both ends of the selected segment, giving "00:00-00:00" on defaults;
	 * nISelect must lie between 0 and lstTime.size()-2 or get throws.
	 */
	public String getTimeRange(){
		String str1 = lstTime.get(nISelect);
		String str2 = lstTime.get(nISelect + 1);
		String str = str1 + "-" + str2;

		return str;
	}
	public LinkedList<String> getLstTime(){
		return lstTime;
	}
	/**
	 * Copies lst into lstTime in reverse, so with six labels lst[5] lands in slot 0 and lst[0] in
	 * slot 5; null entries keep the old label, lst needs at least as many entries, and the last
	 * segment, index 4 here, is then selected without notifying the listener.
	 */
	public void setTimeRange(LinkedList<String> lst){
		int siz = lstTime.size();// 0-5
		for( int i = 0; i < siz; i++ ){
			int nidx = siz - i - 1;
			String hm = lst.get(nidx);
			if( hm != null ) {
				lstTime.set(i, hm);
			}
		}
		setISelect(siz-2, false);

		invalidate();		
	}
	public void setTimeString(String strNum, String strDes){
		this.strTimeNum = strNum;
		this.strTimeDes = strDes;
	}

	/**
	 * Draws a dot of fixed radius 5 at xpos, its label below, then a white ring; the shared paint
	 * is reset for each step, and the label is centred by the alignment set in initUI.
	 */
	public void drawItemCircle(Canvas canvas, int xpos, int idx, int clrSur){
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(clrSur);
		paint.setStrokeWidth(cricleBig);
		canvas.drawCircle(xpos, lineY + yOffset, 5, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1 * ratio);
		paint.setTextSize(textSize_14);
		canvas.drawText(lstTime.get(idx), 	xpos, 	 25 * ratio + yOffset, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * ratio);
		canvas.drawCircle(xpos, lineY + yOffset, 5, paint);	
	}
	public void drawItemLineItem(Canvas canvas, int startX, int endX, int clrSur){
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(clrSur);
		paint.setStrokeWidth(5 * ratio);
		canvas.drawLine(startX, lineY + yOffset, endX, lineY + yOffset, paint);
	}
	/**
	 * Counts items strictly between from and to, so an item exactly on an endpoint counts for
	 * neither segment; each element must be an ItemCarRaw or the cast throws, and only nRT 1
	 * counts when isPic is true, only nRT 2 when false.
	 */
	public int includeImg(long from, long to){
		int siz = 0;
		for( Item item1 : lstItem  ){
			ItemCarDetailManager.ItemCarRaw item = (ItemCarDetailManager.ItemCarRaw) item1;
			
			long now = DateUtil.getLong_HSM(item.strTime);
			
			if( now > from && now < to ){
				if( item.nRT == 1 && isPic )
					siz ++;
				if( item.nRT == 2 && isPic == false )
					siz ++;
			}
		}
		
		return siz;		
	}
	/**
	 * Does not redraw; call invalidate for the new mode to show.
	 */
	public void changeMode(boolean isPic){
		this.isPic = isPic;
	}
	
	
	RectF rectF;
	/**
	 * space is the integer segment width, so with w 480 and ratio 1, lineX 20 gives space
	 * (480-40)/5 = 88 and dots at 20, 108, ... 460; nICount must be above zero.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		int w = getWidth();
		getHeight();

		//灰色数据线
		int clrWhite = Color.GRAY;
		drawItemLineItem(canvas, lineX, w - lineX, clrWhite);
		//灰色圆点
		int space = (w - lineX * 2) / nICount;
		for( int i = 0; i < nICount+1; i++ ){
			int xpos = lineX + i * space;
			drawItemCircle(canvas, xpos, i, clrWhite);
		}

		/************加一个小偏移************/
		fXPos = lineX + 10 + nISelect * space;

		/************蓝色数据线************/
		int clrSur;
		// Runs over lstTime.size()-1 segments, which matches nICount unless setICount lowered the
		// count after the list grew.
		for( int i = 0; i < lstTime.size() - 1; i++ ) {
			if (lstItem == null)
				continue;

			String hm1 = lstTime.get(i) + ":00";
			long from = DateUtil.getLong_HSM(hm1);
			String hm2 = lstTime.get(i+1) + ":00";
			long to = DateUtil.getLong_HSM(hm2);

			int nSize = includeImg(from, to);

			if( nSize > 0 ){	
				clrSur = clrBlue;
				int start = lineX + i * space;
				// Inset by cricleBig at both ends so the blue part stops short of the dots.
				int start1 = start + cricleBig;

				int end = start + space;
				int end1 = end - cricleBig;

				drawItemLineItem(canvas, start1, end1, clrSur);
			}

		}//蓝色数据线

		/************蓝色选择线************/
		if (nISelect != -1) {
			int start = lineX + nISelect * space;
			int end = start + space;
			clrSur = clrBlue;

			drawItemLineItem(canvas, start, end, clrSur);
			drawItemCircle(canvas, start, nISelect, clrBlue);
			drawItemCircle(canvas, end, nISelect + 1, clrBlue);
		}/************蓝色选择线************/

		/******* （2）蓝色的条该怎么画 ********/		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(clrBlue);

		float blueBar_startY = yOffset - 1 * ratio;
		float blueBar_endY = 20 + yOffset;
		// The bar is 20 px narrower than a segment and starts 10 px right of its left dot, so with
		// space 88 and nISelect 2 it spans 206 to 274.
		rectF.set(fXPos, blueBar_startY, fXPos + space - 20, 20 + yOffset);
		
		canvas.drawRoundRect(rectF, lineY, lineY, paint);

		/******* （3）蓝色的条上的相关文字 ********/
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize_14);

		paint.setTypeface(Typeface.DEFAULT);
		canvas.drawText(strTimeDes, rectF.centerX() + 5, -3 * ratio + yOffset, paint);
		float width_text1 = paint.measureText(strTimeDes);

		paint.setStrokeWidth(1);
		paint.setTextSize(textSize_20);

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// With centred text, moving the number left by half of each width makes it end exactly
		// where the description, centred 5 px right of the bar's middle, begins.
		float width_text2 = paint.measureText(strTimeNum);
		canvas.drawText(strTimeNum, rectF.centerX() + 5 
				- width_text1 / 2 - width_text2 / 2, -3 * ratio + yOffset, paint);

		/******* （4）蓝色的条上的白色竖线 ********/
		float cxpos = fXPos + (space-20)/2;	
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * ratio);

		for( int i = -1; i < 2; i++ ) {
			canvas.drawLine(cxpos + i * 8, blueBar_startY + 2 * ratio, cxpos + i * 8, blueBar_endY - 2 * ratio, paint);
		}

		super.onDraw(canvas);
	}

	// 取出滚动的坐标
	public void calXPos(float x ){
		// Truncates (x - lineX) / space, so with lineX 20 and space 88, x 250 gives 2.61 and
		// segment 2; the int cast rounds toward zero, so x up to one segment left of lineX also
		// gives 0, while indexes from nICount up and the current selection are ignored.
		int w = getWidth();
		int space = (w - lineX * 2) / nICount;
		int xtab = (int)((x - lineX) / space);

		if( xtab >= 0 && xtab < nICount && xtab != nISelect ) {
			setISelect(xtab, true);
		}

		return;
	}

	/**
	 * Only grows lstTime, never shrinks it, and does not request a redraw.
	 */
	public void setICount(int nCount){
		this.nICount = nCount;
		while( lstTime.size() < nCount + 1 )
			lstTime.add("00:00");
	}
	public void setISelect(int nSelect, boolean isChange){
		int w = getWidth();
		int space = (w - lineX * 2) / nICount;

		this.nISelect = nSelect;

		this.fXPos = lineX + 10 + nISelect * space;

		if( listenerProgress != null && isChange )
			listenerProgress.onProgressChanged(getTimeRange());
	}
	/**
	 * Wraps past the last segment, so with five segments 4 becomes 0; neither this nor goPrev
	 * calls the listener.
	 */
	public void goNext(){
		int ns = nISelect + 1;
		if( ns >= nICount )
			ns = 0;
		setISelect(ns, false);

		invalidate();
	}
	public void goPrev(){
		int ns = nISelect - 1;
		if( ns < 0 )
			ns = nICount - 1;
		setISelect(ns, false);

		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN and MOVE both reselect from x and redraw; the result comes from ImageView, so the
		// view's clickable state decides whether later MOVE events arrive.
		int action = event.getAction();
		float x = event.getX();
		Log.i("onTouchEvent", "=================xxxxxxxxxxxx");

		switch( action ){
		case MotionEvent.ACTION_DOWN:
			calXPos(x);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			calXPos(x);
			invalidate();
			break;
		}

		return super.onTouchEvent(event);
	}
}
