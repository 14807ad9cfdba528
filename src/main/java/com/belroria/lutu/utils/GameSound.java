package com.belroria.lutu.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Background music for picture and video playback: one looping track at a time.
 */
public class GameSound {
	private static GameSound instance;
	private final Context mContext;
	private MediaPlayer mBackground;

	private GameSound(Context context) {
		mContext = context.getApplicationContext();
	}

	public static GameSound getInstance(Context context) {
		if (instance == null) {
			instance = new GameSound(context);
		}
		return instance;
	}

	/**
	 * Starts the raw resource looping, in place of any track already playing.
	 */
	public void play_background(int rawId) {
		stop_background();
		mBackground = MediaPlayer.create(mContext, rawId);
		if (mBackground != null) {
			mBackground.setLooping(true);
			mBackground.start();
		}
	}

	public void stop_background() {
		if (mBackground != null) {
			mBackground.stop();
			mBackground.release();
			mBackground = null;
		}
	}
}
