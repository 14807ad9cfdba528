/*
 * Base fragment whose onCreateView calls initView to build the content and then initLayout to wire
 * clicks, and wraps the result in a full-size FrameLayout. Views registered through
 * setViewOnClickListener report to onClick, where the back button pops the back stack.
 * setVisibilityAnimation fades a bottom view in or out while sliding the left and right panels of
 * the map fragment.
 */
package org.altalin.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.belroria.lutu.R;
import com.belroria.lutu.utils.MyLog;

public class GFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = GFragment.class.getSimpleName();

	public Activity mContext;
	public View vwFragment;
	
	/**
	 * onCreateView adds whatever this returns to its root; the base version returns null.
	 */
	public View initView(Context con) {
		MyLog.d(TAG, "-----  initView  ------");
		return null;
	}
	
	/**
	 * The base version wires imageButtonBack, so an override that skips super loses that back
	 * button.
	 */
	public void initLayout(View vw) {
		MyLog.d(TAG, "-----  initLayout  -------");
		setViewOnClickListener(R.id.imageButtonBack);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// vwFragment is set before initLayout because setViewOnClickListener looks up ids inside
		// it.
		mContext = getActivity();
		FrameLayout root = new FrameLayout(mContext);
		
		View vw = initView(mContext);
		vwFragment = vw;
		initLayout(vw);
		
		root.addView(vw, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		return root;
	}
    
    /**
     * Ids not found in the content view are skipped without error; call this only after
     * onCreateView has set vwFragment.
     */
    public void setViewOnClickListener(int id) {
		View vw = vwFragment.findViewById(id);
		if (null != vw) {
			vw.setOnClickListener(this);
		}
    }

	@Override
	public void onClick(View vw) {
		// Only the back button id is handled here; other registered views do nothing unless this
		// method is overridden.
		switch (vw.getId()) {
		case R.id.imageButtonBack:
			getFragmentManager().popBackStack();
			break;
		}
	}
    
	/**
	 * For GONE, the bottom view fades out over 500ms and is hidden when the fade ends; the side
	 * panels then slide over 1000ms from one own height above into place. For any other value the
	 * view is shown at once and fades in. The panels slide up from one height below only when the
	 * value is VISIBLE.
	 */
	public void setVisibilityAnimation(final int visibility, final View bottomView) {
		Animation outAnimation = null;
		Animation inAnimation = null;

		if(visibility == View.GONE){
			outAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, 
					Animation.RELATIVE_TO_SELF, 0);
			inAnimation = new AlphaAnimation(1.0F,0.0F);
		}else{
			outAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, 
					Animation.RELATIVE_TO_SELF, 0);
			bottomView.setVisibility(visibility);
			inAnimation = new AlphaAnimation(0.0F, 1.0F);
		}

		inAnimation.setDuration(500);
		outAnimation.setDuration(1000);
		bottomView.startAnimation(inAnimation);

		// Both panels share this one Animation instance, so they move in step.
		final Animation animation1 = outAnimation;
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (visibility == View.VISIBLE) {
					// The hosting activity must have a fragment with id map whose view contains
					// layout_left and layout_right.
					View parentView = getActivity().getSupportFragmentManager().findFragmentById(R.id.map).getView();
					parentView.findViewById(R.id.layout_left).startAnimation(animation1);
					parentView.findViewById(R.id.layout_right).startAnimation(animation1);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if(visibility == View.GONE){
					bottomView.setVisibility(visibility);
					View parentView = getActivity().getSupportFragmentManager().findFragmentById(R.id.map).getView();
					parentView.findViewById(R.id.layout_left).startAnimation(animation1);
					parentView.findViewById(R.id.layout_right).startAnimation(animation1);
				}
			}
		});
	}
}
