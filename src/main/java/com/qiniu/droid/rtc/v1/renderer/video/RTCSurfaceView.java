/*
 * Draws video frames while letting a local and a remote callback follow surface events and handle
 * each frame first. Surface events reach the renderer, then the local callback, then the remote
 * one. NV21 frames may be blurred in place, and callback-only NV21 frames go to the local callback
 * alone and are never drawn. Texture frames pass through local and then remote, and each can swap
 * the texture id that gets drawn.
 */
package com.qiniu.droid.rtc.v1.renderer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.qiniu.droid.rtc.v1.QNLocalVideoCallback;
import com.qiniu.droid.rtc.v1.QNRemoteVideoCallback;
import com.qiniu.droid.rtc.v1.QNSurfaceTextureCallback;

import java.util.Arrays;
import java.util.function.Consumer;

import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

/**
 * Surface view that hands surface events and frames to the local and remote video callbacks.
 */
public class RTCSurfaceView extends SurfaceViewRenderer {
    private QNLocalVideoCallback mLocalVideoCallback;
    private QNRemoteVideoCallback mRemoteVideoCallback;
    /**
     * When set, an NV21 frame's luma is blurred inside the frame's own array, so the callbacks and
     * the renderer all see the blurred bytes.
     */
    private boolean mBeautyEnabled;

    public RTCSurfaceView(Context context) {
        super(context);
    }

    public RTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalVideoCallback(QNLocalVideoCallback localVideoCallback) {
        mLocalVideoCallback = localVideoCallback;
    }

    public void setRemoteVideoCallback(QNRemoteVideoCallback remoteVideoCallback) {
        mRemoteVideoCallback = remoteVideoCallback;
    }

    public void setBeautyEnabled(boolean enabled) {
        mBeautyEnabled = enabled;
    }

    private void forEachSurfaceCallback(Consumer<QNSurfaceTextureCallback> event) {
        if (mLocalVideoCallback != null) {
            event.accept(mLocalVideoCallback);
        }
        if (mRemoteVideoCallback != null) {
            event.accept(mRemoteVideoCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        forEachSurfaceCallback(QNSurfaceTextureCallback::onSurfaceCreated);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        forEachSurfaceCallback(callback -> callback.onSurfaceChanged(width, height));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        forEachSurfaceCallback(QNSurfaceTextureCallback::onSurfaceDestroyed);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        if (buffer instanceof NV21Buffer) {
            byte[] data = ((NV21Buffer) buffer).getData();
            if (mBeautyEnabled) {
                smooth(data, width, height);
            }
            if (frame.isForCallback()) {
                if (mLocalVideoCallback != null) {
                    mLocalVideoCallback.onPreviewFrame(data, width, height, frame.getRotation(), 1,
                            frame.getTimestampNs());
                }
                // Callback-only frames stop here, so the remote callback never gets NV21 data.
                // Other NV21 frames go on to be drawn.
                return;
            }
        } else if (buffer instanceof VideoFrame.TextureBuffer) {
            VideoFrame.TextureBuffer.Type type = ((VideoFrame.TextureBuffer) buffer).getType();
            int texId = ((VideoFrame.TextureBuffer) buffer).getTextureId();
            if (mLocalVideoCallback != null) {
                // Ids chain. With an incoming id 5, a local return of 6 and a remote return of 8,
                // the remote callback sees 6 and texture 8 is drawn, keeping the original size,
                // type, rotation and timestamp.
                texId = mLocalVideoCallback.onRenderingFrame(texId, width, height, type, frame.getTimestampNs());
            }
            if (mRemoteVideoCallback != null) {
                texId = mRemoteVideoCallback.onRenderingFrame(texId, width, height, type, frame.getTimestampNs());
            }
            frame = new VideoFrame(new TextureBufferImpl(width, height, type, texId), frame.getRotation(),
                    frame.getTimestampNs(), false);
        }
        super.onFrame(frame);
    }

    // Beauty: a 3x3 box blur of the Y plane, in place.
    private static void smooth(byte[] data, int width, int height) {
        // Averages read this copy of the Y plane, so pixels already blurred into data don't feed
        // their neighbours. The chroma bytes after the Y plane are left untouched.
        byte[] y = Arrays.copyOf(data, width * height);
        for (int i = 0; i < y.length; i++) {
            int sum = 0;
            int count = 0;
            // The window is clamped at the borders and count follows its real size. On a 4x2 frame
            // whose only nonzero luma is 120 at index 1, pixel 0 averages 4 cells to 30 and pixel
            // 1 averages 6 cells to 20.
            for (int r = Math.max(0, i / width - 1); r <= Math.min(height - 1, i / width + 1); r++) {
                for (int c = Math.max(0, i % width - 1); c <= Math.min(width - 1, i % width + 1); c++, count++) {
                    sum += y[r * width + c] & 0xff;
                }
            }
            data[i] = (byte) (sum / count);
        }
    }
}
