/*
 * Drives one Camera for a SurfaceView preview, for still photos and for recording. create opens
 * the camera and registers for surface events, and surfaceCreated starts the preview. takePicture,
 * or startRecord followed by stopRecord or pauseRecord, then use the camera, and destroy releases
 * it. While recording, the camera is unlocked and used by the MediaRecorder; releaseRecorder locks
 * it back so preview and photos work again.
 */
package direction.vehicleroadcooperation.util;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 基于Camera与MediaRecorder的拍照和录像，结果通过CameraEventHandle回调
 */
public class CameraUtils implements SurfaceHolder.Callback {
    private static final String TAG = "CameraUtils";

    private Camera camera;
    /**
     * Non-null only while a recording runs; releaseRecorder relies on this to know whether there
     * is anything to stop.
     */
    private MediaRecorder mediaRecorder;
    private SurfaceHolder holder;
    private CameraEventHandle handle;

    public void create(SurfaceView surfaceView, Activity activity, CameraEventHandle handle) {
        this.handle = handle;
        this.holder = surfaceView.getHolder();
        this.holder.addCallback(this);
        // Opened here so the camera already exists when surfaceCreated sets the preview display.
        camera = Camera.open();
        // 竖屏预览
        camera.setDisplayOrientation(90);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed preview is only logged, and the camera stays open.
            Log.e(TAG, "预览失败", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // destroy may already have released the camera.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * 拍照并把JPEG写入dir下的name，完成后回调onTakeImageFinish
     */
    public void takePicture(final String dir, final String name) {
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                // The mkdirs result is ignored, and a failed write is only logged while
                // onTakeImageFinish still runs, so the callback does not prove that the file
                // exists.
                new File(dir).mkdirs();
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "保存照片失败", e);
                }
                // The camera stops previewing after a picture, so the preview is restarted before
                // reporting.
                c.startPreview();
                handle.onTakeImageFinish();
            }
        });
    }

    /**
     * 开始录像，视频写入dir下的name
     */
    public void startRecord(String dir, String name) {
        new File(dir).mkdirs();
        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before the recorder can use it.
        camera.unlock();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and size,
        // then output file, then prepare. Calling these out of order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoSize(640, 480);
        // 2 * 1024 * 1024 is 2097152 bits per second.
        mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        // Matches the 90 degree display orientation set in create.
        mediaRecorder.setOrientationHint(90);
        mediaRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
        mediaRecorder.setPreviewDisplay(holder.getSurface());
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "录像失败", e);
            // On failure the recorder is released and the camera locked again.
            releaseRecorder();
        }
    }

    /**
     * 结束录像，回调onTakeVideoFinish
     */
    public void stopRecord() {
        // Calls onTakeVideoFinish even when nothing was recording.
        releaseRecorder();
        handle.onTakeVideoFinish();
    }

    /**
     * 中断录像，不回调
     */
    public void pauseRecord() {
        // Ends the recording the same way as stopRecord, but without the callback.
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录制时间过短时stop会失败，文件作废
                Log.w(TAG, "stop failed", e);
            }
            mediaRecorder.release();
            mediaRecorder = null;
            // Locks the camera back so preview and takePicture can use it.
            camera.lock();
        }
    }

    public void destroy() {
        releaseRecorder();
        // Removing the callback keeps surface events from reaching this object after the camera is
        // gone.
        holder.removeCallback(this);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
