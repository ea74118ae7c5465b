/*
 * Tests CameraManager against simulated camera nodes: a test plugs the nodes it needs, opens them
 * through the manager and checks its flags, the device names it tried, the sizes, the preview and
 * the frames. Each test starts from a fresh singleton and closes the cameras afterwards, and the
 * simulated nodes are unplugged between tests.
 */
package cn.lansatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.lansatec.sdk.CwCamera;
import cn.lansatec.sdk.IV4l2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import stubs.ShadowCwCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {
    CameraManager cm;

    @Before
    public void setUp() {
        // a new singleton per test, as in a new process
        CameraManager.mInst = null;
        cm = CameraManager.getInstance();
    }

    @After
    public void tearDown() {
        cm.CamerasClose();
    }

    /**
     * Plugs the default pair, both with the same two sizes, and opens them.
     */
    void openPair() {
        ShadowCwCamera.plug("/dev/video0", "640x480", "1280x720");
        ShadowCwCamera.plug("/dev/video1", "640x480", "1280x720");
        assertTrue(cm.CamerasOpen());
    }

    String names() {
        return cm.getVideoNameVis() + " " + cm.getVideoNameNis();
    }

    @Test
    public void openByIndexAdvancesOnlyTheFailedCamera() {
        // Nothing is plugged, so any index range fails.
        assertFalse(cm.CamerasOpen(1, 2));
        assertFalse(cm.CamerasOpen(-1, 10));

        ShadowCwCamera.plug("/dev/video0", "640x480");
        ShadowCwCamera.plug("/dev/video2", "640x480");
        // The default pair is video0 and video1: video0 opens and video1 is missing, so the next
        // call keeps video0 and moves only the second camera on to video2.
        assertFalse(cm.CamerasOpen());
        assertTrue(cm.isOpenedVis());
        assertFalse(cm.isOpenedNis());
        assertTrue(cm.CamerasOpen());
        assertEquals("/dev/video0 /dev/video2", names());
    }

    @Test
    public void openByIndexWrapsWithinTheRange() {
        // After each failed call the names show the pair tried; both fail, so both indices move up
        // by one and wrap within 2 to 5, so 5 is followed by 2.
        String[] tried = {"/dev/video2 /dev/video3", "/dev/video3 /dev/video4",
                "/dev/video4 /dev/video5", "/dev/video5 /dev/video2", "/dev/video2 /dev/video3"};
        for (String pair : tried) {
            assertFalse(cm.CamerasOpen(2, 6));
            assertEquals(pair, names());
        }
        ShadowCwCamera.plug("/dev/video3", "640x480");
        ShadowCwCamera.plug("/dev/video4", "640x480");
        // The last failure left 2 and 3, so this call tries 3 and 4, which now open.
        assertTrue(cm.CamerasOpen(2, 6));
        assertEquals("/dev/video3 /dev/video4", names());
    }

    @Test
    public void openByNamesAndOneByOne() {
        ShadowCwCamera.plug("/dev/video2", "640x480");
        // video2 opens and stays open although video3 fails; CameraOpenNis then opens just the
        // second camera.
        assertFalse(cm.CamerasOpen("/dev/video2", "/dev/video3"));
        assertTrue(cm.isOpenedVis());
        ShadowCwCamera.plug("/dev/video3", "640x480");
        assertTrue(cm.CameraOpenNis("/dev/video3"));
        assertTrue(cm.isOpened());
        assertEquals("/dev/video2 /dev/video3", names());

        cm.CamerasClose();
        ShadowCwCamera.plug("/dev/video0", "640x480");
        // Without names the cameras default to video0 and video1, and video1 is not plugged.
        assertTrue(cm.CameraOpenVis());
        assertFalse(cm.CameraOpenNis());
        assertEquals("/dev/video0 /dev/video1", names());
    }

    @Test
    public void supportedSizesAreFilteredAndSortedByArea() {
        assertTrue(cm.getSupportedSize().isEmpty());
        ShadowCwCamera.plug("/dev/video0", "1920x1080", "1280x720", "320x240", "800x600", "640x480");
        ShadowCwCamera.plug("/dev/video1", "1280x720", "640x480", "1920x1080");
        assertTrue(cm.CamerasOpen());
        // Of video0's five sizes, 320x240 and 1920x1080 are dropped and the rest ordered by area;
        // the combined list keeps only sizes both cameras have.
        assertEquals("[640x480, 800x600, 1280x720]", cm.getSupportedSizeVis().toString());
        assertEquals("[640x480, 1280x720]", cm.getSupportedSizeNis().toString());
        assertEquals("[640x480, 1280x720]", cm.getSupportedSize().toString());
    }

    @Test
    public void setPreviewSizeRefusesAnUnsupportedSize() {
        openPair();
        // 320x240 is not among the pair's sizes.
        assertFalse(cm.setPreviewSize(320, 240));
        assertTrue(cm.setPreviewSize(1280, 720));
        assertEquals(1280, cm.getPreviewWidth());
        assertEquals(720, cm.getPreviewHeight());
    }

    @Test
    public void startAndStopPreview() {
        assertFalse(cm.startPreview());
        openPair();
        assertTrue(cm.startPreview());
        assertTrue(cm.isPreviewing());
        // Starting a camera that is already previewing fails.
        assertFalse(cm.startPreviewVis());
        assertTrue(cm.stopPreview());
        assertFalse(cm.isPreviewing());
    }

    @Test
    public void framesFromBothCameras() {
        openPair();
        // No frame before the preview starts.
        assertNull(cm.getVisVideoData());
        assertTrue(cm.setPreviewSize(640, 480));
        assertTrue(cm.startPreview());

        byte[] vis = cm.getVisVideoData();
        byte[] nis = cm.getNisVideoData();
        // RGBA at 4 bytes a pixel: 640 x 480 x 4 = 1228800.
        assertEquals(640 * 480 * 4, vis.length);
        assertEquals(640 * 480 * 4, nis.length);
        byte[] next = cm.getVisVideoData();
        assertEquals(vis.length, next.length);
        // The simulated camera's first byte is x plus the frame number, so consecutive frames
        // differ there.
        assertNotEquals(vis[0], next[0]);

        // no frame dequeued: the last one again
        CwCamera.streamoff(cm.mFdVis);
        assertSame(next, cm.getVisVideoData());
    }

    @Test
    public void closeClearsStateAndFlags() {
        openPair();
        assertTrue(cm.startPreview());
        cm.CamerasClose();
        assertFalse(cm.isOpenedVis());
        assertFalse(cm.isOpenedNis());
        assertFalse(cm.isPreviewingVis());
        assertFalse(cm.isPreviewingNis());
        assertNull(cm.getVisVideoData());
        // Reopening works, so closing released both nodes.
        assertTrue(cm.CamerasOpen());
    }

    @Test
    public void controlsAndVersion() {
        openPair();
        int fd = cm.mFdVis;
        assertTrue(CwCamera.setCtrlParams(fd, IV4l2.V4L2_CID_BRIGHTNESS, 200));
        // 256 is past brightness's range of 0 to 255 and is refused.
        assertFalse(CwCamera.setCtrlParams(fd, IV4l2.V4L2_CID_BRIGHTNESS, 256));
        assertTrue(CwCamera.setCtrlParams(fd, IV4l2.V4L2_CID_EXPOSURE_AUTO, IV4l2.V4L2_EXPOSURE_MANUAL));
        HashMap<String, String> brightness = CwCamera.getCtrlParams(fd, IV4l2.V4L2_CID_BRIGHTNESS);
        // Control values come back as strings.
        assertEquals("200", brightness.get("value"));
        assertEquals("255", brightness.get("max"));
        assertEquals(String.valueOf(IV4l2.V4L2_EXPOSURE_MANUAL),
                CwCamera.getCtrlParams(fd, IV4l2.V4L2_CID_EXPOSURE_AUTO).get("value"));
        // An unknown control id gives an empty map.
        assertTrue(CwCamera.getCtrlParams(fd, 0).isEmpty());
        assertFalse(CwCamera.getVersion().isEmpty());
    }
}
