/*
 * Shows a video with its own controls (cover image, play button, loading spinner, seek bar,
 * elapsed time, top and bottom bars) around one MediaPlayer, and tracks progress in the int field
 * STAT. setVideoPath only stores a path. A play tap, possibly after a cellular-network
 * confirmation dialog, calls openVideo, which rebuilds the player and prepares it asynchronously.
 * onPrepared then attaches the surface, sizes the seek bar and calls start. start runs a 500 ms
 * Timer whose task posts progress updates to the main-thread Handler, and releaseMediaPlayer tears
 * down the player, the timer and pending posts together. Control layout follows isPortrait or,
 * after rotation, onConfigurationChangedVideo.
 */
package com.belroria.lutu.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belroria.lutu.Deeper;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.imp.onConfigurationChangedVideo;
import com.belroria.lutu.utils.DialogUtil;
import com.belroria.lutu.utils.MyLog;

import java.util.Timer;
import java.util.TimerTask;

public class CustomVideoView extends RelativeLayout implements onConfigurationChangedVideo,
        SurfaceHolder.Callback, View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {
    private static final String TAG = "CustomVideoView";
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private MediaPlayer mMediaPlayer;
    private boolean isChanging;//滑动条是否正在拖动
    /**
     * Created in start and cancelled in start or releaseMediaPlayer; it drives changeProgressView
     * every 500 ms.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private TextView tv_time, tv_toast, tv_video_back;
    private SeekBar seekPlayer;
    private RelativeLayout rl_video_body, rl_video_top, rl_video_bottom;
    private ImageView iv_play, iv_img_video;
    private ProgressBar video_loading;
    /**
     * strFile is the path given to setDataSource in openVideo; image_url is the cover image shown
     * before playback.
     */
    private String strFile, image_url;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private Handler handler;
    private ImageButton ib_pause;
    /**
     * STATE_IDLE means a path is set but nothing has been opened, so the next play click calls
     * openVideo instead of start.
     */
    private int STAT;
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOP = 5;
    private static final int STATE_PLAYBACK_COMPLETED = 6;
    /**
     * Taken from the player in onPrepared and onVideoSizeChanged, reset to 0 in
     * releaseMediaPlayer, and used to fix the surface buffer size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mTargetState;
    private AlertDialog dialog;
    private Context context;
    /**
     * In landscape, a tap on the surface flips this to hide or show rl_video_body;
     * onConfigurationChangedVideo forces it back to true.
     */
    private boolean isShow;
    long exitTime = 0;

    public CustomVideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The player is created before inflating so its listeners are set before any tap. The layout
     * is inflated with no parent and added as the only child at the end.
     */
    private void initView() {
        initVideoView();
        View view = LayoutInflater.from(context).inflate(R.layout.view_video, null);
        rl_video_body = (RelativeLayout) view.findViewById(R.id.rl_video_body);
        rl_video_top = (RelativeLayout) view.findViewById(R.id.rl_video_top);
        rl_video_bottom = (RelativeLayout) view.findViewById(R.id.rl_video_bottom);
        iv_img_video = (ImageView) view.findViewById(R.id.iv_img_video);//视频背景
        video_loading = (ProgressBar) view.findViewById(R.id.video_loading);
        iv_play = (ImageView) view.findViewById(R.id.iv_play);//开始播放按钮
        surfaceView = (SurfaceView) view.findViewById(R.id.surfaceViewVideo);
        tv_time = (TextView) view.findViewById(R.id.tv_video_time);
        ib_pause = (ImageButton) view.findViewById(R.id.ib_pause);
        tv_video_back = (TextView) view.findViewById(R.id.tv_video_back);
        tv_toast = (TextView) view.findViewById(R.id.tv_toast);
        iv_play.setVisibility(VISIBLE);
        video_loading.setVisibility(GONE);
        iv_play.setOnClickListener(this);
        surfaceView.setOnClickListener(this);
        ib_pause.setOnClickListener(this);
        handler = new Handler();
        // Surface callbacks are registered, but the playback path only checks
        // holder.getSurface().isValid(), in onPrepared and onConfigurationChangedVideo.
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        seekPlayer = (SeekBar) view.findViewById(R.id.seekBarPlayer);
        seekPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.seekTo(seekPlayer.getProgress());
                }
                isChanging = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MyLog.e(TAG, "onStartTrackingTouch");
                // While true, changeProgressView skips its update so the timer does not move the
                // thumb under the user's finger.
                isChanging = true;
            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
            }
        });
        addView(view);
    }

    public void setBackListener(OnClickListener mOnClickListener) {
        if (tv_video_back != null) {
            tv_video_back.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * openVideo also calls this before building a new player. The timer and its task are cancelled
     * together because start always creates both. Removing all Handler callbacks drops progress
     * updates already posted, so none run after the player is gone.
     */
    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mVideoWidth = 0;
            mVideoHeight = 0;
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            mTimer.cancel();
            mTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A null url hides the cover; otherwise the image loader draws it into iv_img_video with the
     * given options.
     */
    public void setVideoImage(String image_url, ImageLoader imageLoader, DisplayImageOptions options) {
        this.image_url = image_url;
        this.imageLoader = imageLoader;
        this.options = options;
        if (this.image_url == null) {
            iv_img_video.setVisibility(GONE);
        } else {
            iv_img_video.setVisibility(VISIBLE);
            imageLoader.displayImage(image_url, iv_img_video, options, null);
        }
    }

    /**
     * Only stores the path and resets the UI to the play-button state. The player is opened on the
     * next play tap, because STAT is now STATE_IDLE.
     */
    public void setVideoPath(String strFile) {
        STAT = STATE_IDLE;
        this.strFile = strFile;
        if (iv_play != null) {
            iv_play.setVisibility(VISIBLE);
        }
        if (rl_video_top != null) {
            rl_video_top.setVisibility(GONE);
        }
        if (video_loading != null) {
            video_loading.setVisibility(GONE);
        }
        if (tv_toast != null) {
            tv_toast.setVisibility(GONE);
        }
    }

    /**
     * Does nothing while idle or preparing, because the player has no data or is not ready yet. A
     * play tap in STATE_IDLE goes through openVideo instead. Paused, stopped or completed states
     * resume the existing player, and STATE_PREPARED starts it the first time. From STATE_PLAYING,
     * for example after rotation, only the progress timer is rebuilt.
     */
    public void start() {
        if (STAT == STATE_IDLE || STAT == STATE_PREPARING) {
            return;
        }
        if (STAT == STATE_PAUSED || STAT == STATE_STOP || STAT == STATE_PLAYBACK_COMPLETED) {
            if (mMediaPlayer != null) {
                iv_img_video.setVisibility(GONE);
                iv_play.setVisibility(GONE);
                video_loading.setVisibility(GONE);
                mMediaPlayer.start();
            }
        }
        if (STAT == STATE_PREPARED) {
            mMediaPlayer.start();
            iv_img_video.setVisibility(GONE);
            video_loading.setVisibility(GONE);
            iv_play.setVisibility(GONE);
            tv_toast.setVisibility(GONE);
        }
        isChanging = false;
        // Cancelling the old Timer also discards its scheduled task, so only one progress loop
        // runs at a time.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                changeProgressView();
            }
        };
        // First tick immediately, then every 500 ms on the Timer's background thread.
        mTimer.schedule(mTimerTask, 0, 500);
        STAT = STATE_PLAYING;
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        STAT = STATE_PAUSED;
        mTargetState = STATE_PAUSED;
        mMediaPlayer.pause();
    }

    /**
     * Rewinds to 0 and pauses. In the playing branch the bar is not reset here; the still-running
     * timer moves it to the new position on its next tick.
     */
    public void stop() {
        STAT = STATE_STOP;
        mTargetState = STATE_STOP;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.seekTo(0);
                mMediaPlayer.pause();
            } else {
                seekPlayer.setProgress(0);
                mMediaPlayer.seekTo(0);
                mMediaPlayer.pause();
            }
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    /**
     * Creates a player only if none exists. Otherwise it re-registers the listeners on the current
     * one.
     */
    private void initVideoView() {
        MyLog.e(TAG, "initVideoView.mMediaPlayer=" + mMediaPlayer);
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /**
     * Discards any previous player and prepares a new one asynchronously. If setting the source
     * throws, the error is logged, the play button is shown again and STAT keeps STATE_IDLE, so
     * the next play tap tries openVideo again.
     */
    private void openVideo() {
        if (strFile != null) {
            if (isPortrait()) {
                tv_toast.setVisibility(VISIBLE);
            }
            if (mMediaPlayer != null) {
                releaseMediaPlayer();
            }
            try {
                MyLog.e(TAG, "openVideo.mMediaPlayer=" + mMediaPlayer);
                initVideoView();
                // STAT becomes STATE_PREPARING only after setDataSource and prepareAsync return
                // without throwing. Playback is muted by setVolume(0, 0).
                mMediaPlayer.setDataSource(strFile);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setScreenOnWhilePlaying(true);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setVolume(0, 0);
                STAT = STATE_PREPARING;
                mTargetState = STATE_PREPARING;
            } catch (Exception ex) {
                MyLog.e(TAG, "playVideo error: " + ex.getMessage(), ex);
                video_loading.setVisibility(GONE);
                iv_play.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Runs on the Timer thread, so it posts to the Handler made on the UI thread, and the views
     * are touched only there. A position equal to the duration is not written, so the bar keeps
     * its last value at the end. Any exception from the player calls is printed and that tick is
     * skipped.
     */
    private void changeProgressView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isChanging) {
                    try {
                        int percent = mMediaPlayer.getCurrentPosition();
                        if (percent != mMediaPlayer.getDuration()) {
                            seekPlayer.setProgress(percent);
                            int passTime = percent / 1000;
                            String time = getTimeSecDesc(passTime);
                            if (tv_time != null) {
                                tv_time.setText(time);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Example: 125 seconds gives sec 5 and min 2, so "02:05". Minutes do not roll into hours, so
     * 3725 gives "62:05".
     */
    private String getTimeSecDesc(int sec_count) {
        int sec = sec_count % 60;
        int min = (sec_count - sec) / 60;
        return String.format("%02d:%02d", min, sec);
    }

// ===============================MediaPlayer Listener====================================

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * 监听回调函数
     */
    @Override
    public void onCompletion(MediaPlayer mp) {//播放完毕回调
        // From STATE_PLAYBACK_COMPLETED, a later play tap goes to start, and MediaPlayer.start()
        // from the completed state plays again from the beginning. In landscape only the pause
        // button icon changes back to play.
        STAT = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        if (isPortrait()) {
            iv_img_video.setVisibility(VISIBLE);
            iv_play.setVisibility(VISIBLE);
        } else {
            ib_pause.setImageResource(R.drawable.ic_video_play2);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // If the surface is not valid yet, STAT stays STATE_PREPARING and playback does not start
        // automatically.
        if (!holder.getSurface().isValid()) {
            return;
        }
        MyLog.e(TAG, "-----onPrepared--------" + STAT + "&mMediaPlayer=" + mMediaPlayer + "&holder.getSurface().isValid()=" + holder.getSurface().isValid());
        mVideoWidth = player.getVideoWidth();
        mVideoHeight = player.getVideoHeight();
        if (mVideoHeight != 0 && mVideoHeight != 0) {
            holder.setFixedSize(mVideoWidth, mVideoHeight);
        }
        mMediaPlayer.setDisplay(holder);
        // The duration in milliseconds becomes the bar maximum, matching the units of
        // getCurrentPosition and seekTo.
        seekPlayer.setMax(mMediaPlayer.getDuration());
        // Starts automatically only when this prepare came from openVideo, which is the only place
        // that sets STATE_PREPARING.
        if (STAT == STATE_PREPARING) {
            STAT = STATE_PREPARED;
            start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // A size of 0 means it is not known yet; those reports are ignored. Otherwise portrait
        // hides the top and bottom bars, and landscape shows them and hides the loading toast.
        if (width == 0 || height == 0) {
            return;
        }
        mVideoWidth = width;
        mVideoHeight = height;
        if (isPortrait()) {
            rl_video_top.setVisibility(GONE);
            rl_video_bottom.setVisibility(GONE);
        } else {
            rl_video_top.setVisibility(VISIBLE);
            rl_video_bottom.setVisibility(VISIBLE);
            tv_toast.setVisibility(GONE);
        }
        if (mVideoHeight != 0 && mVideoHeight != 0) {
            holder.setFixedSize(mVideoWidth, mVideoHeight);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                break;
        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Back to STATE_IDLE with the play button shown, so the next play tap opens the video again.
        STAT = STATE_IDLE;
        video_loading.setVisibility(GONE);
        iv_play.setVisibility(VISIBLE);
        MyLog.v(TAG, "Play Error " + "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                MyLog.e(TAG, "Play Error: MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                MyLog.e(TAG, "Play Error: MEDIA_ERROR_UNKNOWN");
                break;
        }
        return true;
    }

//===============================SurfaceHolder.CallBack Listener====================================

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Compares the measured body width with the screen size constants. For example, with G_SCR_W
     * 1080 and G_SCR_H 1920, a width of 1080 or 1500 counts as portrait and 1920 does not.
     */
    private boolean isPortrait() {
        return rl_video_body.getMeasuredWidth() == Local.G_SCR_W  || (rl_video_body.getMeasuredWidth() > Local.G_SCR_W && rl_video_body.getMeasuredWidth() < Local.G_SCR_H);//竖屏
    }

    /**
     * The host should call this when it is destroyed, so the player and timer are released.
     */
    public void onDestroy() {
        releaseMediaPlayer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play:
                if (Deeper.getInstance().mUser.isToastWifi(context)) {
                    if (dialog == null) {
                        dialog = DialogUtil.customDialog(context, "您正在使用蜂窝网络，是否继续播放", "取消", "确定", CustomVideoView.this);
                    }
                    dialog.show();
                } else {
                    MyLog.e(TAG, "-----iv_play.onClick--------" + STAT);
                    video_loading.setVisibility(VISIBLE);
                    iv_play.setVisibility(GONE);
                    MyLog.e(TAG, "STAT=" + STAT + "&STATE_IDLE=" + STATE_IDLE);
                    // From STATE_IDLE the player must first be prepared; any other state resumes
                    // the existing player.
                    if (STAT == STATE_IDLE) {
                        openVideo();
                    } else {
                        start();
                    }
                }
                break;
            case R.id.ib_pause:
                // The icon follows the new state: after pause it shows play, and after start it
                // shows pause.
                if (mMediaPlayer.isPlaying()) {
                    pause();
                    ib_pause.setImageResource(R.drawable.ic_video_play2);
                } else {
                    start();
                    ib_pause.setImageResource(R.drawable.ic_video_pause);
                }
                break;
            case R.id.surfaceViewVideo:
                if (isPortrait()) {
                    if (STAT == STATE_PLAYING) {
                        pause();
                    } else if (STAT == STATE_PAUSED) {
                        start();
                    }
                } else {
                    if (isShow) {
                        rl_video_body.setVisibility(View.INVISIBLE);
                    } else {
                        rl_video_body.setVisibility(View.VISIBLE);
                    }
                    isShow = isShow ? false : true;
                }
                break;
            case R.id.tv_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_confirm:
                // Clearing the flag means later play taps skip the dialog. After that it follows
                // the same open-or-resume path as a direct play tap.
                Deeper.getInstance().mUser.setToastWifi(false);
                dialog.dismiss();
                video_loading.setVisibility(VISIBLE);
                iv_play.setVisibility(GONE);
                if (STAT == STATE_IDLE) {
                    openVideo();
                } else {
                    start();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChangedVideo(Configuration newConfig) {
        if (!holder.getSurface().isValid()) {
            return;
        }
        if (!isShow) {
            rl_video_body.setVisibility(View.VISIBLE);
            isShow = true;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rl_video_top.setVisibility(VISIBLE);
            rl_video_bottom.setVisibility(VISIBLE);
            if (STAT == STATE_IDLE) {
                iv_play.setVisibility(VISIBLE);
                iv_img_video.setVisibility(VISIBLE);
            } else {
                iv_play.setVisibility(GONE);
                iv_img_video.setVisibility(GONE);
            }
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rl_video_top.setVisibility(GONE);
            rl_video_bottom.setVisibility(GONE);
            iv_play.setVisibility(VISIBLE);
            iv_img_video.setVisibility(VISIBLE);
        }
        holder.setFixedSize(rl_video_body.getMeasuredWidth(), rl_video_body.getMeasuredHeight());
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
        if (STAT == STATE_PLAYING) {
            iv_play.setVisibility(GONE);
            iv_img_video.setVisibility(GONE);
            start();
        }
    }
}
