/*
 * A hook called for each texture frame with its size, buffer type and timestamp in nanoseconds.
 */
package com.qiniu.droid.rtc;

import org.webrtc.VideoFrame;

/**
 * Render callback: returns the texture id to draw in place of texId.
 */
public interface QNRenderVideoCallback {
    int onRenderingFrame(int texId, int width, int height, VideoFrame.TextureBuffer.Type type, long timestampNs);
}
