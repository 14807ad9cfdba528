/*
 * Plays the video at the "url" extra muted on a SurfaceView, showing the optional "image" extra as
 * a preview and a received-traffic readout while loading, and playing a background sound through
 * GameSound once playback advances. openVideo prepares asynchronously; onPrepared and
 * onVideoSizeChanged each set a flag, and whichever finds both ready calls startVideoPlayback.
 * That method starts a timer that posts showPlayPosition to the UI handler every 500 ms to move
 * the seek bar and time label. The first positive position swaps the loading views for the video.
 * surfaceDestroyed saves the position and releases everything, and onRestart reopens the video and
 * seeks back to the saved position.
 */
package com.belroria.lutu.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.utils.GameSound;
import com.belroria.lutu.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

import org.altalin.widget.GActivity;
import org.json.JSONObject;

public class ActivityVideo extends GActivity implements SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnBufferingUpdateListener {

	private SurfaceHolder holder;
	private MediaPlayer mMediaPlayer;
	private SeekBar seekPlayer;
	private Handler handler;
	/**
	 * True while the user drags the seek bar; showPlayPosition skips updates so the thumb is not
	 * moved under the finger.
	 */
	private boolean isChanging;
	private Timer mTimer;
	private TimerTask mTimerTask;

	private int mVideoWidth;
	private int mVideoHeight;
	private String strFile;

	private final static String TAG = ActivityVideo.class.getSimpleName();
	private DisplayImageOptions options;
	private ImageView iv_img_video;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;

