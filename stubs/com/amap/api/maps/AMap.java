// Stand-in for the AMap SDK class AMap: the map a MapView shows (camera, overlays, listeners); it renders only plain overlays.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the camera and the lists of markers, lines and circles, and asks the view to redraw after
 * the camera moves or overlays are added or cleared. Unlike the SDK, it draws no map tiles: only a
 * background colour, then the overlays. Every camera change goes through setCamera, which tells
 * the listener at once and posts one shared finish for moves made in a row. Touches from the view
 * pan the camera on a one-finger drag, and a tap hits the topmost marker by z-index or else
 * reports a map click; the pinch zoom, rotation and tilt gestures the SDK offers are not handled.
 */
public class AMap {

	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	/** Size used for a view that has not been laid out yet. */
	static final int DEFAULT_WIDTH = 480, DEFAULT_HEIGHT = 800;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public interface CancelableCallback {
		void onFinish();
	}

	private final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	private final List<Polyline> polylines = new CopyOnWriteArrayList<Polyline>();
	private final List<Circle> circles = new CopyOnWriteArrayList<Circle>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private Point pointToCenter;
	private OnCameraChangeListener cameraListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapTouchListener touchListener;
	private OnMapLoadedListener loadedListener;
	private LocationSource locationSource;
	private MyLocationStyle myLocationStyle;
	private Location myLocation;
	private int myLocationType = 1;
	private boolean myLocationEnabled, trafficEnabled, loaded, finishPending, dragging;
	private float downX, downY, lastX, lastY;

	/** The map drawn in the given view. */
	public AMap(View view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		int w = width(), h = height();
		return pointToCenter != null ? new Projection(camera, pointToCenter.x, pointToCenter.y)
				: new Projection(camera, w / 2.0, h / 2.0);
	}

	/** Screen point where the camera target is drawn (the view centre until set). */
	public void setPointToCenter(int x, int y) {
		pointToCenter = new Point(x, y);
		view.postInvalidate();
	}

	public void moveCamera(CameraUpdate update) {
		setCamera(update.apply(camera, width(), height()), null);
	}

