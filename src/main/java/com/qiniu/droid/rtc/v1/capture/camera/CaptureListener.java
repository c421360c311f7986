/*
 * Told when capture starts and stops; CameraManager forwards these from its capturer.
 */
package com.qiniu.droid.rtc.v1.capture.camera;

public interface CaptureListener {
    void onCaptureStarted();

    void onCaptureStopped();
}
