/*
 * Compound view that inflates view_area_focus and shows a level from one to three by checking that
 * many of its three checkboxes, counting from the first.
 */
package org.altalin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belroria.lutu.R;

public class AreaHotBox extends LinearLayout {

	final CheckBox[] chkBox = new CheckBox[3];
	
	@TargetApi(11)
	public AreaHotBox(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public AreaHotBox(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public AreaHotBox(Context context) {
		super(context);
		
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_area_focus, this);
		
		// Outside edit mode the checkboxes are looked up; in the layout editor they stay null, so
		// setHotNum cannot run there.
		if (!this.isInEditMode()) {
			chkBox[0] = (CheckBox)findViewById(R.id.checkBox1);
			chkBox[1] = (CheckBox)findViewById(R.id.checkBox2);
			chkBox[2] = (CheckBox)findViewById(R.id.checkBox3);
		}
	}

	/**
	 * Below 50 gives level 1, 50 to 99 gives 2, and 100 or more gives 3; hot 75 checks the first
	 * two boxes and clears the third, and negative values count as level 1.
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
		
		for (int i=0; i<3; i++) {
			if (i < num) {
				chkBox[i].setChecked(true);
			} else {
				chkBox[i].setChecked(false);
			}
		}
	}
	
}
