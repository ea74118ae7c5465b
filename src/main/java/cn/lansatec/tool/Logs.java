/*
 * Gates Android error and warning logging behind a shared on/off switch and tag prefix set through
 * setLogger; the switch starts false, so E and W log nothing until enabled. toFile appends one
 * timestamped line to a file whatever the switch.
 */
package cn.lansatec.tool;

import android.util.Log;

public class Logs {
    static boolean _hasLog = false;
    static String _tagPre = "";

    public static void setLogger(String pre, boolean hasLog) {
        _hasLog = hasLog;
        _tagPre = pre;
    }

    public static void E(String tag, String msg) {
        if (_hasLog) {
            Log.e(_tagPre + tag, msg);
        }
    }

    public static void W(String tag, String msg) {
        if (_hasLog) {
            Log.w(_tagPre + tag, msg);
        }
    }

    public static String toFile(String filename, String tag, String msg) {
        if (Utils.isEmpty(filename)) {
            return "";
        }
        String s = String.format("%s %s %s\n",
                                 Utils.FormatTime(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm:ss"),
                                 tag,
                                 msg);
        // Returns the written line on success and an empty string when the append fails.
        if (FileUtil.writeFileStream(filename, s.getBytes(), true)) {
            return s;
        } else {
            return "";
        }
    }
}
