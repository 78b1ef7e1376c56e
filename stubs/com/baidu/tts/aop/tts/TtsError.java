// Stand-in for the Baidu TTS SDK's TtsError: an error with its TtsErrorEnum (which may be null).
package com.baidu.tts.aop.tts;

import com.baidu.tts.enums.TtsErrorEnum;

public class TtsError {
	private final TtsErrorEnum errorEnum;

	public TtsError(TtsErrorEnum errorEnum) {
		this.errorEnum = errorEnum;
	}

	public TtsErrorEnum getErrorEnum() {
		return errorEnum;
	}
}
