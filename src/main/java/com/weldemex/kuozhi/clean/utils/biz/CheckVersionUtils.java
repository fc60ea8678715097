package com.weldemex.kuozhi.clean.utils.biz;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.SchoolApi;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;
import utils.ToastUtils;

/**
 * Checks that the school's server is new enough for a screen, by the version its /systeminfo gives.
 */
public class CheckVersionUtils {

    private static final String TESTPAPER_MIN_VERSION = "8.0.0";

    /** True where the server is too old for the test-paper screens: the user is told and the screen closed. */
    public static boolean checkTestpaper(Activity activity) {
        if (!isServerOlderThan(TESTPAPER_MIN_VERSION)) {
            return false;
        }
        ToastUtils.show(activity, activity.getString(R.string.testpaper_server_too_old));
        activity.finish();
        return true;
    }

    /** False where the version can't be had or read: the screen then tries its own load. */
    private static boolean isServerOlderThan(String minVersion) {
        try {
            JsonObject info = HttpUtils.getInstance().createApi(SchoolApi.class)
                    .getSystemInfo(WeldemexApp.domain + "/systeminfo")
                    .subscribeOn(Schedulers.io())
                    .timeout(5, TimeUnit.SECONDS)
                    .toBlocking().first();
            String[] version = info.get("version").getAsString().split("\\.");
            String[] min = minVersion.split("\\.");
            for (int i = 0; i < min.length; i++) {
                int part = i < version.length ? Integer.parseInt(version[i]) : 0;
                if (part != Integer.parseInt(min[i])) {
                    return part < Integer.parseInt(min[i]);
                }
            }
        } catch (RuntimeException e) {
            // no answer or no version: not known to be too old
        }
        return false;
    }
}
