package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg's entry (native FFmpeg, not served): holds the debug switch.
 */
public class RxFFmpegInvoke {
    private static RxFFmpegInvoke instance;
    private boolean debug;

    public static synchronized RxFFmpegInvoke getInstance() {
        if (instance == null) {
            instance = new RxFFmpegInvoke();
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
