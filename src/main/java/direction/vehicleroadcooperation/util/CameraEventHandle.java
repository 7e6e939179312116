/*
 * Callbacks CameraUtils fires after a picture is handled or after stopRecord is called.
 */
package direction.vehicleroadcooperation.util;

/**
 * 拍照、录像完成的回调
 */
public interface CameraEventHandle {
    void onTakeImageFinish();

    void onTakeVideoFinish();
}
