/*
 * Watches every activity in the app and, once create has stored a builder for a course task,
 * attaches task-finish tracking to pages whose class name contains one of the listed keys. For key
 * pages, a helper is built and invoked at once in onActivityCreated. For pages matching the
 * separate name, the helper is kept in a field and driven by the resume, stop and destroy
 * callbacks. Nothing is tracked until create has been called.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;

/**
 * 按类名识别第三方直播页面，并为其挂接任务完成统计
 */
public class LiveTaskTimeOnPageHelper implements Application.ActivityLifecycleCallbacks {
    private static final String GENSEE_NAME = "gensee";
    /**
     * These are matched as substrings of the fully qualified class name, package included, so a
     * name like "com.x.talkfun.LiveActivity" counts as a live page.
     */
    private static final String[] LIVE_KEY_NAME = new String[]{"baijia", "eslive", "talkfun"};
    @SuppressLint("StaticFieldLeak")
    private static TaskFinishHelper.Builder mBuilder;
    /**
     * Holds only the most recently created matching page's helper; a second such page overwrites
     * it.
     */
    private TaskFinishHelper mGenseeTaskFinishHelper;

    public static void create(CourseProject project, CourseTask task) {
        mBuilder = new TaskFinishHelper.Builder()
                .setCourseId(project.id)
                .setCourseTask(task)
                .setEnableFinish(project.enableFinish)
                .setActionListener(new TaskFinishActionHelper());
    }

    private boolean isLivePage(String pageName) {
        for (String item : LIVE_KEY_NAME) {
            if (pageName.contains(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean isGenseeLive(String pageName) {
        return pageName.contains(GENSEE_NAME);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            // The cast requires an AppCompatActivity; a ClassCastException or any failure in build
            // is caught below and only printed, so activity creation carries on.
            if (mBuilder != null && isLivePage(activity.getClass().getName())) {
                mBuilder.build(activity).onInvoke((AppCompatActivity) activity);
            }
            if (mBuilder != null && isGenseeLive(activity.getClass().getName())) {
                mGenseeTaskFinishHelper = mBuilder.build(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mBuilder != null && isGenseeLive(activity.getClass().getName())) {
            mGenseeTaskFinishHelper.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mBuilder != null && isGenseeLive(activity.getClass().getName())) {
            mGenseeTaskFinishHelper.onStop();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mBuilder != null && isGenseeLive(activity.getClass().getName())) {
            mGenseeTaskFinishHelper.onDestroy();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
