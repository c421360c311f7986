/*
 * One recorder for every callback the views, the capturer and CameraManager can call. Each call
 * appends a readable line to events in call order, so tests can compare whole sequences. Observer
 * frames go to frames, and the last preview array goes to preview. The CapturerObserver start and
 * stop methods record nothing, so started and stopped lines come only through CaptureListener.
 */
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.v1.QNLocalVideoCallback;
import com.qiniu.droid.rtc.v1.QNRemoteVideoCallback;
import com.qiniu.droid.rtc.v1.capture.camera.CaptureListener;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

/** Records what the library hands its caller. */
public class RecordingCallback implements QNLocalVideoCallback, QNRemoteVideoCallback, CaptureListener,
        CapturerObserver, QNCameraSwitchResultCallback {
    public final List<String> events = new ArrayList<>();
    public final List<VideoFrame> frames = new ArrayList<>();
    /**
     * Returned from every onRenderingFrame, 0 unless a test sets it, so tests can follow how
     * texture ids chain.
     */
    public int returnedTexture;
    /**
     * Holds the array it was given, not a copy, so it shows whatever blurring the view did to
     * those bytes.
     */
    public byte[] preview;

    @Override
    public void onSurfaceCreated() {
        events.add("created");
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        events.add("changed " + width + "x" + height);
    }

    @Override
    public void onSurfaceDestroyed() {
        events.add("destroyed");
    }

    @Override
    public int onRenderingFrame(int texId, int width, int height, VideoFrame.TextureBuffer.Type type, long timestampNs) {
        // VideoViewTest's TEXTURE frame records as render 5 4x2 OES 9.
        events.add("render " + texId + " " + width + "x" + height + " " + type + " " + timestampNs);
        return returnedTexture;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, int rotation, int pixelStride, long timestampNs) {
        preview = data;
        events.add("preview " + width + "x" + height + " " + rotation + " " + timestampNs);
    }

    @Override
    public void onCaptureStarted() {
        events.add("started");
    }

    @Override
    public void onCaptureStopped() {
        events.add("stopped");
    }

    @Override
    public void onCapturerStarted(boolean success) {
    }

    @Override
    public void onCapturerStopped() {
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        frames.add(frame);
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {
    }

    @Override
    public void onCameraSwitchDone(boolean isFrontCamera) {
        events.add("switched front=" + isFrontCamera);
    }

    @Override
    public void onCameraSwitchError(String errorDescription) {
        events.add("switch error " + errorDescription);
    }
}
