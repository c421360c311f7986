/*
 * Runs the whole camera and view flow once and prints what happens instead of asserting. It
 * registers a front camera at id 0 and a back camera at id 1, and opens the back one into a local
 * view through a gated sink. It then feeds two preview frames and exercises zoom, torch and a
 * camera switch. Finally it pushes one texture frame through a remote view and stops capture.
 */
package com.qiniu.droid.rtc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;

import com.qiniu.droid.rtc.renderer.sink.GatedVideoSink;
import com.qiniu.droid.rtc.v1.QNLocalSurfaceView;
import com.qiniu.droid.rtc.v1.QNRemoteSurfaceView;
import com.qiniu.droid.rtc.v1.capture.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

/** The example: plays the caller and the host, with Robolectric's shadow cameras as the device. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewExample {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // 1 - id gives id 0 CAMERA_FACING_FRONT (1) and id 1 CAMERA_FACING_BACK (0).
            info.facing = 1 - id;
            ShadowCamera.addCameraInfo(id, info);
        }
        QNRTCSetting setting = new QNRTCSetting();
        setting.setCameraID(QNRTCSetting.CAMERA_FACING_ID.BACK);
        CameraManager manager = new CameraManager(context, null, setting);
        RecordingCallback caller = new RecordingCallback();
        manager.setCaptureListener(caller);
        QNLocalSurfaceView localView = new QNLocalSurfaceView(context);
        RecordingCallback local = new RecordingCallback();
        localView.setLocalVideoCallback(local);
        GatedVideoSink sink = new GatedVideoSink();
        sink.setFirstFrameCallback(() -> System.out.println("sink: first frame"));
        sink.setTargetFrameListener(() -> System.out.println("sink: target frame"));
        sink.setTarget(localView);
        manager.setVideoSink(sink);

        // With BACK asked for, this opens camera 1.
        CameraVideoCapturer capturer = manager.openCamera();
        capturer.initialize(context, caller);
        capturer.startCapture(4, 2, 30);
        Camera camera = ReflectionHelpers.getField(capturer, "camera");
        // Only this first frame through the new target prints the target-frame and first-frame
        // lines.
        shadowOf(camera).invokePreviewCallback(new byte[12]);
        shadowOf(camera).invokePreviewCallback(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        System.out.println("opened camera " + ShadowCamera.getLastOpenedCameraId() + ", local: " + local.events);
        camera.getParameters().set("zoom-ratios", "100,200,400");
        // getZooms must run before setZoom. It prints [1.0, 2.0, 4.0], and setZoom(2f) then picks
        // index 1.
        System.out.print("zooms " + manager.getZooms());
        manager.setZoom(2f);
        System.out.println(", index " + camera.getParameters().getZoom() + ", torch " + manager.turnLightOn());
        // The back camera 1 switches to the front camera 0, so caller records switched front=true.
        manager.switchCamera(caller);

        QNRemoteSurfaceView remoteView = new QNRemoteSurfaceView(context);
        RecordingCallback remote = new RecordingCallback();
        remoteView.setRemoteVideoCallback(remote);
        // remote returns its default returnedTexture of 0, so it records render 3 640x480 OES 1
        // and the view draws texture 0.
        remoteView.onFrame(new VideoFrame(new TextureBufferImpl(640, 480, VideoFrame.TextureBuffer.Type.OES, 3), 0, 1, false));
        capturer.stopCapture();
        // caller ends with started, switched front=true, stopped.
        System.out.println("remote: " + remote.events + ", caller: " + caller.events);
    }
}
