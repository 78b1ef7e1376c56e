// Stand-in for the Baidu TTS SDK's SpeechSynthesizerListener (only the members this project uses).
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
	void onSpeechStart(String utteranceId);

	void onSpeechFinish(String utteranceId);

	void onError(String utteranceId);
}
