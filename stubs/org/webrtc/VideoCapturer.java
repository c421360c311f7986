// Stand-in for WebRTC's VideoCapturer.
package org.webrtc;

import android.content.Context;

public interface VideoCapturer {
    /**
     * WebRTC's also takes a SurfaceTextureHelper.
     */
    void initialize(Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture();
}
