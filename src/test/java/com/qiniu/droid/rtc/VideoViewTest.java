/*
 * Tests GatedVideoSink and both surface views without a real renderer. ShadowRenderer replaces
 * SurfaceViewRenderer.onFrame and keeps the last frame a view passed on, which shows whether a
 * frame was drawn and with which texture. org.webrtc is instrumented so the shadow applies there.
 * runSurface fires create, a change to 640x480 and destroy, adding three events to any attached
 * callback.
 */
package com.qiniu.droid.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.SurfaceHolder;

import com.qiniu.droid.rtc.renderer.sink.GatedVideoSink;
import com.qiniu.droid.rtc.v1.QNLocalSurfaceView;
import com.qiniu.droid.rtc.v1.QNRemoteSurfaceView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.webrtc.NV21Buffer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoViewTest.ShadowRenderer.class, instrumentedPackages = "org.webrtc")
public class VideoViewTest {
    /** Keeps the frame that a view hands on to the renderer. */
    @Implements(SurfaceViewRenderer.class)
    public static class ShadowRenderer extends ShadowSurfaceView {
        /**
         * Static and never reset, so tests compare it with a value taken earlier rather than with
         * null.
         */
        static VideoFrame drawn;

        @Implementation
        protected void onFrame(VideoFrame frame) {
            drawn = frame;
        }
    }

    /**
     * Texture id 5, 4x2, OES, timestamp 9: the numbers in the expected render lines.
     */
    private static final VideoFrame TEXTURE =
            new VideoFrame(new TextureBufferImpl(4, 2, VideoFrame.TextureBuffer.Type.OES, 5), 0, 9, false);
    private final RecordingCallback local = new RecordingCallback();
    private final RecordingCallback remote = new RecordingCallback();

    // A callback-only NV21 frame, 4x2, whose Y plane holds one bright pixel.
    private static VideoFrame preview() {
        byte[] data = new byte[12];
        // Index 1 lies in the 8-byte Y plane, so blurring turns bytes 0 and 1 into 30 and 20.
        data[1] = 120;
        return new VideoFrame(new NV21Buffer(data, 4, 2), 90, 7, true);
    }

    private static void runSurface(SurfaceViewRenderer view) {
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 640, 480);
        view.surfaceDestroyed(holder);
    }

    @Test
    public void sinkPassesFramesWhileEnabledAndNotifiesOncePerTarget() {
        GatedVideoSink sink = new GatedVideoSink();
        sink.setTargetFrameListener(() -> local.events.add("target"));
        sink.setFirstFrameCallback(() -> local.events.add("first"));
        // There is no target yet, so the frame is dropped and nothing fires.
        sink.onFrame(TEXTURE);
        sink.setTarget(local.frames::add);
        // The first delivered frame fires the target listener and then the first-frame callback.
        sink.onFrame(TEXTURE);
        sink.setEnabled(false);
        sink.onFrame(TEXTURE);
        sink.setTarget(null);
        sink.onFrame(TEXTURE);
        sink.setEnabled(true);
        sink.setTarget(local.frames::add);
        // After the disabled and targetless frames were dropped, the new target fires the target
        // listener again but not the first-frame callback.
        sink.onFrame(TEXTURE);
        assertEquals(List.of(TEXTURE, TEXTURE), local.frames);
        assertEquals(List.of("target", "first", "target"), local.events);
    }

    @Test
    public void localViewHandsEventsAndFramesToItsCallbackAndRestoresIt() {
        QNLocalSurfaceView view = new QNLocalSurfaceView(RuntimeEnvironment.getApplication());
        // With false, the preview stays unblurred and preview[1] keeps 120.
        view.setLocalVideoCallback(local, false);
        runSurface(view);
        view.onFrame(TEXTURE);
        VideoFrame drawn = ShadowRenderer.drawn;
        GatedVideoSink sink = new GatedVideoSink();
        sink.setTarget(view);
        sink.onFrame(preview());
        // The callback-only frame reaches the local callback but is not drawn, so drawn is
        // unchanged.
        assertSame(drawn, ShadowRenderer.drawn);
        assertEquals(List.of("created", "changed 640x480", "destroyed", "render 5 4x2 OES 9", "preview 4x2 90 7"),
                local.events);
        assertEquals(120, local.preview[1]);

        view.restore();
        runSurface(view);
        // After this restore the callback hears no surface events, so the count stays 5.
        assertEquals(5, local.events.size());
        view.setLocalVideoCallback(local);
        view.setRemoteVideoCallback(remote);
        view.restore();
        runSurface(view);
        view.onFrame(preview());
        assertEquals(List.of(), remote.events);
        // After the second restore, only local hears the three surface events and the preview, 9
        // events in all. The one-argument setter brings back blurring, giving 30 and 20.
        assertEquals(9, local.events.size());
        assertEquals(30, local.preview[0]);
        assertEquals(20, local.preview[1]);
    }

    @Test
    public void remoteViewChainsTexturesAndRestoreClearsLocal() {
        QNRemoteSurfaceView view = new QNRemoteSurfaceView(RuntimeEnvironment.getApplication());
        local.returnedTexture = 6;
        remote.returnedTexture = 8;
        view.setLocalVideoCallback(local);
        view.setRemoteVideoCallback(remote);
        view.onFrame(TEXTURE);
        // The remote callback receives the id 6 that local returned, and texture 8 is drawn.
        assertEquals(List.of("render 6 4x2 OES 9"), remote.events);
        assertEquals(8, ((VideoFrame.TextureBuffer) ShadowRenderer.drawn.getBuffer()).getTextureId());

        view.setBeautyEnabled(true);
        view.restore();
        runSurface(view);
        assertEquals(List.of("render 5 4x2 OES 9"), local.events);
        // After restore, local hears nothing more while remote keeps receiving surface events.
        assertEquals(List.of("render 6 4x2 OES 9", "created", "changed 640x480", "destroyed"), remote.events);
        view.setLocalVideoCallback(local);
        view.onFrame(preview());
        // The beauty setting made before restore no longer applies, so the byte stays 120.
        assertEquals(120, local.preview[1]);
    }
}
