/*
 * Single callback with no arguments, the counterpart raised on reaching the last item.
 */
package com.belroria.lutu.imp;

public interface OnFlipToLastListener {
	/**翻到了最后一个*/
	public void onFlipToLast();
}
