/*
 * Small static helpers for string emptiness, formatting epoch seconds and reading an int from an
 * untyped value.
 */
package cn.lansatec.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * true for null or "".
     */
    public static boolean isEmpty(String s) {
        // A string of spaces is not empty.
        return null == s || "".equals(s);
    }

    /**
     * Formats a time given in seconds since the epoch, e.g. with "yyyy-MM-dd HH:mm:ss".
     */
    public static String FormatTime(long sec, String pattern) {
        // Seconds are scaled to milliseconds; the default time zone and locale apply.
        return new SimpleDateFormat(pattern).format(new Date(sec * 1000));
    }

    /**
     * A number gives its int value, a numeric string its parsed value, anything else def.
     */
    public static int getIntVal(Object obj, int def) {
        if (obj instanceof Number) {
            // Truncates, so 3.9 gives 3.
            return ((Number) obj).intValue();
        }
        if (obj instanceof String) {
            try {
                // Trims first, so " 42 " gives 42, while "4.2" gives def.
                return Integer.parseInt(((String) obj).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
