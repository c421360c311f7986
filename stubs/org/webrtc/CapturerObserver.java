// Stand-in for WebRTC's CapturerObserver.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);

    void onCapturerStoppedInCapturerThread();
}
