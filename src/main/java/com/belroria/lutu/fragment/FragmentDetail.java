/*
 * Shows the fragment_detail layout stretched over a full-size FrameLayout. addContent inflates a
 * layout resource, appends it to a LinearLayout at full width and wrapped height, and returns the
 * new view so the caller can fill it in.
 */
package com.belroria.lutu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belroria.lutu.R;

@SuppressLint("ValidFragment")
public class FragmentDetail extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout root = new FrameLayout(context);
		View vw = LayoutInflater.from(context).inflate(R.layout.fragment_detail,null);
		root.addView(vw, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return root;
	}

	public View addContent(LinearLayout parent, int	 resID) {
		// Inflated without a parent, so the added view's size comes from lp rather than the
		// resource's root attributes.
		View vw = LayoutInflater.from(parent.getContext()).inflate(resID, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.addView(vw, lp);
		return vw;
	}
}
