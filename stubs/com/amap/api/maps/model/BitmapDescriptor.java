// Stand-in for the AMap SDK class BitmapDescriptor: an icon image for a marker.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	/** The image; a resource icon is decoded on first use with the given context. */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null && resId != 0 && context != null)
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		return bitmap;
	}
}
