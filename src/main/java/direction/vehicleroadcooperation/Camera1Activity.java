/*
 * Lets the user take a photo or record a short video, chosen by the "type" extra ("video" or
 * anything else), and returns the saved file paths to the caller as the activity result. For a
 * photo, the shutter button calls `takePicture` and the camera callback `onTakeImageFinish` ends
 * the screen. For a video, the start button first takes a still picture, and when that finishes
 * the same callback starts recording. A one-second `Timer` then drives a counter through `handler`
 * on the main thread, stopping at ten ticks or when the end button is pressed after three.
 * `onTakeVideoFinish` then returns the video path and the still's path.
 */
package direction.vehicleroadcooperation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;

import direction.framework.android.util.DateUtil;
import direction.vehicleroadcooperation.util.CameraEventHandle;
import direction.vehicleroadcooperation.util.CameraUtils;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用拍摄页面
 */
public class Camera1Activity extends Activity implements View.OnClickListener {
    private SurfaceView surfaceView;
    private ImageView backButton;
    private ImageView startVideoBt, endVideoBt, takePicBt;
    private String cameraType;
    private CameraUtils cameraUtils;
    private boolean isRecording = false;
    /**
     * `cameraUtils` calls these back when a capture ends; `onTakeImageFinish` means a finished
     * photo in photo mode but the start signal in video mode.
     */
    private CameraEventHandle cameraEventHandle = new CameraEventHandle() {
        @Override
        public void onTakeImageFinish() {
            if (cameraType.equals("video")) {
                //开启录制。
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/cdrt/rc/";
                String fileName = DateUtil.dateToStr(new Date(), "yyyy-MM-dd_HH-mm-ss") + ".mp4";
                // `itemPath` now points to the video file and is what `endOperator` returns as
                // "path".
                itemPath = path + "/" + fileName;
                cameraUtils.startRecord(path, fileName);
                isRecording = true;
                recordVideoTime.setVisibility(View.VISIBLE);
                // `startTime` resets the count to 0 and its first tick fires at once, so the
                // display stays at 1.
                recordVideoTime.setText("1");
                startTime();
            } else {
                isRecording = false;
                endOperator();
            }
        }

        @Override
        public void onTakeVideoFinish() {
            isRecording = false;
            endOperator();
        }
    };
    /**
     * `videoRelatedImagePath` is the still taken when recording starts; `itemPath` is the photo or
     * the video file.
     */
    private String videoRelatedImagePath, itemPath;
    private TextView recordVideoTime;
    private int timerCount = 0;
    private Timer timer = null;
    private TimerTask task = null;

    /**
     * Created on the main thread when the activity is constructed, so `Timer` ticks sent from a
     * background thread are handled here, where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A tick still queued after `stopTime` is ignored, because `stopTime` clears
                    // `timer`.
                    if (timer != null) {
                        timerCount++;
                        recordVideoTime.setText(timerCount + "");
                        // Ticks arrive at 0 s, 1 s, 2 s and so on, so the count reaches 10 at
                        // about 9 s and recording stops automatically. `stopTime` runs first so no
                        // later tick can stop it again.
                        if (timerCount >= 10) {
                            stopTime();
                            cameraUtils.stopRecord();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera1);
        // The "type" extra must be present, since `cameraType.equals` is called on it without a
        // null check.
        cameraType = getIntent().getStringExtra("type");
        initView();
    }

    private void initView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        cameraType = getIntent().getStringExtra("type");
        backButton = (ImageView) findViewById(R.id.back_Button);
        //初始化按钮
        startVideoBt = (ImageView) findViewById(R.id.startVideoBt);
        endVideoBt = (ImageView) findViewById(R.id.endVideoBt);
        takePicBt = (ImageView) findViewById(R.id.takePicBt);
        recordVideoTime = (TextView) findViewById(R.id.recordVideoTime);
        startVideoBt.setOnClickListener(this);
        endVideoBt.setOnClickListener(this);
        takePicBt.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Only the start button for the chosen mode is made visible.
        if (cameraType.equals("video")) {
            startVideoBt.setVisibility(View.VISIBLE);
        } else {
            takePicBt.setVisibility(View.VISIBLE);
        }
        cameraUtils = new CameraUtils();
        cameraUtils.create(surfaceView, this, cameraEventHandle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takePicBt:
                String path = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/cdrt/rc/";
                String fileName = DateUtil.dateToStr(new Date(), "yyyy-MM-dd_HH-mm-ss") + ".jpg";
                itemPath = path + "/" + fileName;
                cameraUtils.takePicture(path, fileName);
                break;
            case R.id.startVideoBt:
                String path2 = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/cdrt/rc/";
                // Starting a video first captures a JPEG still; recording begins only when its
                // callback arrives.
                String fileName2 = DateUtil.dateToStr(new Date(), "yyyy-MM-dd_HH-mm-ss") + ".jpg";
                videoRelatedImagePath = path2 + "/" + fileName2;
                cameraUtils.takePicture(path2, fileName2);
                startVideoBt.setVisibility(View.GONE);
                endVideoBt.setVisibility(View.VISIBLE);
                break;
            case R.id.endVideoBt:
                // The count stays below 3 until the tick at about 2 s, so a recording cannot be
                // ended earlier than that.
                if (timerCount < 3) {
                    ToastUtils.showLong("请稍后结束");
                } else {
                    stopTime();
                    cameraUtils.stopRecord();
                }
                break;
            case R.id.back_Button:
                finish();
                break;
        }
    }

    /**
     * Sends the paths back with `EventReportActivity.REQ_RECORD_LIST_CODE` as the result code; the
     * still's path is added only in video mode.
     */
    private void endOperator() {
        Intent intent = new Intent();
        intent.putExtra("path", itemPath);
        if (cameraType.equals("video")) {
            intent.putExtra("videoRelatedImagePath", videoRelatedImagePath);
        }
        setResult(EventReportActivity.REQ_RECORD_LIST_CODE, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Camera teardown is left to `cameraUtils` once the activity is destroyed.
        cameraUtils.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during a recording pauses it, resets the buttons and counter, and
        // deletes both the still and the video, so no partial capture is returned.
        if (isRecording) {
            startVideoBt.setVisibility(View.VISIBLE);
            endVideoBt.setVisibility(View.GONE);
            recordVideoTime.setVisibility(View.GONE);
            cameraUtils.pauseRecord();
            stopTime();
            deleteFileOnEx(videoRelatedImagePath);
            deleteFileOnEx(itemPath);
        }
    }

    /**
     * A null path, or a file that does not exist, is skipped; the result of the delete is not
     * checked.
     */
    private void deleteFileOnEx(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void startTime() {
        //开启录制计时
        stopTime();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // No initial delay, then one tick per second.
        timer.schedule(task, 0, 1000);
    }

    private void stopTime() {
        // Also resets the counter, so the end button's three-tick check starts over with the next
        // recording.
        timerCount = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
