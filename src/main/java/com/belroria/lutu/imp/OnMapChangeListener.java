/*
 * Single callback with no arguments, signalling that a map change has finished.
 */
package com.belroria.lutu.imp;

public interface OnMapChangeListener
{
	public abstract void onMapChangeFinish();
	
}
