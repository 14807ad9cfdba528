/*
 * Compound view that inflates a toggle button and a function panel, and on each toggle change
 * spins the button half a turn and then shows or hides the panel. checked and the panel visibility
 * change together only when the 200 ms animation ends, so isChecked lags the toggle while it runs.
 */
package org.altalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.belroria.lutu.R;

public class SpanMenu extends RelativeLayout {
	
	private ToggleButton toggle;
	private LinearLayout layoutFunc;
	private boolean checked;
	
	public SpanMenu(Context context) {
		super(context);
		init(context);
	}
	public SpanMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public SpanMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.span_menu, this);
		// In the layout editor the children are not looked up, so toggle stays null there and
		// setOnCheckedChange would throw.
		if(!isInEditMode()) {
			layoutFunc = (LinearLayout) findViewById(R.id.LinearLayoutFunc);
			toggle = (ToggleButton) findViewById(R.id.toggleButtonSpan);
			toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					showAnimation(toggle, isChecked);
				}
			});
		}
	}
	
	/**
	 * The animation starts only if this actually changes the toggle's state.
	 */
	public void setOnCheckedChange(boolean isChecked){
		toggle.setChecked(isChecked);
	}
	
	public boolean isChecked() {
		return checked;
	}

	public void showAnimation(View btn, final boolean check) {
		float angleY = 180;
		float centerX = (float) (btn.getWidth() / 2.0);
		float centerY = (float)(btn.getHeight() / 2.0);
		// Every run turns from 0 to 180 degrees about the button's centre, and setFillAfter holds
		// the end angle.
		RotateAnimation rotateAnimation = new RotateAnimation(0, angleY, centerX, centerY);
		rotateAnimation.setDuration(200);
		rotateAnimation.setFillAfter(true);
		btn.startAnimation(rotateAnimation);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				checked = check;
				// INVISIBLE hides the panel but keeps its space in the layout.
				layoutFunc.setVisibility(check? View.VISIBLE:View.INVISIBLE);
			}
		});
	}
	

}
