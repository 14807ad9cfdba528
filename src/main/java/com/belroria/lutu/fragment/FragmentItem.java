/*
 * Empty fragment with a public no-argument constructor and no view of its own.
 */
package com.belroria.lutu.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("ValidFragment")
public class FragmentItem extends Fragment {
	public FragmentItem() {

	}
}
