/*
 * Holds V4L2 control ids and exposure-mode values as int constants of the kind CwCamera's
 * getCtrlParams and setCtrlParams take. Each id is a control-class base ORed with 0x900, plus an
 * offset.
 */
package cn.lansatec.sdk;

public interface IV4l2 {

    public static final int V4L2_CTRL_CLASS_USER = 0x980000;
    /**
     * 0x980000 | 0x900 gives 0x980900, so brightness is 0x980900 and whiteness, at offset 16, is
     * 0x980910.
     */
    public static final int V4L2_CID_BASE = (V4L2_CTRL_CLASS_USER | 0x900);

    public static final int V4L2_CTRL_CLASS_CAMERA = 0x9A0000;
    /**
     * Gives 0x9A0900, making the auto-exposure id 0x9A0901 and the absolute-exposure id 0x9A0902.
     */
    public static final int V4L2_CID_CAMERA_CLASS_BASE = (V4L2_CTRL_CLASS_CAMERA | 0x900);

    public static final int V4L2_CID_BRIGHTNESS = (V4L2_CID_BASE + 0);
    public static final int V4L2_CID_CONTRAST = (V4L2_CID_BASE + 1);
    public static final int V4L2_CID_SATURATION = (V4L2_CID_BASE + 2);
    public static final int V4L2_CID_WHITENESS = (V4L2_CID_BASE + 16);

    public static final int V4L2_CID_EXPOSURE_AUTO = (V4L2_CID_CAMERA_CLASS_BASE + 1);
    public static final int V4L2_CID_EXPOSURE_ABSOLUTE = (V4L2_CID_CAMERA_CLASS_BASE + 2);


    /**
     * These are values for the auto-exposure control, not control ids.
     */
    public static final int V4L2_EXPOSURE_AUTO = 0;
    public static final int V4L2_EXPOSURE_MANUAL = 1;
    public static final int V4L2_EXPOSURE_SHUTTER_PRIORITY = 2;
    public static final int V4L2_EXPOSURE_APERTURE_PRIORITY = 3;
}
