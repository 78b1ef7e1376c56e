/*
 * Gives empty bodies for speech start, finish and error so a subclass overrides only what it
 * needs; TaxiApplication's default listener is an empty subclass.
 */
package com.zendedor.taxi;

import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * 语音合成监听的空实现，只需覆盖关心的方法
 */
public abstract class SpeechSynthesizerAdapter implements SpeechSynthesizerListener {

	@Override
	public void onSpeechStart(String utteranceId) {
	}

	@Override
	public void onSpeechFinish(String utteranceId) {
	}

	@Override
	public void onError(String utteranceId) {
	}
}
