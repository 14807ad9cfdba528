/*
 * Label showing a traffic description and matching background chosen from a speed: below 20 picks
 * entry 3, below 40 entry 2, otherwise entry 1 of both strAryDesc and nBackgroundResIDs, while
 * entry 0 only backs the editor preview.
 */
package org.altalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.belroria.lutu.R;

public class TextViewTraffic extends TextView {
	private String[] strAryDesc;
	private int nValue;
	private int[] nBackgroundResIDs = new int[] { R.drawable.text_traffic_0, R.drawable.text_traffic_1, 
			R.drawable.text_traffic_3, R.drawable.text_traffic_5 };

	public TextViewTraffic(Context context) {
		super(context);
		initUI(context);
	}

	public TextViewTraffic(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public TextViewTraffic(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initUI(context);
	}

	private void initUI(Context context) {
		setTextSize(13.0f);
		setPadding(8, 5, 8, 5);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		
		if( isInEditMode() ) {
			setText("Loading...");
			setBackgroundResource(R.drawable.text_traffic_0);
		}
		else {
			strAryDesc = getResources().getStringArray(R.array.array_traffic_hot);
			// -1 is below 20, so a new view starts on entry 3.
			setValue(-1);
		}
	}

	public void setValue(String strSpeed) {
		if (strSpeed != null && !strSpeed.isEmpty()) {
			// The fraction is dropped, so "35.9" becomes 35 and entry 2; non-numeric text throws
			// NumberFormatException, and null or empty counts as 0.
			int spd =  (int)Double.parseDouble(strSpeed);
			setValue(spd);
		}
		else
			setValue(0);
	}

	public void setValue(int nSpeed) {
		nValue = nSpeed;

		if (nValue < 20) {
			drawValue(3);
		} else if (nValue < 40) {
			drawValue(2);
		} else {
			drawValue(1);
		}

	}

	private void drawValue(int nIdx) {
		// strAryDesc needs at least four entries, since index 3 is used.
		this.setText(strAryDesc[nIdx]);
		this.setBackgroundResource(nBackgroundResIDs[nIdx]);
		invalidate();
	}
}
