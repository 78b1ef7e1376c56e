/*
 * Tests MixModeSynthesizer.checkError against a stub engine whose verifyMode returns a preset
 * error. The error comes back as the same object in every case. The engine's target becomes the
 * delegate only when there is no error or the error is MIX_ENGINE_FAILURE. An online engine
 * failure or an error with a null enum leaves the delegate untouched, still null.
 */
package com.baidu.tts.m.proxy;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.baidu.tts.answer.auth.AuthInfo;
import com.baidu.tts.aop.tts.TtsError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.baidu.tts.enums.TtsErrorEnum;

import org.junit.Test;

public class MixModeSynthesizerTest {

    /** Engine whose verification gives a set error and that records the delegate it is given. */
    static class Engine implements TtsEngine {
        TtsError error;
        AbstractTtsSynthesizer delegate;
        /**
         * Built from this stub in the field initializer, so it is a separate instance from the
         * synthesizer under test, and the tests can check identity against it.
         */
        final AbstractTtsSynthesizer target = new MixModeSynthesizer(this);

        public void registerListener(SpeechSynthesizerListener listener) {}
        public void attachContext(Context context) {}
        public String fetchAppId() { return null; }
        public int applyParam(String key, String value) { return 0; }
        public AuthInfo fetchAuthInfo(TtsMode mode) { return null; }
        public int applySpeedAndPitch(float speed, float pitch) { return 0; }
        public void setDelegateSynthesizer(AbstractTtsSynthesizer synthesizer) { delegate = synthesizer; }
        public TtsError verifyMode(TtsMode mode) { return error; }
        public AbstractTtsSynthesizer getTargetSynthesizer() { return target; }
        public int defaultResult() { return 0; }
    }

    /**
     * JUnit makes a new test class instance per test method, so each test starts with a fresh
     * engine whose delegate is null.
     */
    private final Engine engine = new Engine();

    private TtsError check(TtsError error) {
        engine.error = error;
        TtsError returned = new MixModeSynthesizer(engine).checkError(TtsMode.MIX);
        // assertSame requires the very object the engine returned, not an equal copy.
        assertSame(error, returned);
        return returned;
    }

    @Test
    public void noErrorHandsDelegateToTarget() {
        check(null);
        assertSame(engine.target, engine.delegate);
    }

    @Test
    public void mixErrorHandsDelegateToTarget() {
        check(new TtsError(TtsErrorEnum.MIX_ENGINE_FAILURE));
        assertSame(engine.target, engine.delegate);
    }

    @Test
    public void otherErrorLeavesDelegate() {
        check(new TtsError(TtsErrorEnum.ONLINE_ENGINE_FAILURE));
        assertNull(engine.delegate);
    }

    @Test
    public void errorWithoutEnumLeavesDelegate() {
        check(new TtsError(null));
        assertNull(engine.delegate);
    }
}
