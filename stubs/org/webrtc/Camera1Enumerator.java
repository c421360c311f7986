// Stand-in for the Camera1Enumerator of a modified WebRTC: lists the android.hardware.Camera ids.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {
    private boolean needPreviewCallback;

    /**
     * captureToTexture is ignored in this stub; WebRTC's enumerator passes it on to the capturers
     * it creates.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    public void setNeedPreviewCallback(boolean needPreviewCallback) {
        this.needPreviewCallback = needPreviewCallback;
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return CameraVideoCapturer.isFrontFacing(Integer.parseInt(deviceName));
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraVideoCapturer(Integer.parseInt(deviceName), needPreviewCallback);
    }
}
