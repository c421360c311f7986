/*
 * Robolectric tests of CameraManager, run against shadow cameras. manager() rebuilds the fake
 * camera list and creates a fresh manager whose capture listener is the shared RecordingCallback
 * and whose gated sink appends to sunk. start() then opens, initializes and starts a capturer and
 * reads its android Camera through reflection, so tests can fire preview frames and inspect
 * parameters. Calls must go manager() then start(). Each call replaces the manager and capturer
 * fields, while caller and sunk keep accumulating within a test.
 */
package com.qiniu.droid.rtc;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static com.qiniu.droid.rtc.QNRTCSetting.CAMERA_FACING_ID.BACK;
import static com.qiniu.droid.rtc.QNRTCSetting.CAMERA_FACING_ID.FRONT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;

import com.qiniu.droid.rtc.renderer.sink.GatedVideoSink;
import com.qiniu.droid.rtc.v1.capture.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.NV21Buffer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingCallback caller = new RecordingCallback();
    private final List<VideoFrame> sunk = new ArrayList<>();
    private CameraManager manager;
    private CameraVideoCapturer capturer;

    // A manager over cameras of the given facings, ids 0, 1, ...
    private CameraManager manager(QNRTCSetting.CAMERA_FACING_ID wanted, int... facings) {
        // Cleared so ids from an earlier call don't linger: after a two-camera call,
        // manager(FRONT, CAMERA_FACING_BACK) would otherwise still list camera 1.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        QNRTCSetting setting = new QNRTCSetting();
        setting.setCameraID(wanted);
        // No capturer is passed in, so openCamera creates one from the setting.
        manager = new CameraManager(context, null, setting);
        manager.setCaptureListener(caller);
        GatedVideoSink sink = new GatedVideoSink();
        sink.setTarget(sunk::add);
        manager.setVideoSink(sink);
        return manager;
    }

    private Camera start() {
        capturer = manager.openCamera();
        capturer.initialize(context, caller);
        // 4x2 fits the 12-byte preview arrays the tests feed: 8 luma bytes and 4 chroma bytes.
        capturer.startCapture(4, 2, 30);
        return ReflectionHelpers.getField(capturer, "camera");
    }

    private Camera startFront() {
        manager(FRONT, CAMERA_FACING_FRONT);
        return start();
    }

    @Test
    public void openCameraPicksTheFacingTheSettingAsks() {
        // With a front camera at id 0 and a back one at id 1, BACK opens 1 and FRONT opens 0.
        // Asking for FRONT when only a back camera exists still opens 0, and with no cameras
        // openCamera returns null.
        manager(BACK, CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
        start();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        manager(FRONT, CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
        start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        manager(FRONT, CAMERA_FACING_BACK);
        start();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertNull(manager(FRONT).openCamera());
    }

    @Test
    public void captureEventsAndFramesReachListenerSinkAndObserver() {
        // One preview frame yields two sink frames, the normal one and then a callback-only copy.
        // The observer list caller.frames gets only the normal frame, the very object the sink saw
        // first.
        shadowOf(startFront()).invokePreviewCallback(new byte[12]);
        capturer.stopCapture();
        assertEquals(List.of("started", "stopped"), caller.events);
        assertEquals(2, sunk.size());
        assertTrue(sunk.get(1).isForCallback());
        assertEquals(List.of(sunk.get(0)), caller.frames);
    }

    @Test
    public void switchCameraNeedsTwoCamerasAndOpenCamera() {
        manager(BACK, CAMERA_FACING_FRONT, CAMERA_FACING_BACK);
        start();
        manager.switchCamera(caller);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(List.of("started", "switched front=true"), caller.events);

        manager(BACK, CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        start();
        // This manager was handed a running capturer but never ran openCamera, and it must not
        // switch.
        new CameraManager(context, capturer, new QNRTCSetting()).switchCamera(caller);
        manager(BACK, CAMERA_FACING_BACK);
        start();
        manager.switchCamera(caller);
        // The four events are started, switched, started, started, so neither the manager above
        // nor a switch with a single camera reports anything.
        assertEquals(4, caller.events.size());
    }

    @Test
    public void torchFollowsTheCamera() {
        manager(FRONT, CAMERA_FACING_FRONT);
        assertFalse(manager.turnLightOn());
        Camera camera = start();
        assertTrue(manager.turnLightOn());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(manager.turnLightOff());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void focusAtSetsAnAreaAndFocuses() {
        Camera camera = startFront();
        manager.focusAt(0.5f, 0.5f, 0, 0);
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void exposureActsOnTheCameraParameters() {
        manager(FRONT, CAMERA_FACING_FRONT);
        assertEquals(0, manager.getMaxExposureCompensation());
        // Values set on this Parameters object after start are what the manager reads back, so the
        // test relies on the shadow camera handing out one shared instance. Before start, the
        // maximum reads as 0.
        Camera.Parameters parameters = start().getParameters();
        parameters.set("max-exposure-compensation", 3);
        parameters.set("min-exposure-compensation", -3);
        manager.setExposureCompensation(2);
        assertEquals(2, parameters.getExposureCompensation());
        assertEquals(3, manager.getMaxExposureCompensation());
        assertEquals(-3, manager.getMinExposureCompensation());
    }

    @Test
    public void zoomTakesOnlyListedValuesAfterGetZooms() {
        Camera.Parameters parameters = startFront().getParameters();
        parameters.set("zoom-ratios", "100,150,200");
        // Before getZooms has loaded the ratios, setZoom changes nothing and the index stays 0.
        manager.setZoom(1.5f);
        assertEquals(0, parameters.getZoom());
        assertEquals(List.of(1.0f, 1.5f, 2.0f), manager.getZooms());
        manager.setZoom(1.5f);
        // 1.5 (ratio 150) maps to index 1. 3 is not in the list, so the index stays 1.
        manager.setZoom(3f);
        assertEquals(1, parameters.getZoom());
    }

    @Test
    public void mirrorSetBeforeCaptureFlipsTheFrames() {
        manager(FRONT, CAMERA_FACING_FRONT).setMirror(true);
        // Each row of the 4x2 frame is reversed. Luma 1,2,3,4 becomes 4,3,2,1 and 5,6,7,8 becomes
        // 8,7,6,5, while the chroma row swaps whole VU pairs, so (9,10) and (11,12) trade places.
        shadowOf(start()).invokePreviewCallback(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12});
        assertArrayEquals(new byte[] {4, 3, 2, 1, 8, 7, 6, 5, 11, 12, 9, 10},
                ((NV21Buffer) caller.frames.get(0).getBuffer()).getData());
    }
}
