/*
 * Exposes a native camera interface through JNI as static methods with no Java bodies. open
 * returns an int descriptor that the other calls except getVersion take as fd; frame bytes come
 * back through dqbuf's output array plus a map, and controls are read or set by numeric id.
 */
package cn.lansatec.sdk;

import java.util.HashMap;

public class CwCamera {
    public static native int open(String dev);
    public static native int init(int fd, int width, int height);
    public static native int streamon(int fd);
    public static native int streamoff(int fd);
    public static native HashMap<String, Object> dqbuf(int fd, byte[] output);
    public static native int qbuf(int fd, int index);
    public static native int release(int fd);
    public static native HashMap<String, String> getSupportedSizeList(int fd);

    public static native HashMap<String, String> getCtrlParams(int fd, int id);
    public static native boolean setCtrlParams(int fd, int id, int value);

    public static native String getVersion();

}
