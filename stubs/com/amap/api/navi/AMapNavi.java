// Stand-in for the AMap navigation SDK's AMapNavi: routes straight through the given points, guidance driven by Android GPS fixes.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {

	/** Strategies: the stand-in lays every route the same way, whichever is asked. */
	public static final int DrivingDefault = 0;
	public static final int DrivingSaveMoney = 1;
	public static final int DrivingShortDistance = 2;

	public static final int GPSNaviMode = 1;

	/** onCalculateRouteFailure code: a start or end point is missing. */
	private static final int ERROR_POINTS = 1;
	/** The one speed routes are timed at: 40 km/h, in metres per second. */
	private static final double SPEED = 40 / 3.6;
	/** Route points are laid along each leg this far apart (metres). */
	private static final double STEP = 50;
	/** A fix this near (metres) to a turn or the end has reached it. */
	private static final float ARRIVE = 30;
	/** A leg takes the street of the listed place nearest its end, if that place is this near (metres). */
	private static final float ROAD_RANGE = 3000;
	private static final int TEXT_TYPE = 1;
	private static final String[] TURN_WORDS = {"", "直行", "左转", "右转", "向左前方行驶", "向右前方行驶",
			"向左后方行驶", "向右后方行驶", "掉头"};

	private static AMapNavi instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private final LocationListener gpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}
	};
	private boolean gpsOn;
	private boolean navigating;
	private Location lastFix;

	// the route last calculated: its path, points (start, waypoints, end), guides and traffic
	private AMapNaviPath path;
	private List<NaviLatLng> points;
	private List<AMapNaviGuide> guides;
	private List<AMapTrafficStatus> statuses;
	/** The leg being driven; -1 until the first fix on this route. */
	private int leg;

	private AMapNavi(Context context) {
		this.context = context;
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi(context.getApplicationContext());
		return instance;
	}

	/** Adds the listener (once); all added listeners hear every event. */
	public void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Lays a route from the first start point through the waypoints to the first end point and reports it
	 * on the main looper. Answers false, and reports a failure, when a start or end point is missing.
	 */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
			int strategy) {
		if (from == null || from.isEmpty() || from.get(0) == null || to == null || to.isEmpty() || to.get(0) == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (AMapNaviListener l : snapshot())
						l.onCalculateRouteFailure(ERROR_POINTS);
				}
			});
			return false;
		}
		final List<NaviLatLng> pts = new ArrayList<NaviLatLng>();
		pts.add(from.get(0));
		if (wayPoints != null) {
			for (NaviLatLng p : wayPoints) {
				if (p != null)
					pts.add(p);
			}
		}
		pts.add(to.get(0));
		final List<AMapNaviGuide> g = new ArrayList<AMapNaviGuide>();
		final List<AMapTrafficStatus> s = new ArrayList<AMapTrafficStatus>();
		List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
		coords.add(pts.get(0));
		int allLength = 0, allTime = 0;
		for (int i = 0; i + 1 < pts.size(); i++) {
			NaviLatLng a = pts.get(i), b = pts.get(i + 1);
			int length = Math.round(distance(a, b));
			int time = (int) Math.round(length / SPEED);
			int steps = Math.max(1, (int) Math.ceil(length / STEP));
			for (int j = 1; j <= steps; j++) {
				double t = (double) j / steps;
				coords.add(new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
						a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
			}
			int icon = i + 2 < pts.size() ? turn(a, b, pts.get(i + 2)) : AMapNaviGuide.IconTypeArrivedDestination;
			g.add(new AMapNaviGuide(roadName(b), length, time, a, icon));
			s.add(new AMapTrafficStatus(length, AMapTrafficStatus.UNKNOWN));
			allLength += length;
			allTime += time;
		}
		g.add(new AMapNaviGuide("", 0, 0, pts.get(pts.size() - 1), AMapNaviGuide.IconTypeArrivedDestination));
		final AMapNaviPath p = new AMapNaviPath(pts, coords, allLength, allTime);
		handler.post(new Runnable() {
			@Override
			public void run() {
				path = p;
				points = pts;
				guides = g;
				statuses = s;
				leg = -1;
				for (AMapNaviListener l : snapshot())
					l.onCalculateRouteSuccess();
			}
		});
		return true;
	}

	/** The same, from the last GPS fix. */
	public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		Location here = lastFix != null ? lastFix : locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
		List<NaviLatLng> from = new ArrayList<NaviLatLng>();
		if (here != null)
			from.add(new NaviLatLng(here.getLatitude(), here.getLongitude()));
		return calculateDriveRoute(from, to, wayPoints, strategy);
	}

	public AMapNaviPath getNaviPath() {
		return path;
	}

	/** One guide per leg, then one at the end; a copy: callers may change it. */
	public List<AMapNaviGuide> getNaviGuideList() {
		return guides == null ? null : new ArrayList<AMapNaviGuide>(guides);
	}

	/** The traffic over metres start to end of the route, one status per leg it crosses. */
	public List<AMapTrafficStatus> getTrafficStatuses(int start, int end) {
		List<AMapTrafficStatus> list = new ArrayList<AMapTrafficStatus>();
		if (statuses == null)
			return list;
		int from = 0;
		for (AMapTrafficStatus s : statuses) {
			int overlap = Math.min(end, from + s.getLength()) - Math.max(start, from);
			if (overlap > 0)
				list.add(new AMapTrafficStatus(overlap, s.getStatus()));
			from += s.getLength();
		}
		return list;
	}

	/** Listens to Android's GPS provider; every fix goes to onLocationChange. */
	public void startGPS() {
		if (gpsOn)
			return;
		gpsOn = true;
		LocationManager lm = locationManager();
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, Looper.getMainLooper());
		final boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : snapshot())
					l.onGpsOpenStatus(enabled);
			}
		});
	}

	/** Stops listening to the GPS provider. */
	public void stopGPS() {
		if (gpsOn)
			locationManager().removeUpdates(gpsListener);
		gpsOn = false;
	}

	/** Guides along the last route by the GPS fixes that follow. */
	public void startNavi(final int type) {
		navigating = true;
		startGPS();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (AMapNaviListener l : snapshot()) {
					l.onStartNavi(type);
					if (path != null)
						l.onGetNavigationText(TEXT_TYPE, "导航准备就绪");
				}
			}
		});
	}

	public void stopNavi() {
		navigating = false;
	}

	/** Stops the GPS and guidance and forgets the listeners and route; getInstance then makes a new one. */
	public void destroy() {
		navigating = false;
		stopGPS();
		listeners.clear();
		handler.removeCallbacksAndMessages(null);
		synchronized (AMapNavi.class) {
			if (instance == this)
				instance = null;
		}
	}

	private void onFix(Location fix) {
		lastFix = fix;
		NaviLatLng here = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
		AMapNaviLocation location = new AMapNaviLocation(here, fix.getBearing(), fix.getSpeed());
		for (AMapNaviListener l : snapshot())
			l.onLocationChange(location);
		if (navigating && path != null)
			guide(here);
	}

	private void guide(NaviLatLng here) {
		int last = points.size() - 2;
		// the leg the fix lies nearest, from the one being driven on; a reached turn moves on to the next
		int was = leg;
		int now = Math.max(leg, 0);
		double best = Double.MAX_VALUE;
		for (int i = now; i <= last; i++) {
			double d = toLeg(here, points.get(i), points.get(i + 1));
			if (d < best) {
				best = d;
				now = i;
			}
		}
		if (now < last && distance(here, points.get(now + 1)) <= ARRIVE)
			now++;
		leg = now;
		for (int i = Math.max(was, 0); i < now; i++) {
			for (AMapNaviListener l : snapshot())
				l.onArrivedWayPoint(i);
		}
		float toTurn = distance(here, points.get(now + 1));
		int remain = Math.round(toTurn);
		for (int i = now + 1; i <= last; i++)
			remain += guides.get(i).getLength();
		int time = (int) Math.round(remain / SPEED);
		NaviInfo info = new NaviInfo(remain, time);
		AMapNaviInfo aInfo = new AMapNaviInfo(remain, time);
		boolean arrived = now == last && toTurn <= ARRIVE;
		String text = null;
		if (arrived)
			text = "到达目的地";
		else if (was != now)
			text = (was < 0 ? "开始导航，" : "") + guideText(now, Math.round(toTurn));
		if (arrived)
			navigating = false;
		for (AMapNaviListener l : snapshot()) {
			l.onNaviInfoUpdate(info);
			l.onNaviInfoUpdated(aInfo);
			if (text != null)
				l.onGetNavigationText(TEXT_TYPE, text);
			if (arrived)
				l.onArriveDestination();
		}
	}

	private String guideText(int leg, int metres) {
		AMapNaviGuide g = guides.get(leg);
		if (g.getIconType() == AMapNaviGuide.IconTypeArrivedDestination)
			return "前方" + metres + "米到达目的地";
		String road = guides.get(leg + 1).getName();
		return "前方" + metres + "米" + TURN_WORDS[g.getIconType()] + (road.length() > 0 ? "，进入" + road : "");
	}

	/** The turn at b from the leg a-b onto the leg b-c. */
	private static int turn(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
		if (a.equals(b) || b.equals(c))
			return AMapNaviGuide.IconTypeStraight;
		double d = (bearing(b, c) - bearing(a, b) + 540) % 360 - 180;
		double abs = Math.abs(d);
		if (abs < 20)
			return AMapNaviGuide.IconTypeStraight;
		if (abs > 170)
			return AMapNaviGuide.IconTypeLeftAndAround;
		if (abs < 60)
			return d < 0 ? AMapNaviGuide.IconTypeLeftFront : AMapNaviGuide.IconTypeRightFront;
		if (abs < 135)
			return d < 0 ? AMapNaviGuide.IconTypeLeft : AMapNaviGuide.IconTypeRight;
		return d < 0 ? AMapNaviGuide.IconTypeLeftBack : AMapNaviGuide.IconTypeRightBack;
	}

	private static double bearing(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	/** Metres from p to the leg a-b, on a flat projection around a. */
	private static double toLeg(NaviLatLng p, NaviLatLng a, NaviLatLng b) {
		double k = Math.cos(Math.toRadians(a.getLatitude()));
		double bx = (b.getLongitude() - a.getLongitude()) * k, by = b.getLatitude() - a.getLatitude();
		double px = (p.getLongitude() - a.getLongitude()) * k, py = p.getLatitude() - a.getLatitude();
		double len2 = bx * bx + by * by;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
		return distance(p, new NaviLatLng(a.getLatitude() + by * t, a.getLongitude() + bx * t / k));
	}

	private static String roadName(NaviLatLng p) {
		LatLonPoint point = new LatLonPoint(p.getLatitude(), p.getLongitude());
		List<PoiItem> near = PlaceList.near(point, 0);
		if (near.isEmpty() || PlaceList.distance(point, near.get(0).getLatLonPoint()) > ROAD_RANGE)
			return "";
		return near.get(0).getStreet();
	}

	private static float distance(NaviLatLng a, NaviLatLng b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<AMapNaviListener> snapshot() {
		return new ArrayList<AMapNaviListener>(listeners);
	}
}