	/** Moves at once; the duration is not played out. */
	public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
		setCamera(update.apply(camera, width(), height()), callback);
	}

	private void setCamera(CameraPosition position, final CancelableCallback callback) {
		camera = position;
		view.postInvalidate();
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
		// As a moving camera reports one finish when it stops, moves in a row share one finish.
		if (!finishPending) {
			finishPending = true;
			handler.post(new Runnable() {
				public void run() {
					finishPending = false;
					if (cameraListener != null)
						cameraListener.onCameraChangeFinish(camera);
				}
			});
		}
		if (callback != null) {
			handler.post(new Runnable() {
				public void run() {
					callback.onFinish();
				}
			});
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/** Called once the map view has been laid out (at once, posted, if it already was). */
	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		loadedListener = listener;
		if (loaded && listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	void loaded() {
		if (!loaded) {
			loaded = true;
			if (loadedListener != null)
				loadedListener.onMapLoaded();
		}
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Switching on activates the location source, which then reports the own location. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled)
			return;
		myLocationEnabled = enabled;
		if (locationSource == null)
			return;
		if (!enabled) {
			locationSource.deactivate();
			return;
		}
		locationSource.activate(new LocationSource.OnLocationChangedListener() {
			public void onLocationChanged(Location location) {
				myLocation = location;
				if (myLocationType == LOCATION_TYPE_MAP_FOLLOW && location != null)
					moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
				else
					view.postInvalidate();
			}
		});
	}

	/**
	 * The style is kept but never read; draw always paints the own location as a plain blue dot,
	 * whereas the SDK draws it as the style sets.
	 */
	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/**
	 * Unlike the SDK, no traffic layer appears: the flag only picks the background colour that
	 * draw fills with.
	 */
	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, markers);
		markers.add(m);
		view.postInvalidate();
		return m;
	}

	/** No options, no line: null, as callers that keep the result allow. */
	public Polyline addPolyline(PolylineOptions options) {
		if (options == null)
			return null;
		Polyline p = new Polyline(options, polylines);
		polylines.add(p);
		view.postInvalidate();
		return p;
	}

	public Circle addCircle(CircleOptions options) {
		Circle c = new Circle(options, circles);
		circles.add(c);
		view.postInvalidate();
		return c;
	}

	/** Removes all markers, lines and circles. */
	public void clear() {
		markers.clear();
		polylines.clear();
		circles.clear();
		view.postInvalidate();
	}

	/** The shown markers whose positions fall within the map view. */
	public List<Marker> getMapScreenMarkers() {
		Projection p = getProjection();
		List<Marker> list = new ArrayList<Marker>();
		for (Marker m : markers) {
			if (m.isVisible() && m.getPosition() != null) {
				Point s = p.toScreenLocation(m.getPosition());
				if (s.x >= 0 && s.y >= 0 && s.x <= width() && s.y <= height())
					list.add(m);
			}
		}
		return list;
	}

	/** Hands a picture of the map view to the listener. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				if (view.getWidth() > 0 && view.getHeight() > 0)
					view.draw(canvas);
				else
					draw(canvas);
				listener.onMapScreenShot(bitmap);
			}
		});
	}

	private int width() {
		return view.getWidth() > 0 ? view.getWidth() : DEFAULT_WIDTH;
	}

	private int height() {
		return view.getHeight() > 0 ? view.getHeight() : DEFAULT_HEIGHT;
	}

	private List<Marker> markersByZIndex() {
		List<Marker> list = new ArrayList<Marker>(markers);
		Collections.sort(list, new Comparator<Marker>() {
			public int compare(Marker a, Marker b) {
				return Float.compare(a.getZIndex(), b.getZIndex());
			}
		});
		return list;
	}

	/** Draws the overlays: circles, lines, the own location, then the markers. */
	void draw(Canvas canvas) {
		canvas.drawColor(trafficEnabled ? 0xfff0ede5 : 0xfff5f3ef);
		Projection p = getProjection();
		for (Circle c : circles)
			c.draw(canvas, p);
		List<Polyline> lines = new ArrayList<Polyline>(polylines);
		Collections.sort(lines, new Comparator<Polyline>() {
			public int compare(Polyline a, Polyline b) {
				return Float.compare(a.getZIndex(), b.getZIndex());
			}
		});
		for (Polyline l : lines)
			l.draw(canvas, p);
		if (myLocationEnabled && myLocation != null) {
			Point s = p.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff2a7ef0);
			canvas.drawCircle(s.x, s.y, 12, paint);
		}
		for (Marker m : markersByZIndex())
			m.draw(canvas, p, view.getContext());
	}

	/** Touches from the map view: the touch listener gets all, a drag pans, a tap clicks. */
	boolean onTouch(MotionEvent ev) {
		if (touchListener != null)
			touchListener.onTouch(ev);
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
			if (!dragging && Math.hypot(x - downX, y - downY) > slop)
				dragging = uiSettings.scrollGestures;
			if (dragging) {
				Projection p = getProjection();
				Point c = p.toScreenLocation(camera.target);
				LatLng t = p.fromScreenLocation(new Point((int) (c.x + lastX - x), (int) (c.y + lastY - y)));
				moveCamera(CameraUpdateFactory.changeLatLng(t));
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && Math.hypot(x - downX, y - downY) <= ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
				tap(x, y);
			break;
		}
		return true;
	}

	private void tap(float x, float y) {
		Projection p = getProjection();
		List<Marker> list = markersByZIndex();
		for (int i = list.size() - 1; i >= 0; i--) {
			Marker m = list.get(i);
			if (m.isVisible() && m.getPosition() != null) {
				RectF r = m.getBounds(p, view.getContext());
				if (r.contains(x, y)) {
					if (markerClickListener != null)
						markerClickListener.onMarkerClick(m);
					return;
				}
			}
		}
		if (mapClickListener != null)
			mapClickListener.onMapClick(p.fromScreenLocation(new Point((int) x, (int) y)));
	}

	/** Saves and restores the camera for the map view. */
	void save(android.os.Bundle out) {
		out.putDoubleArray("amap.camera", new double[] { camera.target.latitude, camera.target.longitude, camera.zoom,
				camera.tilt, camera.bearing });
	}

	void restore(android.os.Bundle in) {
		double[] c = in == null ? null : in.getDoubleArray("amap.camera");
		if (c != null)
			camera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		setMyLocationEnabled(false);
		clear();
	}
}
