/*
 * Package-private compound view that inflates view_car_focus and shows a three-step level as a
 * label from array_car_hot and a matching drawable.
 */
package org.altalin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.lutu.R;

class AreaHotCar extends LinearLayout {

	ImageView ivHot;
	TextView tvHot;
	
	@TargetApi(11)
	public AreaHotCar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public AreaHotCar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public AreaHotCar(Context context) {
		super(context);
		
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_car_focus, this);
		
		// The views are only looked up outside edit mode, so setHotNum needs a real runtime.
		if (!this.isInEditMode()) {
			ivHot = (ImageView)findViewById(R.id.ImageViewCarHot);
			tvHot = (TextView)findViewById(R.id.textViewCarHot);
		}
	}

	/**
	 * Uses the same thresholds as AreaHotBox; hot 120 gives level 3, which shows str_car_hot[2]
	 * with ic_hot_car_2. array_car_hot must hold at least three entries.
	 */
	public void setHotNum(int hot) {
		int num = 0;
		
		if (hot < 50) {
			num = 1;
		} else if (hot < 100) {
			num = 2;
		} else {
			num = 3;
		}
		
		final String[] str_car_hot = getResources().getStringArray(R.array.array_car_hot);
		switch (num) {
		case 0: case 1:
			tvHot.setText(str_car_hot[0]);
			ivHot.setBackgroundResource(R.drawable.ic_hot_car_0);
			break;
		case 2:
			tvHot.setText(str_car_hot[1]);
			ivHot.setBackgroundResource(R.drawable.ic_hot_car_1);
			break;
		case 3:
			tvHot.setText(str_car_hot[2]);
			ivHot.setBackgroundResource(R.drawable.ic_hot_car_2);
			break;
		}
	}
	
}
