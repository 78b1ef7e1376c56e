/*
 * Forwards the shared synthesizer calls to a TtsEngine held in a protected field that subclasses
 * also use. Each method calls one engine method and returns its result unchanged, so behaviour
 * depends wholly on the engine passed to the constructor.
 */
package com.baidu.tts.m.proxy;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

/**
 * 合成器的公共实现，调用转交给引擎
 */
public abstract class AbstractTtsSynthesizer implements SynthesizerContract{
    
    protected TtsEngine engine;
    
    public AbstractTtsSynthesizer(TtsEngine engine){
        this.engine = engine;
    }

    public void setListener(SpeechSynthesizerListener listener) {
        engine.registerListener(listener);
    }

    public void initialize(Context context) {
        engine.attachContext(context);
    }

    public String getAppId() {
        return engine.fetchAppId();
    }

    public int setParam(String key, String value) {
        return engine.applyParam(key, value);
    }

    public AuthInfo getAuthInfo(TtsMode mode) {
        return this.engine.fetchAuthInfo(mode);
    }

    public int setSpeedAndPitch(float speed, float pitch) {
        return engine.applySpeedAndPitch(speed, pitch);
    }
    
    /**
     * 委派其它的合成器进行设置
     */
    public void setDelegate(AbstractTtsSynthesizer synthesizer){
        // Hands another synthesizer to the engine; the mixed-mode subclass calls this with the
        // engine's target synthesizer.
        this.engine.setDelegateSynthesizer(synthesizer);
    }

}
