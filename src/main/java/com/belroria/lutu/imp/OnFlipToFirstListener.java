/*
 * Single callback with no arguments, raised on reaching the first item.
 */
package com.belroria.lutu.imp;

public interface OnFlipToFirstListener {
	/**翻到了第1个*/
	public void onFlipToFirst();
}
