package com.belroria.lutu;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import com.belroria.lutu.db.DatabaseHelper;
import com.belroria.lutu.entity.User;
import com.belroria.lutu.service.LocationChangeService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: opens the database, restores the user from it, sets up the image loader and
 * starts the service that loads the map items. The version and channel are sent by the update
 * check.
 */
public class Deeper extends Application {
	private static final String DB_NAME = "lutu.db";
	private static final int DB_VERSION = 1;

	private static Deeper instance;
	public static Context context;
	public static String packageName;
	public static int versionCode;
	/** The UMENG_CHANNEL meta-data of the manifest; null when it has none. */
	public static String upgrade_channel;

	public SQLiteDatabase database;
	public User mUser;

	public static Deeper getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		packageName = getPackageName();
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;
			ApplicationInfo appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				upgrade_channel = appInfo.metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		database = new DatabaseHelper(this, DB_NAME, DB_VERSION).getWritableDatabase();
		mUser = new User(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startService(new Intent(this, LocationChangeService.class));
	}
}
