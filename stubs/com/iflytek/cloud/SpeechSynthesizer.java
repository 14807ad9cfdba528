// Stand-in for the iflytek speech SDK's SpeechSynthesizer: "speaks" each text by logging it (tag SpeechSynthesizer) and telling its listener.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {

	public static final String TAG = "SpeechSynthesizer";

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The listeners of the texts started and not yet completed. */
	private final List<SynthesizerListener> speaking = new ArrayList<SynthesizerListener>();

	private SpeechSynthesizer() {
	}

	/** The listener, if any, is told on the main looper that the synthesizer is ready (code 0). */
	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	/** Takes a parameter ("voice_name", "speed", ...): the stand-in speaks only into the log, alike for all. */
	public boolean setParameter(String key, String value) {
		return true;
	}

	/** Logs the text (tag TAG, the text as message), then tells the listener on the main looper: begin, progress, completed with no error. */
	public int startSpeaking(String text, final SynthesizerListener listener) {
		Log.i(TAG, text);
		speaking.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				speaking.remove(listener);
				listener.onSpeakProgress(100, 0, 0);
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	/** Cuts short the texts not yet done: each listener hears it completed with an error. */
	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
		List<SynthesizerListener> cut = new ArrayList<SynthesizerListener>(speaking);
		speaking.clear();
		for (SynthesizerListener l : cut)
			l.onCompleted(new SpeechError());
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
