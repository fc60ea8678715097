package com.weldemex.kuozhi.clean.utils.biz;

import java.util.Locale;

public class TimeUtils {

    /** A time left as hours:minutes:seconds, such as 01:05:09; nothing left gives 00:00:00. */
    public static String getLeftTime(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
