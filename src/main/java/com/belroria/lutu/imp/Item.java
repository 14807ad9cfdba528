package com.belroria.lutu.imp;

import android.content.Context;
import android.view.View;

import com.amap.api.maps.model.Marker;

/**
 * 记录的一条数据，例如是一个用户的信息，是一张图片的信息等
 * 
 *
 * Items shown on the map keep their marker and give its icon; the others have neither.
 */
public interface Item {
	default void addMarker(Marker m) {
	}

	default View getIconView(Context c, boolean bHighLight, String gps) {
		return null;
	}
}
