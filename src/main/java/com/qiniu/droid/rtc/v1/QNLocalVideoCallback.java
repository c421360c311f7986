/*
 * Deprecated callback for local capture that adds a hook for rendered textures and one for raw
 * preview frames to the surface lifecycle events.
 */
package com.qiniu.droid.rtc.v1;

import org.webrtc.VideoFrame;

@Deprecated
public interface QNLocalVideoCallback extends QNSurfaceTextureCallback {

    int onRenderingFrame(int texId, int width, int height, VideoFrame.TextureBuffer.Type type, long timestampNs);

    void onPreviewFrame(byte[] data, int width, int height, int rotation, int pixelStride, long timestampNs);
}
