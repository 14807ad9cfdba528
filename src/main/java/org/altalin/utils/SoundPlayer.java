/*
 * Loads four raw sounds into a SoundPool at construction, keyed by the MEDIA_CAM_* constants, and
 * plays them at the music stream's volume as read once then, doing nothing while muted.
 */
package org.altalin.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belroria.lutu.R;
import com.belroria.lutu.utils.MyLog;

import java.util.HashMap;

public class SoundPlayer {
    /**
     * These values are the keys of soundPoolMap and the sound to pass to play.
     */
    public static final int MEDIA_CAM_CLICK = 351;
    public static final int MEDIA_CAM_FOCUS = 352;
    public static final int MEDIA_CAM_DOCK = 353;
    public static final int MEDIA_CAM_ALARM = 354;
    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    private final Context mContext;
    private boolean mbMute;

    /**
     * Ratio of current to maximum music volume, fixed at construction and later volume changes are
     * not picked up.
     */
    float streamVolume;

    public SoundPlayer(Context context) {      // Constructor
        mContext = context;
        initSounds();

        mbMute = false;
        MyLog.i("SoundPlayer", "mute:" + (mbMute ? 1 : 0));

        loadSfx(R.raw.camera_click, MEDIA_CAM_CLICK);
        loadSfx(R.raw.camera_focus, MEDIA_CAM_FOCUS);
        loadSfx(R.raw.dock, MEDIA_CAM_DOCK);
        loadSfx(R.raw.alarm, MEDIA_CAM_ALARM); // 报警声音

    }


    public boolean isMute(){
        return mbMute;
    }

    public void setMute(boolean mute) {
        this.mbMute = mute;
    }

    public void initSounds() {
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        AudioManager mgr = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        // The float cast prevents integer division; a volume of 9 out of 15 gives 0.6.
        streamVolume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
                / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void loadSfx(int raw, int ID) {
        // SoundPool loads asynchronously and returns the sound ID that play needs.
        soundPoolMap.put(ID, soundPool.load(mContext, raw, ID));
    }

    public void play(int sound, int uLoop) {
        if (mbMute) { // 使能静音功能
            return;
        }
        // sound must be a key loaded in the constructor, or the null from get fails on unboxing;
        // uLoop 0 plays once and -1 loops until stopped.
        soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop, 1f);
    }
}
