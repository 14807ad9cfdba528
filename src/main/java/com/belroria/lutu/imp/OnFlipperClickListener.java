/*
 * Declares one click callback that passes no view, position or other argument.
 */
package com.belroria.lutu.imp;

public interface OnFlipperClickListener {

	public abstract void onFlipperClick();

}
