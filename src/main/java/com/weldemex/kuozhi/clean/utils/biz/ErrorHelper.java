package com.weldemex.kuozhi.clean.utils.biz;

import android.util.SparseArray;

/**
 * Messages for the error codes that the app and the school's API use, where no message comes with them.
 */
public class ErrorHelper {

    private static final String UNKNOWN = "Something went wrong, please try again";
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(5, "Your login has expired, please log in again");
        MESSAGES.put(8, "The network is unavailable, please check your connection");
        MESSAGES.put(100, "The server answered with data that could not be read");
    }

    public static String getMessage(int code) {
        return MESSAGES.get(code, UNKNOWN);
    }

    public static String getMessage() {
        return UNKNOWN;
    }
}
