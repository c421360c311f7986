/*
 * Deprecated callback for the create, resize and destroy events of a rendering surface.
 */
package com.qiniu.droid.rtc.v1;

@Deprecated
public interface QNSurfaceTextureCallback {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();
}
