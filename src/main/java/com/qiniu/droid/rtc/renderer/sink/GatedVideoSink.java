package com.qiniu.droid.rtc.renderer.sink;

import org.webrtc.Logging;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * VideoSink that forwards the incoming frames to |target|.
 * <p>
 * Frames are only passed through while the |enabled| flag is set to true.
 */
public class GatedVideoSink implements VideoSink {
    private boolean enabled = true;
    private VideoSink target;
    private boolean firstFrameNotified = false;
    private boolean targetFrameNotified = false;
    private TargetFrameListener targetFrameListener;

    private FirstFrameCallback firstFrameCallback;

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        // With no target every frame is dropped and neither notification fires, so the first-frame
        // callback waits until a target is set.
        if (target == null) {
            return;
        }

        // A disabled sink still marks the frame as seen, so both notifications below fire even
        // when nothing reaches the target.
        if (enabled) {
            target.onFrame(frame);
        }
        // Notified once for every newly set target
        if (!targetFrameNotified) {
            // The flag is set before the listener runs, so a listener that throws is not called
            // again for the same target.
            targetFrameNotified = true;
            if (targetFrameListener != null) {
                targetFrameListener.onTargetFrame();
            }
        }
        // Never reset by setTarget, so this fires at most once for the lifetime of the sink.
        if (!firstFrameNotified) {
            firstFrameNotified = true;
            if (firstFrameCallback != null) {
                firstFrameCallback.onFirstFrame();
            }
        }
    }

    /**
     * set VideoSink
     *
     * @param target the sink that receives the frames
     */
    public synchronized void setTarget(VideoSink target) {
        Logging.d("RTCVideoSink", "setTarget()");
        this.target = target;
        // Setting null keeps the flag, so only a new non-null target re-arms the target-frame
        // notification.
        if (target != null) {
            targetFrameNotified = false;
        }
    }

    public VideoSink getTarget() {
        return target;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setTargetFrameListener(TargetFrameListener targetFrameListener) {
        this.targetFrameListener = targetFrameListener;
    }

    public synchronized void setFirstFrameCallback(FirstFrameCallback firstFrameCallback) {
        this.firstFrameCallback = firstFrameCallback;
    }

    public interface FirstFrameCallback {
        void onFirstFrame();
    }
}
