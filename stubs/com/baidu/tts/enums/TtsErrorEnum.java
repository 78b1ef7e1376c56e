// Stand-in for the Baidu TTS SDK's TtsErrorEnum: a few errors, each of one ErrorType (as read by
// MixModeSynthesizer.checkError).
package com.baidu.tts.enums;

public enum TtsErrorEnum {
	ONLINE_ENGINE_FAILURE(ErrorType.ONLINE_ERROR),
	OFFLINE_ENGINE_FAILURE(ErrorType.OFFLINE_ERROR),
	MIX_ENGINE_FAILURE(ErrorType.MIX_ERROR);

	public enum ErrorType {
		ONLINE_ERROR, OFFLINE_ERROR, MIX_ERROR
	}

	private final ErrorType errorType;

	TtsErrorEnum(ErrorType errorType) {
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}
}
