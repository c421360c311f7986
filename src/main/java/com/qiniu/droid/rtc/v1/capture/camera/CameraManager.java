package com.qiniu.droid.rtc.v1.capture.camera;

import android.content.Context;

import com.qiniu.droid.rtc.QNCameraSwitchResultCallback;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.renderer.sink.GatedVideoSink;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CapturerObserver;
import org.webrtc.Logging;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Manage VideoCapture to control camera
 */
public class CameraManager implements CapturerObserver {
    private static final String TAG = "CameraManager";

    private Context context;
    private CameraVideoCapturer capturer;
    private QNRTCSetting setting;
    private int cameraCount;
    private boolean mirror = false;
    private List<Float> zoomValues;
    private CapturerObserver observer;
    private CaptureListener captureListener;
    private GatedVideoSink videoSink;

    /**
     * @param context
     * @param capturer   camera capturer to control
     * @param setting
     */
    public CameraManager(Context context, VideoCapturer capturer, QNRTCSetting setting) {
        this.context = context;
        // Throws ClassCastException unless the capturer is a CameraVideoCapturer.
        this.capturer = (CameraVideoCapturer) capturer;
        this.setting = setting;
    }

    public void setVideoSink(GatedVideoSink videoSink) {
        this.videoSink = videoSink;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    /**
     * open camera, creating a new capturer with the Camera1 enumerator
     *
     * @return VideoCapture, or null when no camera could be opened
     */
    public CameraVideoCapturer openCamera() {
        Logging.i(TAG, "Creating capture using camera2: " + isCamera2Supported());
        // The Camera1 enumerator is used whatever isCamera2Supported returns; that check only
        // feeds the log line above.
        Camera1Enumerator enumerator = new Camera1Enumerator(true);
        enumerator.setNeedPreviewCallback(true);
        // Replaces the capturer given to the constructor and, as a side effect, sets cameraCount.
        capturer = createCameraCapturer(enumerator);
        if (capturer == null) {
            Logging.e(TAG, "Failed to open camera");
            return null;
        }
        // Frames and start or stop events now arrive here first; the capturer's own observer is
        // cached so frames can be forwarded on.
        capturer.setCaptureListener(this);
        observer = capturer.getCapturerObserver();
        return capturer;
    }

    /**
     * switch camera
     *
     * @param switchCallback switch results callback
     */
    public void switchCamera(final QNCameraSwitchResultCallback switchCallback) {
        doSwitchCamera(switchCallback);
    }

    /**
     * turn on camera flash light
     *
     * @return Turn on the flash to return true, or the opening fails to return false
     */
    public boolean turnLightOn() {
        if (capturer == null) {
            Logging.e(TAG,"turnLightOn Error: video capture is null");
            return false;
        }
        return capturer.turnLight(true);
    }

    /**
     * turn off camera flash light
     *
     * @return Turn off the flash return value true, or the opening fails to return false
     */
    public boolean turnLightOff() {
        if (capturer == null) {
            Logging.e(TAG,"turnLightOff Error: video capture is null");
            return false;
        }
        return capturer.turnLight(false);
    }

    /**
     * camera manual focus
     *
     * @param focusX      Focus x coordinate
     * @param focusY      Focus y coordinate
     * @param direction   page direction
     * @param orientation screen rotation
     */
    public void focusAt(float focusX, float focusY, int direction, int orientation) {
        if (capturer == null) {
            Logging.e(TAG,"manualFocus Error: video capture is null");
            return;
        }
        capturer.manualFocus(focusX, focusY, direction, orientation);
    }

    /** <p>set the exposure compensation, the value range is {@link #getMinExposureCompensation()} ~ {@link #getMaxExposureCompensation()}</p>
     *
     * @param exposureValue
     */
    public void setExposureCompensation(int exposureValue) {
        if (capturer == null) {
            Logging.w(TAG,"setExposureCompensation error: video capture is null");
            return;
        }
        capturer.setExposureCompensation(exposureValue);
    }

    /**
     * <p>get the maximum supported exposure compensation, returns 0 when an error</p>
     *
     * @return The maximum exposure compensation value
     */
    public int getMaxExposureCompensation() {
        if (capturer == null) {
            Logging.w(TAG,"getMaxExposureCompensation error: video capture is null");
            return 0;
        }
        return capturer.getMaxExposureCompensation();
    }

    /**
     * <p>get minimum supported exposure compensation, return 0 when an error</p>
     *
     * @return The minimum exposure compensation value
     */
    public int getMinExposureCompensation() {
        if (capturer == null) {
            Logging.w(TAG,"getMinExposureCompensation error: video capture is null");
            return 0;
        }
        return capturer.getMinExposureCompensation();
    }

    /**
     * <p>set video shooting scale(get available zoom values via {@link #getZooms()}, must call first</p>
     *
     * @param zoomValue
     */
    public void setZoom(float zoomValue) {
        if (capturer == null) {
            Logging.w(TAG,"setZoom error: video capture is null");
            return;
        }
        // The capturer takes the position in the cached list, not the ratio, so the value must
        // equal an entry from getZooms exactly, such as 1.5f.
        if (zoomValues != null) {
            int valueIndex = zoomValues.indexOf(zoomValue);
            if (valueIndex >= 0) {
                capturer.setZoom(valueIndex);
            } else {
                Logging.w(TAG,"setZoom failed, invalid value.");
            }
        } else {
            Logging.w(TAG,"setZoom failed, must call getZooms first.");
        }
    }

    /**
     * Get available video shooting scales
     *
     * @return Available scaling value list
     */
    public List<Float> getZooms() {
        if (capturer == null) {
            Logging.w(TAG,"getZooms error: video capture is null");
            return null;
        }
        List<Integer> integerValues = capturer.getZoomRatios();
        if (integerValues != null) {
            // Raw ratios are divided by 100; for example 100 becomes 1.0 and 150 becomes 1.5.
            zoomValues = new ArrayList<>(integerValues.size());
            for (Integer integer : integerValues) {
                zoomValues.add(integer / 100f);
            }
        } else {
            // A null result clears the cache, so setZoom refuses values until a later call returns
            // a list.
            zoomValues = null;
        }
        Logging.i(TAG,"get zoom values: " + zoomValues);
        return zoomValues;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        // The value is stored even without a capturer, so onCapturerStarted can apply it once
        // capture begins.
        if (capturer != null) {
            capturer.setMirror(mirror);
        }
    }

    private boolean isCamera2Supported() {
        return Camera2Enumerator.isSupported(context);
    }


    private void doSwitchCamera(final QNCameraSwitchResultCallback switchCallback) {
        if (capturer == null) {
            Logging.e(TAG,"Failed to switch camera. video capture is null");
            return;
        }
        // cameraCount is only set in openCamera; before that it is 0 and switching is refused.
        if (cameraCount < 2) {
            Logging.e(TAG,"Failed to switch camera. The number of camera is less than 2");
            return;
        }
        Logging.i(TAG, "Switch camera");

        // A null switchCallback is allowed and the switch result is then ignored.
        capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                if (switchCallback != null) {
                    switchCallback.onCameraSwitchDone(isFrontCamera);
                }
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                if (switchCallback != null) {
                    switchCallback.onCameraSwitchError(errorDescription);
                }
            }
        });
    }

    private boolean isWantedCamera(CameraEnumerator enumerator, String deviceName) {
        // With a single camera it is accepted whatever facing the setting asks for.
        if (cameraCount == 1) {
            return true;
        }
        if (setting.getCameraID() == QNRTCSetting.CAMERA_FACING_ID.FRONT) {
            return enumerator.isFrontFacing(deviceName);
        } else {
            // Any setting other than FRONT selects a camera that is not front facing.
            return !enumerator.isFrontFacing(deviceName);
        }
    }

    private CameraVideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        cameraCount = deviceNames.length;
        if (cameraCount == 0) {
            Logging.e(TAG,"Error: no camera!");
            return null;
        }
        Logging.d(TAG, "Looking for cameras.");
        // The first wanted device that yields a capturer wins; if none do, null is returned even
        // though cameras exist.
        for (String deviceName : deviceNames) {
            if (isWantedCamera(enumerator, deviceName)) {
                Logging.i(TAG, "Creating camera capturer.");
                final CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * reapply the mirror setting once capturing has started
     *
     * @param success
     */
    @Override
    public void onCapturerStarted(boolean success) {
        // Runs whether or not start succeeded, so a mirror set before the capturer existed takes
        // effect.
        setMirror(mirror);
        if (captureListener != null) {
            captureListener.onCaptureStarted();
        }
    }

    @Override
    public void onCapturerStopped() {
        if (captureListener != null) {
            captureListener.onCaptureStopped();
        }
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // Every frame reaches videoSink first, including callback-only frames; only frames not
        // marked for callback go on to the observer.
        if (videoSink != null) {
            videoSink.onFrame(frame);
        }
        if (!frame.isForCallback()) {
            // Fetched on demand when frames arrive before openCamera cached it; capturer must be
            // non-null here.
            if (observer == null) {
                observer = capturer.getCapturerObserver();
            }
            observer.onFrameCaptured(frame);
        }
    }

    @Override
    public void onCapturerStoppedInCapturerThread() {

    }
}
