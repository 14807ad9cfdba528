/*
 * Two callbacks: one hands over a loaded adapter with its picture count and a JSON object, the
 * other a boolean go flag.
 */
package com.belroria.lutu.imp;

import org.altalin.utils.Adapter;
import org.json.JSONObject;

public interface OnMovieDataLoadedListener {
	public abstract void onMovieDataLoadedListener(Adapter adapter, int pictureCount, JSONObject staticMovie);
	public abstract void onDriveModeGoListener(boolean isGo);
}
