/*
 * Pairs an int-returning load step with a callback that takes string parameters.
 */
package com.belroria.lutu.imp;

public interface DataLoaderHandler
{
	public abstract int loadItem(String ... params);
	
	public abstract void onLoadData(String ... params);
}
