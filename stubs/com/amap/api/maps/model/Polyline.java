// Stand-in for the AMap SDK class Polyline: a line through points that a map shows.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.amap.api.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> owner;
	private final List<LatLng> points;
	private float width, zIndex;
	private int color;
	private boolean visible = true;

	/** Made by the map, which keeps it in owner while it is shown. */
	public Polyline(PolylineOptions options, List<Polyline> owner) {
		this.owner = owner;
		points = new ArrayList<LatLng>(options.points);
		width = options.width;
		zIndex = options.zIndex;
		color = options.color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		owner.remove(this);
	}

	/**
	 * Joins the projected points with straight screen segments; the geodesic option is never
	 * copied in, so the great-circle curve AMap draws for it never appears.
	 */
	public void draw(Canvas canvas, Projection projection) {
		if (!visible || points.size() < 2)
			return;
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			Point p = projection.toScreenLocation(points.get(i));
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
