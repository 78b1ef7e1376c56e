// Stand-in for the Baidu TTS SDK's SpeechSynthesizeBag: only named by MixModeSynthesizer.batchSpeak.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
}
