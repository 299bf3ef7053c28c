/*
 * Static time helpers: current epoch milliseconds, and formatting with a new SimpleDateFormat per
 * call in the default time zone.
 */
package com.caldavia.framework2.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具.
 */
public class ToolDate {

    /**
     * 当前时间.
     *
     * @return 毫秒
     */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static String format(long time, String pattern) {
        // A new formatter each call, since a SimpleDateFormat must not be shared across threads.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

}
