// Stand-in for the Baidu TTS SDK's TtsMode (which engine speaks).
package com.baidu.tts.client;

public enum TtsMode {
	ONLINE, OFFLINE, MIX
}
