/*
 * Defines the calls a synthesizer answers, in two groups. The first seven, through setDelegate,
 * are the ones AbstractTtsSynthesizer passes on to a TtsEngine; the rest are implemented by each
 * mode's synthesizer. The forwarded group matches TtsEngine's first seven methods by parameters
 * and return type. checkError is where a mode synthesizer such as MixModeSynthesizer asks the
 * engine to verify the mode and may hand a new delegate over.
 */
package com.baidu.tts.m.proxy;

import android.content.Context;
import android.os.Bundle;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.List;

/**
 * 合成器的接口：AbstractTtsSynthesizer 转交给引擎的方法，以及各模式合成器实现的方法
 */
public interface SynthesizerContract {

    // AbstractTtsSynthesizer 转交给引擎
    void setListener(SpeechSynthesizerListener listener);

    void initialize(Context context);

    String getAppId();

    int setParam(String key, String value);

    AuthInfo getAuthInfo(TtsMode mode);

    int setSpeedAndPitch(float speed, float pitch);

    void setDelegate(AbstractTtsSynthesizer synthesizer);

    // 各模式合成器实现
    TtsError checkError(TtsMode mode);

    int getState();

    int getVolume();

    int getPitch();

    int getMaxTextLength();

    int setSpeaker(String speakerInitList);

    int getBufferSize();

    int setOption(String key, String value);

    int setMetaOption(String key, String value);

    int synthesizeWithParams(String sentence, String sn, Bundle params);

    int batchSynthesizeWithParams(String sentence, String sn, Bundle params);

    int batchSpeak(List<SpeechSynthesizeBag> speechSynthesizeBags);

}
