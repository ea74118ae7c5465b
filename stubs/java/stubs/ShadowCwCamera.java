/*
 * Simulates camera nodes for CwCamera under Robolectric. plug() registers a node by path with its
 * frame sizes, and open hands out fds from 3 and refuses a node that is already open. init picks
 * one of the node's sizes while it is not streaming. dqbuf fills an RGBA frame, 4 bytes a pixel,
 * that changes with the frame number and cycles through 4 buffer indices that qbuf takes back.
 * Controls keep per-node values within fixed ranges, and the resetter unplugs every node between
 * tests.
 */
package stubs;

import cn.lansatec.sdk.CwCamera;
import cn.lansatec.sdk.IV4l2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device maker's native library libCwCamera and the cameras behind it: a
 * Robolectric shadow of CwCamera that simulates V4L2 camera nodes in memory. plug() makes a node
 * present with its frame sizes; the resetter unplugs every node after each test.
 */
@Implements(value = CwCamera.class, isInAndroidSdk = false)
public class ShadowCwCamera {
    static final int BUFFER_COUNT = 4;
    static final int CHANNEL_COLORS = 4;

    /** id -> {min, max, step, default} */
    static final Map<Integer, int[]> CONTROLS = new HashMap<>();

    static {
        CONTROLS.put(IV4l2.V4L2_CID_BRIGHTNESS, new int[]{0, 255, 1, 128});
        CONTROLS.put(IV4l2.V4L2_CID_CONTRAST, new int[]{0, 255, 1, 128});
        CONTROLS.put(IV4l2.V4L2_CID_SATURATION, new int[]{0, 255, 1, 128});
        CONTROLS.put(IV4l2.V4L2_CID_WHITENESS, new int[]{0, 255, 1, 128});
        CONTROLS.put(IV4l2.V4L2_CID_EXPOSURE_AUTO,
                new int[]{IV4l2.V4L2_EXPOSURE_AUTO, IV4l2.V4L2_EXPOSURE_APERTURE_PRIORITY, 1,
                        IV4l2.V4L2_EXPOSURE_APERTURE_PRIORITY});
        CONTROLS.put(IV4l2.V4L2_CID_EXPOSURE_ABSOLUTE, new int[]{1, 5000, 1, 156});
    }

    static class Node {
        final String dev;
        final List<int[]> sizes = new ArrayList<>();
        final Map<Integer, Integer> values = new HashMap<>();
        final Set<Integer> dequeued = new HashSet<>();
        int width, height;
        boolean streaming;
        int frame;

        Node(String dev) {
            this.dev = dev;
        }
    }

    static final Map<String, Node> nodes = new HashMap<>();
    static final Map<Integer, Node> opened = new HashMap<>();
    static int nextFd = 3;

    /** Makes the node dev present with the given sizes, such as "640x480". */
    public static synchronized void plug(String dev, String... sizes) {
        Node node = new Node(dev);
        for (String size : sizes) {
            String[] wh = size.split("x");
            node.sizes.add(new int[]{Integer.parseInt(wh[0]), Integer.parseInt(wh[1])});
        }
        nodes.put(dev, node);
    }

    @Resetter
    public static synchronized void reset() {
        nodes.clear();
        opened.clear();
        nextFd = 3;
    }

    @Implementation
    protected static synchronized int open(String dev) {
        Node node = nodes.get(dev);
        if (null == node || opened.containsValue(node)) {
            return -1;
        }
        node.width = node.sizes.get(0)[0];
        node.height = node.sizes.get(0)[1];
        node.streaming = false;
        node.dequeued.clear();
        opened.put(nextFd, node);
        return nextFd++;
    }

    @Implementation
    protected static synchronized int init(int fd, int width, int height) {
        Node node = opened.get(fd);
        if (null == node || node.streaming) {
            return -1;
        }
        for (int[] size : node.sizes) {
            if (size[0] == width && size[1] == height) {
                node.width = width;
                node.height = height;
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected static synchronized int streamon(int fd) {
        return setStreaming(fd, true);
    }

    @Implementation
    protected static synchronized int streamoff(int fd) {
        return setStreaming(fd, false);
    }

    static int setStreaming(int fd, boolean on) {
        Node node = opened.get(fd);
        if (null == node || node.streaming == on) {
            return -1;
        }
        node.streaming = on;
        node.dequeued.clear();
        return 0;
    }

    /** Writes one RGBA frame whose colours move with the frame number. */
    @Implementation
    protected static synchronized HashMap<String, Object> dqbuf(int fd, byte[] output) {
        HashMap<String, Object> map = new HashMap<>();
        Node node = opened.get(fd);
        if (null == node || !node.streaming) {
            return map;
        }
        int seed = node.dev.hashCode();
        for (int y = 0; y < node.height; y++) {
            for (int x = 0; x < node.width; x++) {
                int i = (y * node.width + x) * CHANNEL_COLORS;
                output[i] = (byte) (x + node.frame);
                output[i + 1] = (byte) (y + seed);
                output[i + 2] = (byte) (node.frame * 16);
                output[i + 3] = (byte) 0xFF;
            }
        }
        int index = node.frame % BUFFER_COUNT;
        node.dequeued.add(index);
        node.frame++;
        map.put("index", index);
        map.put("datalen", node.width * node.height * CHANNEL_COLORS);
        return map;
    }

    @Implementation
    protected static synchronized int qbuf(int fd, int index) {
        Node node = opened.get(fd);
        if (null == node || !node.dequeued.remove(index)) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int release(int fd) {
        Node node = opened.remove(fd);
        if (null == node) {
            return -1;
        }
        node.streaming = false;
        return 0;
    }

    @Implementation
    protected static synchronized HashMap<String, String> getSupportedSizeList(int fd) {
        HashMap<String, String> map = new HashMap<>();
        Node node = opened.get(fd);
        if (null != node) {
            for (int[] size : node.sizes) {
                map.put(size[0] + "x" + size[1], "RGBA");
            }
        }
        return map;
    }

    @Implementation
    protected static synchronized HashMap<String, String> getCtrlParams(int fd, int id) {
        HashMap<String, String> map = new HashMap<>();
        Node node = opened.get(fd);
        int[] range = CONTROLS.get(id);
        if (null == node || null == range) {
            return map;
        }
        map.put("min", String.valueOf(range[0]));
        map.put("max", String.valueOf(range[1]));
        map.put("step", String.valueOf(range[2]));
        map.put("default", String.valueOf(range[3]));
        map.put("value", String.valueOf(node.values.getOrDefault(id, range[3])));
        return map;
    }

    @Implementation
    protected static synchronized boolean setCtrlParams(int fd, int id, int value) {
        Node node = opened.get(fd);
        int[] range = CONTROLS.get(id);
        if (null == node || null == range || value < range[0] || value > range[1]) {
            return false;
        }
        node.values.put(id, value);
        return true;
    }

    @Implementation
    protected static String getVersion() {
        return "CwCamera stand-in (stubs.ShadowCwCamera) 1.0";
    }
}
