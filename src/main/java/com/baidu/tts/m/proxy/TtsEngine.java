/*
 * Engine side that a synthesizer forwards to. The first seven methods match SynthesizerContract's
 * forwarded group by parameters and return type. verifyMode, getTargetSynthesizer and
 * defaultResult let a mode synthesizer check the mode, pick the synthesizer to delegate to, and
 * answer calls it does no real work for.
 */
package com.baidu.tts.m.proxy;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

/**
 * 合成器转交调用的引擎，由使用者传入
 */
public interface TtsEngine {

    void registerListener(SpeechSynthesizerListener listener);

    void attachContext(Context context);

    String fetchAppId();

    int applyParam(String key, String value);

    AuthInfo fetchAuthInfo(TtsMode mode);

    int applySpeedAndPitch(float speed, float pitch);

    /** 设置当前委派的合成器 */
    void setDelegateSynthesizer(AbstractTtsSynthesizer synthesizer);

    /** 校验该模式，无错误时返回 null */
    TtsError verifyMode(TtsMode mode);

    /** 校验通过（或混合模式错误）时要委派的合成器 */
    AbstractTtsSynthesizer getTargetSynthesizer();

    /** 不做实际工作的方法返回的结果 */
    int defaultResult();

}
