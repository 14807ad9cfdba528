/*
 * Wraps an iFlytek cloud speech synthesizer as one shared instance that speaks text. init
 * registers the app id, creates the synthesizer and applies voice, speed, volume, pitch and stream
 * settings read from string resources. playText then starts speaking, and onDestroy stops and
 * releases the engine. The object is also its own synthesis listener: the begin and completed
 * callbacks flip isFinish, so new text is ignored while earlier text is still playing.
 */
package com.belroria.lutu.utils;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.lutu.R;

public class XunFeiVoiceUtils implements SynthesizerListener {
    private static volatile XunFeiVoiceUtils xuFeiVoiceUtils = null;
    private Context mContext;
    private SpeechSynthesizer mSpeechSynthesizer;
    private SynthesizerListener mSynthesizerListener;
    private static final String TAG = XunFeiVoiceUtils.class.getSimpleName();
    /**
     * True when no speech is in progress, and playText drops its text while this is false. Only
     * this class's own onSpeakBegin and onCompleted change it.
     */
    public boolean isFinish = true;

    private XunFeiVoiceUtils(Context context) {
        this.mContext = context;
    }

    public static XunFeiVoiceUtils getInstance(Context context) {
        if (xuFeiVoiceUtils == null) {
            // The application context is stored rather than the caller's, so the shared instance
            // does not keep an activity alive. Later calls return the first instance and ignore
            // their argument.
            xuFeiVoiceUtils = new XunFeiVoiceUtils(context.getApplicationContext());
        }
        return xuFeiVoiceUtils;
    }

    public void init() {
        // The utility is set up with the app id first so that the synthesizer created next can use
        // it.
        SpeechUtility.createUtility(mContext, "appid=" + mContext.getString(R.string.xunfei_app_id));
        mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, mTtsInitListener);
        initSpeechSynthesizer();
    }

    private void initSpeechSynthesizer() {
        mSpeechSynthesizer.setParameter("params", null);
        mSpeechSynthesizer.setParameter("engine_type", "cloud");
        mSpeechSynthesizer.setParameter("voice_name", mContext.getString(R.string.preference_default_tts_role));
        mSpeechSynthesizer.setParameter("speed", mContext.getString(R.string.preference_key_tts_speed) + "");//合成语速
        mSpeechSynthesizer.setParameter("volume", mContext.getString(R.string.preference_key_tts_volume) + "");//合成音量
        mSpeechSynthesizer.setParameter("pitch", mContext.getString(R.string.preference_key_tts_pitch) + "");//合成音调
        mSpeechSynthesizer.setParameter("stream_type", "3");//播放器音频流类型
    }

    public void setmSynthesizerListener(SynthesizerListener mSynthesizerListener) {
        this.mSynthesizerListener = mSynthesizerListener;
    }

    public void playText(String playText) {
        MyLog.e("SimpleNaviActivity", "onPlayText playText=" + playText + "&isFinish=" + isFinish);
        if (isFinish) {
            // After onDestroy, a new synthesizer is built here with no init listener but the same
            // settings.
            if (mSpeechSynthesizer == null) {
                mSpeechSynthesizer = SpeechSynthesizer.createSynthesizer(mContext, null);
                initSpeechSynthesizer();
            }
            // When an external listener is set, it receives the callbacks instead of this object,
            // so isFinish is no longer updated.
            if (mSynthesizerListener != null) {
                mSpeechSynthesizer.startSpeaking(playText, mSynthesizerListener);
            } else {
                mSpeechSynthesizer.startSpeaking(playText, this);
            }
        }
    }

    public void onDestroy() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stopSpeaking();
            // 退出时释放连接
            mSpeechSynthesizer.destroy();
            // Nulling it lets a later playText rebuild the engine.
            mSpeechSynthesizer = null;
        }
        if (mSynthesizerListener != null) {
            mSynthesizerListener = null;
        }
    }

    /**
     * 初始化监听。
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            MyLog.d(TAG, "InitListener init() code = " + code);
        }
    };


    /**
     * 开始播放
     */

    @Override
    public void onSpeakBegin() {
        // Marks speech as running, so overlapping playText calls are ignored until onCompleted.
        isFinish = false;
    }

    /**
     * 暂停播放
     */

    @Override
    public void onSpeakPaused() {
    }

    /**
     * 恢复播放
     */

    @Override
    public void onSpeakResumed() {
    }

    /**
     * 合成进度
     */

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos,
                                 String info) {
    }

    /**
     * 播放进度
     */

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    /**
     * 完成
     */

    @Override
    public void onCompleted(SpeechError speechError) {
        // Resets the flag whatever SpeechError is passed in, which reopens playText for the next
        // text.
        isFinish = true;
    }

    /**
     * 业务交互
     */

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
