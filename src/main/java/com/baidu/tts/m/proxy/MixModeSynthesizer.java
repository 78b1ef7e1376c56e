/*
 * Synthesizer for mixed mode whose checkError decides, from the engine's mode check, whether to
 * give the engine its target synthesizer as delegate. The other operations do no work here and
 * return the engine's default result. The exceptions are getMaxTextLength, which returns 0, and
 * setSpeedAndPitch, which returns -1 without touching the engine.
 */
package com.baidu.tts.m.proxy;

import android.os.Bundle;

import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.TtsMode;
import com.baidu.tts.enums.TtsErrorEnum;

import java.util.List;

public class MixModeSynthesizer extends AbstractTtsSynthesizer{
    
    public MixModeSynthesizer(TtsEngine engine){
       super(engine);
    }

    @Override
    public TtsError checkError(TtsMode mode) {
        // An error with a null enum, or with any type other than MIX_ERROR, leaves the delegate
        // unchanged. Whatever verifyMode returned, null included, goes back to the caller.
        TtsError error = this.engine.verifyMode(mode);

        // 无错误或属于混合模式错误时，转交给目标合成器
        if (error != null) {
            TtsErrorEnum errorEnum = error.getErrorEnum();
            if (errorEnum != null) {
                TtsErrorEnum.ErrorType errorType = errorEnum.getErrorType();
                if (TtsErrorEnum.ErrorType.MIX_ERROR.equals(errorType)) {
                    setDelegate(engine.getTargetSynthesizer());
                }
            }
        } else {
            setDelegate(engine.getTargetSynthesizer());
        }
        return error;
    }

    @Override
    public int getState() {
        return engine.defaultResult();
    }

    @Override
    public int getVolume() {
        return engine.defaultResult();
    }

    @Override
    public int getPitch() {
        return engine.defaultResult();
    }

    @Override
    public int getMaxTextLength() {
        return 0;
    }

    @Override
    public int setSpeaker(String speakerInitList) {
        return engine.defaultResult();
    }

    @Override
    public int getBufferSize() {
        return engine.defaultResult();
    }

    @Override
    public int setOption(String key, String value) {
        return engine.defaultResult();
    }

    @Override
    public int setMetaOption(String key, String value) {
        return engine.defaultResult();
    }

    @Override
    public int synthesizeWithParams(String sentence, String sn,
            Bundle params) {
        return engine.defaultResult();
    }

    @Override
    public int batchSynthesizeWithParams(String sentence, String sn,
            Bundle params) {
        return engine.defaultResult();
    }

    @Override
    public int batchSpeak(List<SpeechSynthesizeBag> speechSynthesizeBags) {
        return engine.defaultResult();
    }

    @Override
    public int setSpeedAndPitch(float speed, float pitch) {
        // Overrides the inherited forwarding, so applySpeedAndPitch on the engine is never reached
        // through this class.
        return -1;
    }

}
