// Stand-in for the Baidu TTS SDK's AuthInfo: only named by AbstractTtsSynthesizer.getAuthInfo.
package com.baidu.tts.answer.auth;

public class AuthInfo {
}
