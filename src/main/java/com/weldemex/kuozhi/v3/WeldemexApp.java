package com.weldemex.kuozhi.v3;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.utils.biz.LiveTaskTimeOnPageHelper;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The app: the school it talks to (the school host setting), the logged-in user's token and the stack
 * of open activities.
 */
public class WeldemexApp extends Application {

    public static final String SETTINGS = "settings";
    public static final String SCHOOL_HOST = "school_host";

    public static WeldemexApp app;
    /** The school's address, such as http://localhost:8090: the API is under /api/. */
    public static String domain;
    public static String token;

    private static final UnauthorizedReceiver UNAUTHORIZED_RECEIVER = new UnauthorizedReceiver();

    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        domain = getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString(SCHOOL_HOST, getString(R.string.default_school_host));
        registerActivityLifecycleCallbacks(new ActivityStack());
        registerActivityLifecycleCallbacks(new LiveTaskTimeOnPageHelper());
        if (!EventBus.getDefault().isRegistered(UNAUTHORIZED_RECEIVER)) {
            EventBus.getDefault().register(UNAUTHORIZED_RECEIVER);
        }
    }

    /** The school host setting: kept for the next start, in force at once. */
    public void setSchoolHost(String host) {
        getSharedPreferences(SETTINGS, MODE_PRIVATE).edit().putString(SCHOOL_HOST, host).apply();
        domain = host;
    }

    /** The open activities, oldest first. */
    public List<Activity> getActivities() {
        return mActivities;
    }

    private class ActivityStack implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mActivities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivities.remove(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /** A 401 from the API outside its whitelist: the login is gone, the user logs in again. */
    public static class UnauthorizedReceiver {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MessageEvent<?> event) {
            if (event.getType() == 401) {
                token = null;
                app.startActivity(new Intent(app, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }
}
