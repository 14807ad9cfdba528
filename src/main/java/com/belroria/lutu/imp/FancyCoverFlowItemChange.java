/*
 * Single callback that receives the selected view together with its new index.
 */
package com.belroria.lutu.imp;

import android.view.View;

public interface FancyCoverFlowItemChange {
	/**当图片切换时被调用，也就是当出现一个新的图片时被调用
	 * selectedView  当前被选中的ItemView*/
	public void onFlowItemChange(View selectedView,int newSelectIndex);
}
