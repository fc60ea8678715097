/*
 * Counts the seconds a page spends on an audio task and reports them to the server for the given
 * course and task. onInvoke registers the helper as a lifecycle observer and starts a one-second
 * timer. Every 120 counted seconds, and on stop, finish or page destruction, watch sends the count
 * as "watchTime" and the count restarts from zero. The stop flag pauses counting without
 * cancelling the timer, and resume or ON_RESUME clears it. The timer thread and the page thread
 * share the counter under the object's lock.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.api.CourseApi;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @apiNote 音频任务监听助手
 */
public class MediaAudioTaskWatchHelper implements LifecycleObserver {
    /**
     * This is the number of ticks per report: with a one-second interval, a report of "120" goes
     * out about every two minutes of counting.
     */
    private static final int WATCH_TIME_SUM = 120;
    private static final int INTERVAL = 1000;
    private Map<String, String> mFieldMaps = new HashMap<>();
    private CourseTask mCourseTask;
    private Timer mTimer;
    private int mCourseId;
    private int mWatchTime = 0;
    /**
     * Volatile because the page thread writes it and the timer thread reads it.
     */
    private volatile boolean isTimerStop;

    public static class Builder {
        private int courseId;
        private CourseTask courseTask;

        public Builder setCourseId(int courseId) {
            this.courseId = courseId;
            return this;
        }

        public Builder setCourseTask(CourseTask task) {
            this.courseTask = task;
            return this;
        }

        public MediaAudioTaskWatchHelper build() {
            return new MediaAudioTaskWatchHelper(this);
        }
    }

    public MediaAudioTaskWatchHelper(Builder builder) {
        this.mCourseId = builder.courseId;
        this.mCourseTask = builder.courseTask;
    }

    /**
     * 需要放在页面初始化的部分
     */
    public void onInvoke(AppCompatActivity activity) {
        activity.getLifecycle().addObserver(this);
        // Counting begins at once, since the stop flag starts false.
        start();
    }

    /**
     * 需要放在页面初始化的部分
     */
    public void onInvoke(Fragment fragment) {
        fragment.getLifecycle().addObserver(this);
        start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        isTimerStop = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void onDestroy() {
        // Reports the partial count before the timer is cancelled, so seconds since the last full
        // report are still sent.
        stop();
        destroyTimer();
    }

    public void start() {
        mWatchTime = 0;
        startTimer();
    }

    public synchronized void stop() {
        isTimerStop = true;
        // Sends whatever has accumulated, for example 75 after 75 ticks, then resets it. Holding
        // the lock keeps the timer from incrementing between the send and the reset.
        watch();
        mWatchTime = 0;
    }

    public void resume() {
        isTimerStop = false;
    }

    public synchronized void finish() {
        // Same steps as stop: the flag is set, the partial count is reported and the counter is
        // reset.
        isTimerStop = true;
        watch();
        mWatchTime = 0;
    }

    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The first run fires with no delay, so the count reaches 120 on the tick about 119
        // seconds after start.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer thread counts under the same lock as stop and finish on the page's
                // thread, so each second is reported once.
                synchronized (MediaAudioTaskWatchHelper.this) {
                    if (!isTimerStop) {
                        mWatchTime++;
                        if (mWatchTime == WATCH_TIME_SUM) {
                            watch();
                            mWatchTime = 0;
                        }
                    }
                }
            }
        }, 0, INTERVAL);
    }

    protected void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void watch() {
        // Each request gets a map of its own, as the request reads it later on another thread.
        mFieldMaps = new HashMap<>();
        mFieldMaps.put("watchTime", mWatchTime + "");
        HttpUtils.getInstance()
                .addTokenHeader(WeldemexApp.app.token)
                .createApi(CourseApi.class)
                .setCourseTaskDoing(mCourseId, mCourseTask.id, mFieldMaps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<TaskEvent>() {
                    @Override
                    public void onNext(TaskEvent taskEvent) {
                        // Runs on the main thread and copies the server's result into the shared
                        // task object.
                        mCourseTask.result = taskEvent.result;
                    }
                });
    }
}
