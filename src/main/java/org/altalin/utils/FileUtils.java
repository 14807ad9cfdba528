package org.altalin.utils;

import android.content.Context;
import android.os.Environment;

import com.belroria.lutu.utils.MyLog;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * Makes the directory if it is missing. With hide set, a ".nomedia" file in it keeps the media
	 * scanner out.
	 */
	public static void hintDirectory(String path, boolean hide) {
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs()) {
			MyLog.e(TAG, "cannot make " + path);
			return;
		}
		if (hide) {
			File nomedia = new File(dir, ".nomedia");
			try {
				if (!nomedia.exists())
					nomedia.createNewFile();
			} catch (IOException e) {
				MyLog.e(TAG, "cannot hide " + path + ": " + e);
			}
		}
	}

	/** Folder for offline map data, on external storage when mounted, ending in "/". */
	public static String getMapSdCacheDir(Context context) {
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory() + "/Belroria/Lutu/map/";
		} else {
			path = context.getFilesDir() + "/map/";
		}
		hintDirectory(path, true);
		return path;
	}
}
