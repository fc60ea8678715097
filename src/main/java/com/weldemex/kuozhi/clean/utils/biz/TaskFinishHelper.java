/*
 * Built by its Builder, then either attached to an activity's lifecycle through onInvoke or driven
 * by hand. mResumeTime marks when the page last came to the front; a stop or destroy turns the
 * whole seconds since then into one doing report and resets the mark. finish is separate and posts
 * the score. Both requests answer on the main thread through the listener, and an API error is
 * shown as a toast by Processor.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.weldemex.kuozhi.clean.api.CourseApi;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import utils.ToastUtils;

/**
 * Finishes a course task at the school, which checks the task's rule, and tells the listener the outcome.
 * On a page (onInvoke, or the forwarded onResume/onStop/onDestroy) it also reports the time spent on it,
 * and tells the listener when that finishes the task.
 */
public class TaskFinishHelper implements LifecycleObserver {

    private final Context mContext;
    private final int mCourseId;
    /**
     * The same object the caller passed: each doing answer overwrites its result, so the caller
     * sees the new status too.
     */
    private final CourseTask mCourseTask;
    /**
     * Boxed so that a score never set stays null and finish then sends no score field.
     */
    private final Double mScore;
    /**
     * Only 1 lets finish reach the school; the Builder's default of 0 makes finish do nothing.
     */
    private final int mEnableFinish;
    /**
     * Called from the response callbacks; it stays null unless setActionListener is called, so
     * callers pass one, whose methods do nothing unless overridden.
     */
    private final TaskFinishActionHelper mActionListener;
    /** When the page came to the front; -1 while it is not there. */
    private long mResumeTime = -1;

    public static class Builder {
        private int courseId;
        private CourseTask courseTask;
        private Double score;
        private int enableFinish;
        private TaskFinishActionHelper actionListener;

        public Builder setCourseId(int courseId) {
            this.courseId = courseId;
            return this;
        }

        public Builder setCourseTask(CourseTask courseTask) {
            this.courseTask = courseTask;
            return this;
        }

        /**
         * Boxed into Double here, so a score of 0 is still sent; only never calling this leaves
         * the score out.
         */
        public Builder setScore(double score) {
            this.score = score;
            return this;
        }

        public Builder setEnableFinish(int enableFinish) {
            this.enableFinish = enableFinish;
            return this;
        }

        public Builder setActionListener(TaskFinishActionHelper actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public TaskFinishHelper build(Context context) {
            return new TaskFinishHelper(this, context);
        }
    }

    private TaskFinishHelper(Builder builder, Context context) {
        mContext = context;
        mCourseId = builder.courseId;
        mCourseTask = builder.courseTask;
        mScore = builder.score;
        mEnableFinish = builder.enableFinish;
        mActionListener = builder.actionListener;
    }

    /**
     * Once added, the lifecycle calls onResume, onStop and onDestroy with the page; an activity
     * already resumed gets onResume replayed as the observer catches up.
     */
    public void onInvoke(AppCompatActivity activity) {
        activity.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so wall-clock changes
        // cannot make the span negative.
        mResumeTime = SystemClock.elapsedRealtime();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // -1 means no open span: a stop without a resume, or a destroy after a stop, reports
        // nothing.
        if (mResumeTime >= 0) {
            // Integer division drops the remainder: 90500 ms gives 90 seconds, and a visit under
            // one second reports 0.
            doing((SystemClock.elapsedRealtime() - mResumeTime) / 1000);
            mResumeTime = -1;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Covers callers that destroy without a stop; after a normal stop the mark is already -1
        // and nothing more is sent.
        onStop();
    }

    private void doing(long seconds) {
        Map<String, String> fields = new HashMap<>();
        fields.put("watchTime", seconds + "");
        HttpUtils.getInstance()
                .addTokenHeader(WeldemexApp.token)
                .createApi(CourseApi.class)
                .setCourseTaskDoing(mCourseId, mCourseTask.id, fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Processor() {
                    @Override
                    public void onNext(TaskEvent event) {
                        // The finish dialog is asked for only when this report moves the task from
                        // not finished to finished, so an already finished task does not trigger
                        // it again.
                        boolean wasFinished = mCourseTask.isFinish();
                        mCourseTask.result = event.result;
                        if (!wasFinished && mCourseTask.isFinish()) {
                            mActionListener.onShowFinishDialog(event);
                        }
                    }
                });
    }

    /** Asks the school to finish the task (with the score, where one is set); nothing where the course does not let the app finish tasks. */
    public void finish() {
        if (mEnableFinish != 1) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        if (mScore != null) {
            // Double's toString is used, so a score of 85 is sent as 85.0.
            fields.put("score", mScore + "");
        }
        HttpUtils.getInstance()
                .addTokenHeader(WeldemexApp.token)
                .createApi(CourseApi.class)
                .setCourseTaskFinish(mCourseId, mCourseTask.id, fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Processor() {
                    @Override
                    public void onNext(TaskEvent event) {
                        // Unlike doing, finish reports every outcome: finished goes to
                        // onShowFinishDialog, any other status, such as start, to onDoing.
                        if (CourseTask.TaskResult.FINISH.equals(event.result.status)) {
                            mActionListener.onShowFinishDialog(event);
                        } else {
                            mActionListener.onDoing(event);
                        }
                    }
                });
    }

    /**
     * Shared by both requests: an API error shows the school's message as a short toast, and each
     * request adds its own onNext.
     */
    private class Processor extends SubscriberProcessor<TaskEvent> {
        @Override
        public void onError(ErrorResult.Error error) {
            ToastUtils.show(mContext, error.message);
        }
    }
}
