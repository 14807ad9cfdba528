/*
 * Single callback that passes the text to show when progress changes.
 */
package com.belroria.lutu.imp;

public interface OnProgressChangedListener {

	public void onProgressChanged(String showText);

}
