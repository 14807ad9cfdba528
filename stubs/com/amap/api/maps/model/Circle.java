// Stand-in for the AMap SDK class Circle: a circle of a radius in metres that a map shows.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;

import java.util.List;

public final class Circle {

	private final List<Circle> owner;
	private final CircleOptions options;

	/** Made by the map, which keeps it in owner while it is shown. */
	public Circle(CircleOptions options, List<Circle> owner) {
		this.options = options;
		this.owner = owner;
	}

	/** True when the point lies within the radius (great-circle distance) of the centre. */
	public boolean contains(LatLng p) {
		return p != null && options.center != null
				&& AMapUtils.calculateLineDistance(options.center, p) <= options.radius;
	}

	public void remove() {
		owner.remove(this);
	}

	public void draw(Canvas canvas, Projection projection) {
		if (options.center == null)
			return;
		Point c = projection.toScreenLocation(options.center);
		float r = (float) (options.radius / projection.getMetersPerPixel(options.center.latitude));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(options.fillColor);
		canvas.drawCircle(c.x, c.y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(options.strokeWidth);
		paint.setColor(options.strokeColor);
		canvas.drawCircle(c.x, c.y, r, paint);
	}
}
