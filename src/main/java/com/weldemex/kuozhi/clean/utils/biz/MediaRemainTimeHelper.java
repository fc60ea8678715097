/*
 * Counts down a remaining number of seconds for a task page and calls the listener's stopAction
 * once the count has run out. onInvoke registers it as a lifecycle observer. It starts a fresh
 * one-second timer on every ON_RESUME, continuing from the remaining value left before. It pauses
 * on ON_STOP, except for audio tasks, which keep counting, and cancels the timer on ON_DESTROY.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.module.course.task.catalog.TaskTypeEnum;

import java.util.Timer;
import java.util.TimerTask;

public class MediaRemainTimeHelper implements LifecycleObserver {
    private int mRemainTime;
    private Timer mTimer;
    private RemainTimeListener mRemainTimeListener;
    private boolean isStop = false;
    private TaskTypeEnum mType;
    private static final int INTERVAL = 1000;

    public static final class Builder {
        private int remainTime;
        private TaskTypeEnum type;
        private RemainTimeListener remainTimeListener;

        public Builder setRemainTime(int remainTime) {
            this.remainTime = remainTime;
            return this;
        }

        public Builder setType(TaskTypeEnum type) {
            this.type = type;
            return this;
        }

        public Builder setRemainTimeListener(RemainTimeListener remainTimeListener) {
            this.remainTimeListener = remainTimeListener;
            return this;
        }

        public MediaRemainTimeHelper build() {
            return new MediaRemainTimeHelper(this);
        }
    }

    /**
     * Private so instances come only from the Builder; a missing listener is caught on the first
     * resume rather than here.
     */
    private MediaRemainTimeHelper(Builder builder) {
        this.mType = builder.type;
        this.mRemainTime = builder.remainTime;
        this.mRemainTimeListener = builder.remainTimeListener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        start();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Audio tasks are not paused here, so their countdown keeps running until ON_DESTROY.
        if (TaskTypeEnum.AUDIO != mType) {
            stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (TaskTypeEnum.AUDIO == mType) {
            stop();
        }
        destroy();
    }

    public void onInvoke(AppCompatActivity activity) {
        activity.getLifecycle().addObserver(this);
    }

    public void onInvoke(Fragment fragment) {
        fragment.getLifecycle().addObserver(this);
    }

    private void start() {
        isStop = false;
        if (mRemainTimeListener == null) {
            // Thrown during the page's resume, so a page built without a listener fails as soon as
            // it is shown.
            throw new RuntimeException("RemainTimeListener must be implement!");
        }
        // drop the task scheduled on an earlier resume so only one countdown runs
        destroy();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With remainTime 3, ticks at 0, 1 and 2 seconds bring it to 0, and the tick at 3
                // seconds calls stopAction. Setting the flag first keeps later ticks from calling
                // it again. The listener runs on the timer's thread, not the main thread.
                if (!isStop) {
                    if (mRemainTime <= 0) {
                        isStop = true;
                        mRemainTimeListener.stopAction();
                    } else {
                        mRemainTime--;
                    }
                }
            }
        }, 0, INTERVAL);
    }

    private void stop() {
        isStop = true;
    }

    private void destroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface RemainTimeListener {
        void stopAction();
    }

}