	/**
	 * Playback position in ms saved when the surface is destroyed; startVideoPlayback seeks to it
	 * when it is above 0.
	 */
	private int progress;
	private View layoutLoading;
	private GameSound gameSound;
	/**
	 * Guards the one-time switch from the loading state to the playing state; onRestart clears it
	 * so the switch happens again.
	 */
	private boolean isSet=false;
	private TextView tv_download;
	public long old_KB = 0, new_KB = 0;
	private Handler handlerDown = new Handler();
	// Shows the download speed once per second until playback starts
	private Runnable runnableDown = new Runnable() {
		@Override
		public void run() {
			// The first run only records a baseline, so it shows the initial new_KB of 0. Later
			// runs show the difference of two readings one second apart, for example 5120 then
			// 5376 gives "256kb/s". While getUidRxBytes returns 0, old_KB stays 0 and the readout
			// stays at its last value.
			if (old_KB > 0) {
				new_KB = getUidRxBytes() - old_KB;
			}
			old_KB = getUidRxBytes();
			tv_download.setText(new_KB + "kb/s");
			handlerDown.postDelayed(this, 1000);
		}
	};
	JSONObject jsData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Failed loads show the error drawable; images are cached on disk only and decoded as
		// RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.image_error)
				.resetViewBeforeLoading(false).cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public void initLayout(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_video);
		layoutLoading = findViewById(R.id.layoutLoading);
		gameSound = GameSound.getInstance(mContext);
		tv_download = (TextView)findViewById(R.id.tv_download);
		iv_img_video = (ImageView) findViewById(R.id.iv_img_video);
		findViewById(R.id.tv_back).setOnClickListener(this);
		handler = new Handler();
		handlerDown.post(runnableDown);
		SurfaceView mPreview = (SurfaceView) findViewById(R.id.surfaceViewVideo);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		strFile = null;
		Bundle bundle = getIntent().getExtras();
		// Without "url", strFile stays null, openVideo does nothing and the loading view stays up.
		if (bundle.getString("url") != null) {
			strFile = bundle.getString("url");
		}
		if (bundle.getString("image") != null) {
			ImageLoader.getInstance().displayImage(bundle.getString("image"),
					iv_img_video, options, null);
			iv_img_video.setVisibility(View.VISIBLE);
		} else {
			iv_img_video.setVisibility(View.GONE);
		}
		setViewOnClickListener(R.id.imageButtonPlay);
		seekPlayer = (SeekBar) findViewById(R.id.seekBarPlayer);
		seekPlayer
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (mMediaPlayer != null) {
							// The progress is in ms because onPrepared sets the bar's max to the
							// duration.
							mMediaPlayer.seekTo(seekPlayer.getProgress());

						}
						isChanging = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						isChanging = true;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
												  int progress, boolean fromUser) {

					}
				});
		super.initLayout(savedInstanceState);
		openVideo();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// surfaceDestroyed released the player earlier, so the loading state and preview are
		// restored and the speed readout restarted before reopening.
		layoutLoading.setVisibility(View.VISIBLE);
		iv_img_video.setVisibility(View.VISIBLE);
		if (handlerDown != null && runnableDown != null) {
			handlerDown.post(runnableDown);
		}
		isSet=false;
		openVideo();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the shared REFRESH flag when this screen is destroyed.
		if (!Local.REFRESH) {
			Local.REFRESH = true;
			// 刷新页面
		}

	}
	
	/**
	 * onInfo and onSeekComplete are not registered here, so only the five listeners set below
	 * receive calls.
	 */
	private void initVideoView() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}

		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	private void openVideo() {
		if (strFile != null) {
			if (mMediaPlayer != null) {
				releaseMediaPlayer();
			}
			try {
				initVideoView();
				mMediaPlayer.setDataSource(strFile);
				// setDataSource must precede prepareAsync. prepareAsync returns at once, and
				// playback begins only from the callbacks. Any exception is logged and leaves the
				// screen in its loading state.
				mMediaPlayer.prepareAsync();

				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Video audio is silenced at volume 0 on both channels; sound comes only from
				// GameSound.
				mMediaPlayer.setVolume(0, 0);// 设置静音
			} catch (Exception e) {
				MyLog.e(TAG, "playVideo error: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Cancelling and nulling the timer stops the position updates and lets onVideoSizeChanged
	 * start playback again after a reopen.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Resets both readiness flags so a reopened video waits for both callbacks again.
	 */
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		holder.setFixedSize(mVideoWidth, mVideoHeight);

		mMediaPlayer.setDisplay(holder);

		isChanging = false;
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				showPlayPosition();
			}
		};
		// TimerTask runs on a timer thread, no initial delay, every 500 ms; showPlayPosition posts
		// its view work to the UI handler.
		mTimer.schedule(mTimerTask, 0, 500);

		mMediaPlayer.start();

		if (progress > 0) {
			mMediaPlayer.seekTo(progress);
		}
	}

	/**
	 * For example, 125 s gives sec 5 and min 2, shown as "02:05"; minutes are not capped, so 3600
	 * s shows "60:00".
	 */
	private String getTimeSecDesc(int secCount) {
		int sec = secCount % 60;
		int min = (secCount - sec) / 60;

		return String.format("%02d:%02d", min, sec);
	}

	private void showPlayPosition() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (!isChanging) {
					// An update posted after release finds mMediaPlayer null; the exception is
					// caught and printed here.
					try {
						int intProgress = mMediaPlayer.getCurrentPosition();
						// A position above 0 is taken as the first real frame: it hides the
						// loading layer and preview, stops the speed readout and starts the
						// background sound once.
						if (intProgress > 0 && !isSet) {
							layoutLoading.setVisibility(View.GONE);
							handlerDown.removeCallbacks(runnableDown);
							iv_img_video.setVisibility(View.GONE);
							gameSound.play_background(R.raw.car_backgroud);
							isSet = true;
						}

						seekPlayer.setProgress(intProgress);
						int secNow = intProgress / 1000;

						String strNow = getTimeSecDesc(secNow);

						TextView textViewTime = (TextView) findViewById(R.id.textViewTime);
						textViewTime.setText(strNow);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.imageButtonPlay: {
			// Before opening, or after release by an error or by surface destruction, the button
			// does nothing.
			if (mMediaPlayer == null) {
				break;
			}
			if (mMediaPlayer.isPlaying()) {
				((ImageButton) view.findViewById(R.id.imageButtonPlay))
						.setImageResource(R.drawable.ic_video_play2);

				mMediaPlayer.pause();
				gameSound.stop_background();
			} else {
				((ImageButton) view.findViewById(R.id.imageButtonPlay))
						.setImageResource(R.drawable.ic_video_pause);

				mMediaPlayer.start();
				gameSound.play_background(R.raw.car_backgroud);
			}

			break;
		}
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
		MyLog.v(TAG, "Surface Change::: surfaceChanged called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		if (mMediaPlayer != null) {
			// Saves the position before release so a restart can resume from it.
			progress = mMediaPlayer.getCurrentPosition();
		}
		releasePlayback();
	}

	private void releasePlayback() {
		releaseMediaPlayer();
		doCleanUp();
		gameSound.stop_background();
		handlerDown.removeCallbacks(runnableDown);
	}
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		// A zero size is ignored. Checking mTimer == null keeps playback from starting twice when
		// onPrepared already started it.
		if (width != 0 && height != 0) {
			mIsVideoSizeKnown = true;
			mVideoWidth = width;
			mVideoHeight = height;
			if (mIsVideoReadyToBePlayed && mTimer == null) {
				startVideoPlayback();
			}
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer player) {

		seekPlayer.setMax(mMediaPlayer.getDuration());

		mIsVideoReadyToBePlayed = true;
		// Without a known size, playback waits for onVideoSizeChanged to start it.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}

	}

	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
		switch (whatInfo) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING: {
			break;
		}
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE: {
			break;
		}
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING: {
			break;
		}
		case MediaPlayer.MEDIA_INFO_UNKNOWN: {
			break;
		}
		case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
			break;
		case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
			break;
		case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
			break;
		}
		// Returning false marks the info as not handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		MyLog.v(TAG, "Play Error::: onError called");
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			MyLog.e(TAG, "Play Error::: MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			MyLog.e(TAG, "Play Error::: MEDIA_ERROR_UNKNOWN");
			break;
		default:
			break;

		}
		// The errored player is released, so the play button cannot start it. Returning true
		// means the platform does not call onCompletion after an error.
		releaseMediaPlayer();
		return true;
	}


	@Override
	public void onCompletion(MediaPlayer player) {

		// Restarting on completion makes the video loop.
		mMediaPlayer.start();

	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.fragment_video);
	}

	private long getUidRxBytes() {
		long ret = 0;
		PackageManager pm = getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (ai != null) {
			// Support is checked per uid, but the value returned is the device's total received
			// bytes divided by 1024 (whole KB). It is 0 when unsupported or when the app info
			// lookup fails.
			if (TrafficStats.getUidRxBytes(ai.uid) == TrafficStats.UNSUPPORTED) {
				ret = 0;
			} else {
				ret = TrafficStats.getTotalRxBytes() / 1024;
			}
		}

		return ret;
	}


}
