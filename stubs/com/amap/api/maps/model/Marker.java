// Stand-in for the AMap SDK class Marker: a point with an icon that a map shows.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.amap.api.maps.Projection;

import java.util.List;

public final class Marker {

	private final List<Marker> owner;
	private LatLng position;
	private BitmapDescriptor icon;
	private Object object;
	private float anchorU, anchorV, zIndex, rotateAngle;
	private boolean visible = true;

	/** Made by the map, which keeps it in owner while it is shown. */
	public Marker(MarkerOptions options, List<Marker> owner) {
		this.owner = owner;
		position = options.position;
		icon = options.icons.isEmpty() ? null : options.icons.get(0);
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		zIndex = options.zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setRotateAngle(float angle) {
		rotateAngle = angle;
	}

	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public float getZIndex() {
		return zIndex;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Puts this marker above all others of the map. */
	public void setToTop() {
		float top = zIndex;
		for (Marker m : owner)
			top = Math.max(top, m.zIndex);
		if (owner.remove(this)) {
			owner.add(this);
			zIndex = top;
		}
	}

	public void remove() {
		owner.remove(this);
	}

	public void destroy() {
		remove();
	}

	/** Screen box of the icon (a 40 px square for a marker without icon). */
	public RectF getBounds(Projection projection, Context context) {
		Point p = projection.toScreenLocation(position);
		Bitmap b = icon == null ? null : icon.getBitmap(context);
		int w = b == null ? 40 : b.getWidth(), h = b == null ? 40 : b.getHeight();
		float left = p.x - anchorU * w, top = p.y - anchorV * h;
		return new RectF(left, top, left + w, top + h);
	}

	public void draw(Canvas canvas, Projection projection, Context context) {
		Bitmap b = icon == null ? null : icon.getBitmap(context);
		if (!visible || position == null || b == null)
			return;
		Point p = projection.toScreenLocation(position);
		canvas.save();
		canvas.rotate(rotateAngle, p.x, p.y);
		canvas.drawBitmap(b, p.x - anchorU * b.getWidth(), p.y - anchorV * b.getHeight(), null);
		canvas.restore();
	}
}
