package com.belroria.lutu.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow. Subclasses build their cards in getCoverFlowItem; getView hands
 * every request on to it, and FancyCoverFlow draws the cards' alpha, scale, rotation and saturation.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	@Override
	public final View getView(int position, View reusableView, ViewGroup parent) {
		return getCoverFlowItem(position, reusableView, parent);
	}

	/**
	 * reusableView is a card this adapter built before, or null.
	 */
	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
