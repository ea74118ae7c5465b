/*
 * Walks the camera library through one session in a Robolectric host. It plugs two simulated
 * camera nodes, opens both through the CameraManager singleton, picks the largest size both share
 * and starts the preview, then pulls frames while FpsUtil measures the rate. The last
 * visible-light frame is drawn aspect-fitted on a 1200x600 surface with a MaskView box over its
 * centre, and the result is saved as a PNG. Preview is stopped and the cameras closed before one
 * node is opened again directly through CwCamera to read and set its controls. The progress dialog
 * stays shown from the start to the end.
 */
package cn.lansatec.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;

import cn.lansatec.CameraManager;
import cn.lansatec.progress.DialogProgress;
import cn.lansatec.sdk.CwCamera;
import cn.lansatec.sdk.IV4l2;
import cn.lansatec.tool.FpsUtil;
import cn.lansatec.tool.Logs;
import cn.lansatec.view.BmpSurfaceView;
import cn.lansatec.view.MaskView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.List;

import stubs.BitmapSurfaceHolder;
import stubs.ShadowCwCamera;

/**
 * Uses the library as an app would, with Robolectric as its host and the stand-ins in stubs/.
 * Run it with: mvn -B test -Dtest=CameraPreviewExample
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewExample {

    @Test
    public void previewBothCameras() throws Exception {
        // the host's part: the real time, Android's log on the console, two cameras plugged in
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Sends android.util.Log output to the console, where FpsUtil's rate line shows up.
        ShadowLog.stream = System.out;
        // The two nodes share 640x480 and 1280x720, so those are the sizes both support.
        ShadowCwCamera.plug("/dev/video0", "640x480", "1280x720", "1920x1080");
        ShadowCwCamera.plug("/dev/video1", "640x480", "1280x720");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogProgress dialog = new DialogProgress(activity);
        dialog.setTxtMsg("Opening the cameras");
        dialog.show();

        CameraManager cm = CameraManager.getInstance();
        System.out.println("opened: " + cm.CamerasOpen() + " (" + cm.getVideoNameVis() + ", " + cm.getVideoNameNis() + ")");
        List<CameraManager.Size> sizes = cm.getSupportedSize();
        System.out.println("sizes both support: " + sizes);
        // getSupportedSize is ordered by area, so the last entry is the largest, here 1280x720.
        CameraManager.Size largest = sizes.get(sizes.size() - 1);
        System.out.println("preview size " + largest + ": " + cm.setPreviewSize(largest.getWidth(), largest.getHeight()));
        System.out.println("preview started: " + cm.startPreview());

        FpsUtil fps = new FpsUtil("preview");
        byte[] vis = null, nis = null;
        // 26 reads 40 ms apart on Robolectric's clock are a simulated 25 frames a second for
        // FpsUtil to measure.
        for (int i = 0; i < 26; i++) {
            vis = cm.getVisVideoData();
            nis = cm.getNisVideoData();
            fps.update();
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }
        // Frames are RGBA at 4 bytes a pixel: 1280 x 720 x 4 = 3686400 bytes each.
        System.out.println("last frames: " + vis.length + " bytes (visible light), " + nis.length + " bytes (near infrared)");

        int width = cm.getPreviewWidth(), height = cm.getPreviewHeight();
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer needs at least width x height x 4 bytes, which an RGBA frame at the
        // current preview size gives.
        frame.copyPixelsFromBuffer(ByteBuffer.wrap(vis));
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(1200, 600);
        BmpSurfaceView view = new BmpSurfaceView(activity);
        // Called in the order the system would use: surfaceCreated, then surfaceChanged with the
        // size.
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1200, 600);
        view.drawFrame(frame);
        // Maps the middle half of the frame onto the view: 1280x720 fitted into 1200x600 scales by
        // 600/720, about 0.83, and is centred about 67 px in, so the box lands at about (333, 150,
        // 867, 450).
        Rect centre = view.mapRectFromBmpToView(width, height, new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4));
        MaskView mask = new MaskView(activity, null);
        // Laid out at the surface's size so the mapped view coordinates are also the mask's own.
        mask.layout(0, 0, 1200, 600);
        mask.setRects(Collections.singletonList(centre));
        // Drawn onto the same bitmap after the frame, so the box lies on top of it.
        mask.draw(new Canvas(holder.getBitmap()));
        // FileOutputStream does not create folders, so target/ must already exist, as it does in a
        // Maven build.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            holder.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn with the frame's centre at " + centre + ": target/example.png");
        // Logs.toFile returns the line it appended.
        System.out.print("logged: " + Logs.toFile("target/example.log", "example", "previewed " + largest));

        System.out.println("preview stopped: " + cm.stopPreview());
        cm.CamerasClose();
        System.out.println("closed: " + !cm.isOpened());

        // controls go to the device node itself
        int fd = CwCamera.open(cm.getVideoNameVis());
        System.out.println("brightness set to 200: " + CwCamera.setCtrlParams(fd, IV4l2.V4L2_CID_BRIGHTNESS, 200));
        System.out.println("brightness: " + CwCamera.getCtrlParams(fd, IV4l2.V4L2_CID_BRIGHTNESS));
        CwCamera.release(fd);
        System.out.println("SDK version: " + CwCamera.getVersion());
        dialog.dismiss();
    }
}
