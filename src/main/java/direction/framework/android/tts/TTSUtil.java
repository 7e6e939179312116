/*
 * Keeps one static TextToSpeech. init replaces any existing engine and speaking initialises on
 * first use; both are synchronized on the class, so they never interleave.
 */
package direction.framework.android.tts;

import android.speech.tts.TextToSpeech;

import direction.framework.android.util.AppUtil;

import java.util.Locale;

/**
 * 语音播报，基于系统的TextToSpeech
 */
public class TTSUtil {
    private static TextToSpeech tts;

    /**
     * 应用启动时调用，绑定到当前的基础上下文
     */
    public static synchronized void init() {
        if (tts != null) {
            tts.shutdown();
        }
        // The engine is built from AppUtil's base context, so setBaseContext must run first.
        // Chinese is chosen only once the engine reports success.
        tts = new TextToSpeech(AppUtil.getBaseContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    /**
     * 播报文本，不跟踪播放状态；排在正在播报的内容之后
     */
    public static synchronized void spakeWithOutPlayStatus(String text) {
        if (tts == null) {
            init();
        }
        // QUEUE_ADD appends after whatever is being spoken; no params or utterance id are passed.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
