/*
 * Keeps one lazily created shared instance holding an iFlytek SpeechSynthesizer set up with a
 * voice, speed, volume, cloud engine and audio save path. play does not use the synthesizer: it
 * returns raw audio streams in speaking order, a fixed opening clip, then clips for distance,
 * direction and the speed value, and only logs the matching text. destroy stops and releases the
 * synthesizer.
 */
package org.altalin.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;
import com.belroria.lutu.R;
import com.belroria.lutu.constant.Local;
import com.belroria.lutu.utils.JudgeStringIOUtils;
import com.belroria.lutu.utils.MyLog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TtsHelper {
    private static final String TAG = TtsHelper.class.getSimpleName();

    public static TtsHelper ttsManager;
    private SpeechSynthesizer mTts;
    private Context mContext;

    TtsHelper(Context cxt) {
        mContext = cxt;
    }

    public static TtsHelper getInstance(Context cxt) {
        if (null == ttsManager) {
            // Holding the application context keeps the shared instance from retaining an
            // activity.
            ttsManager = new TtsHelper(cxt.getApplicationContext());
            ttsManager.init();
        }

        return ttsManager;
    }

    public void init() {
        // 初始化合成对象

        SpeechUtility.createUtility(mContext, "appid=2131296422");
        mTts = SpeechSynthesizer.createSynthesizer(mContext, null);
        mTts.setParameter("voice_name", "xiaoyan");//设置发音人
        mTts.setParameter("speed", "50");//设置语速
        mTts.setParameter("volume", "80");//设置音量
        mTts.setParameter("engine_type", "cloud");//设置云端
        // 设置合成音频保存路径
        mTts.setParameter("tts_audio_path", Environment.getExternalStorageDirectory().getPath() + File.separator + "iflytek.pcm");
    }

    //合成监听器
    private SynthesizerListener mSynListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }

        @Override
        public void onCompleted(SpeechError speechError) {
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }
    };


    /**
     * The caller owns the returned streams, plays them in list order and must close them.
     */
    public List<InputStream> play(float dis, String str_rs, float bearing, double as) {
        List<InputStream> list = new ArrayList<InputStream>();

        InputStream qianfang = mContext.getResources().openRawResource(R.raw.qianfang);
        list.add(qianfang);

        //语音文字
        String str_dis = dis + "米";
        String str_bearing = mContext.getResources().getString(Local.getDirectionByBearing(bearing));
        String[] strAryDesc = mContext.getResources().getStringArray(R.array.array_traffic_hot);
        // getAsInfo yields 0 to 5, so the string array needs at least six entries.
        String str_as = strAryDesc[getAsInfo(as+"")];

        String text = str_dis + str_bearing + str_as;
        MyLog.e(TAG, "语音：" + text);

        list.addAll(JudgeStringIOUtils.getAudioQianBaiShi(mContext, dis));
        list.add(JudgeStringIOUtils.getBearing(mContext, bearing));
        list.add(JudgeStringIOUtils.getAsInfo(mContext, as));
        return list;
    }

    /**
     * Truncates the value to an int and maps lower speeds to higher indices: 25.7 becomes 25,
     * giving 3; 5 gives 5; 41 gives 1; negatives give 0; "NaN" casts to 0, giving 5.
     */
    private static int getAsInfo(String val) {
        int ret = 0 ;
        int spd = 0 ;

        if (val!=null && !val.isEmpty())
            spd = (int)Double.parseDouble(val);

        if(spd < 0){
            ret = 0;
        }else if (spd <= 10){
            ret = 5;
        }else if (spd <= 20){
            ret = 4;
        }else if (spd <= 30){
            ret = 3;
        }else if (spd <= 40){
            ret = 2;
        }else{
            ret = 1;
        }

        return ret ;
    }


    /**
     * Requires init to have run; ttsManager stays set, so a later getInstance returns this same
     * released instance.
     */
    public void destroy() {
        mTts.stopSpeaking();
        // 退出时释放连接
        mTts.destroy();
    }
}
