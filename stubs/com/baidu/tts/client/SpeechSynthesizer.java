// Stand-in for the Baidu TTS SDK's SpeechSynthesizer: hands speech on to Android's own
// android.speech.tts.TextToSpeech and reports start, finish and error of each utterance to the
// SpeechSynthesizerListener on the main thread. Speech asked for before the TextToSpeech engine is
// ready is not lost: the last such request is spoken once the engine reports ready.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class SpeechSynthesizer {
	/** Voice: "0" woman, "3" man (here only the pitch differs). */
	public static final String PARAM_SPEAKER = "spk";

	private static final float PITCH_WOMAN = 1.2f;
	private static final float PITCH_MAN = 0.8f;

	private static SpeechSynthesizer instance;

	private Context context;
	private TextToSpeech tts;
	private Handler handler;
	private boolean ready;
	private String pendingText;
	private String pendingId;
	private float pitch = 1.0f;
	private int nextId;
	private volatile SpeechSynthesizerListener listener;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	/** Creates the TextToSpeech once for this context (again only if another context is given). */
	public synchronized void setContext(Context context) {
		if (tts != null && context == this.context) {
			return;
		}
		release();
		this.context = context;
		handler = new Handler(Looper.getMainLooper());
		tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				engineReady(status == TextToSpeech.SUCCESS);
			}
		});
		tts.setPitch(pitch);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				report(0, utteranceId);
			}

			@Override
			public void onDone(String utteranceId) {
				report(1, utteranceId);
			}

			@Override
			public void onError(String utteranceId) {
				report(2, utteranceId);
			}
		});
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	/** Only PARAM_SPEAKER has an effect; returns 0. */
	public synchronized int setParam(String key, String value) {
		if (PARAM_SPEAKER.equals(key)) {
			pitch = "0".equals(value) ? PITCH_WOMAN : PITCH_MAN;
			if (tts != null) {
				tts.setPitch(pitch);
			}
		}
		return 0;
	}

	public int initTts(TtsMode mode) {
		return 0;
	}

	public synchronized int speak(String text) {
		return speak(text, "utterance-" + (++nextId));
	}

	/** Speaks at once (dropping what is being spoken); before the engine is ready, keeps it for then. */
	public synchronized int speak(String text, String utteranceId) {
		if (tts == null || !ready) {
			pendingText = text;
			pendingId = utteranceId;
			return 0;
		}
		return tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	public synchronized int stop() {
		pendingText = null;
		if (tts != null) {
			tts.stop();
		}
		return 0;
	}

	public synchronized void release() {
		if (tts != null) {
			tts.shutdown();
		}
		tts = null;
		ready = false;
		context = null;
	}

	private synchronized void engineReady(boolean ok) {
		if (tts == null) {
			return; // released meanwhile
		}
		ready = ok;
		String text = pendingText;
		pendingText = null;
		if (ok) {
			tts.setLanguage(Locale.CHINA);
			if (text != null) {
				speak(text, pendingId);
			}
		} else if (text != null) {
			report(2, pendingId);
		}
	}

	private void report(final int what, final String utteranceId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				SpeechSynthesizerListener l = listener;
				if (l == null) {
					return;
				}
				if (what == 0) {
					l.onSpeechStart(utteranceId);
				} else if (what == 1) {
					l.onSpeechFinish(utteranceId);
				} else {
					l.onError(utteranceId);
				}
			}
		});
	}
}
