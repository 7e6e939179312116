/*
 * Application entry point that initialises shared libraries in every process: the base context
 * first, then the map SDK and utilities, speech only in the main process, and it turns off FFmpeg
 * debug output.
 */
package direction.vehicleroadcooperation.application;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;

import direction.framework.android.tts.TTSUtil;
import direction.framework.android.util.AppUtil;
import direction.framework.android.util.ProcessUtil;

import io.dcloud.application.DCloudApplication;
import io.microshow.rxffmpeg.RxFFmpegInvoke;

public class UILApplication extends DCloudApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.setBaseContext(this);
        SDKInitializer.initialize(getApplicationContext());
        Utils.init(this);
        // 仅在主进程中初始化语音平台
        if ( ProcessUtil.isProcess(getPackageName())) {
            TTSUtil.init();
        }
        RxFFmpegInvoke.getInstance().setDebug(false);
    }
}
