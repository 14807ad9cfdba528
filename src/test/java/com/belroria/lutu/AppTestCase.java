package com.belroria.lutu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.lutu.dao.CityListDao;
import com.belroria.lutu.ui.ActivityLogin;
import com.belroria.lutu.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app as a device would: the manifest's application has started, the server replacement
 * answers, started services run until the app stops them, started activities are brought up, and
 * results go back to their callers; what the app starts ends with the test. Jobs start from
 * {@link #startApp()}.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
	/** 北京: the centre the server's first city gives. */
	public static final double LAT = 39.9087, LNG = 116.3975;
	/** The server's seeded user (userid 10001). */
	public static final String MOBILE = "13800138000", PASSWORD = "123456";

	protected Application app;
	private final Map<Activity, Activity> callers = new HashMap<Activity, Activity>();
	private final Map<Activity, Intent> intents = new HashMap<Activity, Intent>();
	private final List<Activity> stack = new ArrayList<Activity>();
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
	private final List<Activity> stopped = new ArrayList<Activity>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	@Before
	public void startDevice() {
		StubServer.start();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		runServices();
	}

	/** At the end of the test the device ends what the app started: its screens, then its services. */
	@After
	public void stopDevice() {
		callers.clear();
		if (!stack.isEmpty())
			controllers.get(stack.get(stack.size() - 1)).pause();
		while (!stack.isEmpty()) {
			Activity top = stack.get(stack.size() - 1);
			top.finish();
			end(top);
		}
		for (ServiceController<? extends Service> service : services.values())
			service.destroy();
		services.clear();
	}

	/**
	 * Starts the launcher; the device's first fix, at the given place, comes once the app has its
	 * city list (a fix takes longer than that request).
	 */
	protected MainActivity startApp(double lat, double lng) {
		waitFor("the city list", new Callable<Boolean>() {
			public Boolean call() {
				return !CityListDao.getCityList().isEmpty();
			}
		});
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		MainActivity main = controller.get();
		controllers.put(main, controller);
		stack.add(main);
		device();
		fix(lat, lng, 0, 0);
		return main;
	}

	/** Starts the launcher in 北京 and waits until the main map shows, in the located city. */
	protected MainActivity startApp() {
		final MainActivity main = startApp(LAT, LNG);
		waitFor("main map", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.imageButtonSearch) != null
						&& Deeper.getInstance().mUser.getLocatedCity() != null;
			}
		});
		return main;
	}

	/** A location fix the Android way. */
	protected void fix(double lat, double lng, float speed, float bearing) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setSpeed(speed);
			l.setBearing(bearing);
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		idle();
	}

	/** Runs what is due on the main looper, and the services started meanwhile. */
	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		runServices();
	}

	/** Lets time pass on the main looper (delayed messages, timers). */
	protected void advance(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
			runServices();
		}
	}

	/**
	 * Runs the main looper until the condition holds, while the app's threads talk to the server;
	 * the looper's clock moves on with the real one.
	 */
	protected void waitFor(String what, Callable<Boolean> condition) {
		for (int i = 0; i < 1500; i++) {
			advance(10);
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
				Thread.sleep(10);
			} catch (Exception e) {
				throw new AssertionError(what, e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the screen shows the text. */
	protected void waitForText(final Activity activity, final String text) {
		waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity).contains(text);
			}
		});
	}

	/**
	 * Brings up the activity that the app started last, which must be of the given class; the one
	 * below is paused, and stopped unless the new one floats over it. Then the activities that the
	 * app has finished end. A singleTask activity that runs comes to the front instead.
	 */
	protected <T extends Activity> T opened(Activity from, Class<T> cls) {
		ShadowActivity.IntentForResult forResult = from == null ? null
				: shadowOf(from).getNextStartedActivityForResult();
		Intent intent = forResult != null ? forResult.intent : shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing was started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : controllers.get(stack.get(stack.size() - 1));
		if (below != null)
			below.pause();
		for (Activity running : stack)
			if (cls.isInstance(running) && intent.resolveActivityInfo(app.getPackageManager(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
				return cls.cast(toFront(running, intent));
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		T activity = controller.get();
		if (below != null && !activity.getWindow().isFloating()) {
			below.stop();
			stopped.add(below.get());
		}
		controllers.put(activity, controller);
		stack.add(activity);
		device();
		if (forResult != null) {
			callers.put(activity, from);
			intents.put(activity, forResult.intent);
		}
		idle();
		for (Activity finished : new ArrayList<Activity>(stack))
			if (finished != activity && finished.isFinishing())
				end(finished);
		device();
		return activity;
	}

	/** The singleTask activity gets the new intent and comes back, and the screens above it end. */
	private Activity toFront(Activity running, Intent intent) {
		while (stack.get(stack.size() - 1) != running) {
			Activity above = stack.get(stack.size() - 1);
			above.finish();
			end(above);
		}
		ActivityController<? extends Activity> controller = controllers.get(running);
		controller.newIntent(intent);
		if (stopped.remove(running))
			controller.restart();
		controller.resume();
		device();
		idle();
		return running;
	}

	/**
	 * Finishes the activity, hands its result to the activity that started it for one, and brings
	 * the one below back to the front, as Android does.
	 */
	protected void back(Activity activity) {
		if (!activity.isFinishing())
			activity.finish();
		boolean top = !stack.isEmpty() && stack.get(stack.size() - 1) == activity;
		if (top)
			controllers.get(activity).pause();
		stack.remove(activity);
		device();
		handResult(activity);
		if (top && !stack.isEmpty()) {
			ActivityController<? extends Activity> below = controllers.get(stack.get(stack.size() - 1));
			if (below != null) {
				if (stopped.remove(below.get()))
					below.restart();
				below.resume();
			}
		}
		end(activity);
		idle();
	}

	/** Hands the finished activity's result to the activity that started it for one. */
	private void handResult(Activity activity) {
		Activity caller = callers.remove(activity);
		if (caller != null) {
			ShadowActivity shadow = shadowOf(activity);
			shadowOf(caller).receiveResult(intents.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
		}
	}

	/** Ends a finished activity that is no longer on top: its result goes back, then it is stopped and destroyed. */
	private void end(Activity activity) {
		stack.remove(activity);
		handResult(activity);
		ActivityController<? extends Activity> controller = controllers.remove(activity);
		if (controller != null) {
			if (!stopped.remove(activity))
				controller.stop();
			controller.destroy();
		}
	}

	/**
	 * Logs the seeded user in on the login screen that from has just opened (e.g. after a tap that
	 * asks for a login), and hands the result back to from.
	 */
	protected void logIn(Activity from) {
		final ActivityLogin login = opened(from, ActivityLogin.class);
		((EditText) login.findViewById(R.id.editTextUsr)).setText(MOBILE);
		((EditText) login.findViewById(R.id.editTextPwd)).setText(PASSWORD);
		click(login, R.id.buttonLogin);
		waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		back(login);
	}

	/** Clicks the view with the id, which must be on screen. */
	protected void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		idle();
	}

	/** The texts of the shown views under the root, joined by " | ". */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** What the activity manager tells of this app: its task (the screens up) and its services. */
	private void device() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		if (!stack.isEmpty()) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = stack.get(0).getComponentName();
			task.topActivity = stack.get(stack.size() - 1).getComponentName();
			tasks.add(task);
		}
		shadowOf(am).setTasks(tasks);
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (String name : services.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, name);
			running.add(info);
		}
		shadowOf(am).setServices(running);
	}

	/**
	 * Android destroys the services that the app stops, and creates the ones that it starts; under
	 * Robolectric the test does.
	 */
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
			if (stopped != null) {
				stopped.destroy();
				device();
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> running = services.get(name);
			try {
				if (running == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
					services.put(name, running = Robolectric.buildService(cls, intent).create());
				}
				running.withIntent(intent).startCommand(0, services.size());
				device();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}
}
