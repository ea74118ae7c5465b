/*
 * Tests FileUtil, Logs and FpsUtil on real files in a temporary folder and on Robolectric's clock
 * and log. It covers writes that replace or append, copying, splitting paths, and finding files by
 * extension and finding folders. It also checks time-stamped log lines and the logged frame rate.
 */
package cn.lansatec.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Sorted, since the order of a directory listing is not fixed.
     */
    static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void fileWriteAppendAndCopy() throws Exception {
        String a = new File(tmp.getRoot(), "a.bin").getPath();
        String b = new File(tmp.getRoot(), "b.bin").getPath();
        assertTrue(FileUtil.writeFileStream(a, "old".getBytes(), false));
        // Without append the write replaces "old"; with append, {3} is added after it.
        assertTrue(FileUtil.writeFileStream(a, new byte[]{1, 2}, false));
        assertTrue(FileUtil.writeFileStream(a, new byte[]{3}, true));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(a).toPath()));
        // A missing parent folder makes the write return false.
        assertFalse(FileUtil.writeFileStream(tmp.getRoot() + "/missing/c.bin", new byte[]{1}, false));

        // 2500 bytes counting up modulo 256.
        byte[] big = new byte[2500];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) i;
        }
        FileUtil.writeFileStream(a, big, false);
        assertTrue(FileUtil.copy(a, b));
        assertArrayEquals(big, Files.readAllBytes(new File(b).toPath()));
        // A missing source gives false.
        assertFalse(FileUtil.copy(tmp.getRoot() + "/none", b));
    }

    @Test
    public void fileNameAndExtension() {
        // The extension is what follows the last dot; a name without a dot gives null.
        assertEquals("gz", FileUtil.getFileExt("a.tar.gz"));
        assertNull(FileUtil.getFileExt("README"));
        // Backslash and slash both separate folders; false drops the extension, and null gives an
        // empty name.
        assertEquals("b.txt", FileUtil.getFileName("C:\\a\\b.txt", true));
        assertEquals("b", FileUtil.getFileName("/a/b.txt", false));
        assertEquals("", FileUtil.getFileName(null, true));
    }

    @Test
    public void findFilesAndDirs() throws Exception {
        File sub = tmp.newFolder("sub");
        tmp.newFolder("sub", "deep");
        tmp.newFile("a.jpg");
        tmp.newFile("b.txt");
        tmp.newFile("noext");
        new File(sub, "c.jpg").createNewFile();
        Map<String, Boolean> filter = new HashMap<>();
        // Maps an extension to whether its files are kept: jpg is kept, while txt and any
        // extension not listed are dropped.
        filter.put("jpg", true);
        filter.put("txt", false);

        assertEquals("[a.jpg]", names(FileUtil.findFiles(tmp.getRoot(), false, filter)).toString());
        assertEquals("[a.jpg, c.jpg]", names(FileUtil.findFiles(tmp.getRoot(), true, filter)).toString());
        // A null filter keeps every file, including one without an extension.
        assertEquals("[a.jpg, b.txt, noext]", names(FileUtil.findFiles(tmp.getRoot(), false, null)).toString());
        assertEquals("[sub]", names(FileUtil.findDirs(tmp.getRoot(), false)).toString());
        // The recursive search also lists sub/deep.
        assertEquals("[deep, sub]", names(FileUtil.findDirs(tmp.getRoot(), true)).toString());
        // A file given as the root gives no folders.
        assertTrue(FileUtil.findDirs(new File(sub, "c.jpg"), true).isEmpty());
    }

    @Test
    public void logsToFileAppendsTimestampedLines() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        // Logs formats times in the default zone, so the zone is fixed to UTC here and restored in
        // finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The expected text below is this instant written in UTC.
            SystemClock.setCurrentTimeMillis(1700000000000L);
            String file = new File(tmp.getRoot(), "log.txt").getPath();
            assertEquals("2023-11-14 22:13:20 cam opened\n", Logs.toFile(file, "cam", "opened"));
            // Five seconds later, the second line is appended to the same file.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            Logs.toFile(file, "cam", "closed");
            assertEquals("2023-11-14 22:13:20 cam opened\n2023-11-14 22:13:25 cam closed\n",
                    new String(Files.readAllBytes(new File(file).toPath())));
            // An empty path writes nothing and returns an empty string.
            assertEquals("", Logs.toFile("", "cam", "opened"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void fpsLogsTheAverageAfterItsWindow() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Averages over a 2 s window and logs under the tag FpsUtil-vis.
        FpsUtil fps = new FpsUtil("vis", 2);
        for (int i = 0; i < 60; i++) {
            fps.update();
        }
        // 60 updates with no time passed give no line yet.
        assertTrue(ShadowLog.getLogsForTag("FpsUtil-vis").isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        fps.update();
        // 60 frames over 2 s is 30.0 fps.
        assertEquals("30.0 fps", ShadowLog.getLogsForTag("FpsUtil-vis").get(0).msg);
    }
}
