// Stand-in for the CameraVideoCapturer of a modified WebRTC, with the camera controls it adds:
// a capturer over android.hardware.Camera.
package org.webrtc;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class CameraVideoCapturer implements VideoCapturer {
    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private int cameraId;
    private final boolean needPreviewCallback;
    private CapturerObserver observer;
    private CapturerObserver captureListener;
    private Camera camera;
    private int width;
    private int height;
    private boolean mirror;

    public CameraVideoCapturer(int cameraId, boolean needPreviewCallback) {
        this.cameraId = cameraId;
        this.needPreviewCallback = needPreviewCallback;
    }

    private static Camera.CameraInfo info(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    static boolean isFrontFacing(int cameraId) {
        return info(cameraId).facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void initialize(Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        open();
        if (captureListener != null) {
            captureListener.onCapturerStarted(true);
        }
        // Success is always reported as true here, whereas WebRTC reports false when the camera
        // fails to open.
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        if (camera == null) {
            return;
        }
        camera.release();
        camera = null;
        if (captureListener != null) {
            captureListener.onCapturerStopped();
        }
        observer.onCapturerStopped();
    }

    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        if (camera == null) {
            switchEventsHandler.onCameraSwitchError("Camera is not running");
            return;
        }
        camera.release();
        // With a single camera this reopens the same one and reports done, whereas WebRTC reports
        // a switch error when there are fewer than two cameras. The switch also runs synchronously
        // on the caller's thread rather than on a camera thread.
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        open();
        switchEventsHandler.onCameraSwitchDone(isFrontFacing(cameraId));
    }

    private void open() {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // The requested size is applied as given, whereas WebRTC picks the closest size the camera
        // supports.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        int rotation = info(cameraId).orientation;
        camera.setPreviewCallback((data, c) -> onPreviewFrame(data, rotation));
        camera.startPreview();
    }

    private void onPreviewFrame(byte[] data, int rotation) {
        byte[] nv21 = mirror ? mirrored(data) : data;
        long timestampNs = SystemClock.elapsedRealtimeNanos();
        VideoFrame frame = new VideoFrame(new NV21Buffer(nv21, width, height), rotation, timestampNs, false);
        if (captureListener == null) {
            observer.onFrameCaptured(frame);
            return;
        }
        // Copied first: a sink may change the normal frame's bytes in place.
        NV21Buffer copy = new NV21Buffer(nv21.clone(), width, height);
        captureListener.onFrameCaptured(frame);
        if (needPreviewCallback) {
            captureListener.onFrameCaptured(new VideoFrame(copy, rotation, timestampNs, true));
        }
    }

    // Flips an NV21 image left to right: each Y row by byte, each VU row by pair.
    private byte[] mirrored(byte[] data) {
        byte[] out = new byte[data.length];
        for (int row = 0; row < height * 3 / 2; row++) {
            int step = row < height ? 1 : 2;
            int start = row * width;
            for (int x = 0; x < width; x += step) {
                System.arraycopy(data, start + width - step - x, out, start + x, step);
            }
        }
        return out;
    }

    public void setCaptureListener(CapturerObserver captureListener) {
        this.captureListener = captureListener;
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    // Changes the open camera's parameters; false while no camera is open.
    private boolean apply(Consumer<Camera.Parameters> change) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        change.accept(parameters);
        camera.setParameters(parameters);
        return true;
    }

    public boolean turnLight(boolean on) {
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        return apply(p -> p.setFlashMode(mode)) && mode.equals(camera.getParameters().getFlashMode());
    }

    // Takes the point as fractions of the frame and focuses on a small area around it.
    public void manualFocus(float focusX, float focusY, int direction, int orientation) {
        int x = (int) (focusX * 1800) - 900;
        int y = (int) (focusY * 1800) - 900;
        Rect area = new Rect(x - 100, y - 100, x + 100, y + 100);
        if (apply(p -> {
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        })) {
            camera.autoFocus(null);
        }
    }

    public void setExposureCompensation(int value) {
        apply(p -> p.setExposureCompensation(value));
    }

    public int getMaxExposureCompensation() {
        return camera == null ? 0 : camera.getParameters().getMaxExposureCompensation();
    }

    public int getMinExposureCompensation() {
        return camera == null ? 0 : camera.getParameters().getMinExposureCompensation();
    }

    public List<Integer> getZoomRatios() {
        return camera == null ? null : camera.getParameters().getZoomRatios();
    }

    public void setZoom(int index) {
        apply(p -> p.setZoom(index));
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
