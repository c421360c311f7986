/*
 * Holds the camera facing to open, FRONT by default; CameraManager takes it when it is
 * constructed.
 */
package com.qiniu.droid.rtc;

public class QNRTCSetting {
    public enum CAMERA_FACING_ID {
        BACK, FRONT
    }

    private CAMERA_FACING_ID mCameraID = CAMERA_FACING_ID.FRONT;

    public CAMERA_FACING_ID getCameraID() {
        return mCameraID;
    }

    public void setCameraID(CAMERA_FACING_ID cameraID) {
        mCameraID = cameraID;
    }
}
