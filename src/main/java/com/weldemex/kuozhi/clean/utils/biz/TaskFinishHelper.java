package com.weldemex.kuozhi.clean.utils.biz;

import android.content.Context;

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
 */
public class TaskFinishHelper {

    private final Context mContext;
    private final int mCourseId;
    private final CourseTask mCourseTask;
    private final Double mScore;
    private final int mEnableFinish;
    private final TaskFinishActionHelper mActionListener;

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

    /** Asks the school to finish the task (with the score, where one is set); nothing where the course does not let the app finish tasks. */
    public void finish() {
        if (mEnableFinish != 1) {
            return;
        }
        Map<String, String> fields = new HashMap<>();
        if (mScore != null) {
            fields.put("score", mScore + "");
        }
        HttpUtils.getInstance()
                .addTokenHeader(WeldemexApp.token)
                .createApi(CourseApi.class)
                .setCourseTaskFinish(mCourseId, mCourseTask.id, fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<TaskEvent>() {
                    @Override
                    public void onNext(TaskEvent event) {
                        onTaskEvent(event);
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        ToastUtils.show(mContext, error.message);
                    }
                });
    }

    private void onTaskEvent(TaskEvent event) {
        if (CourseTask.TaskResult.FINISH.equals(event.result.status)) {
            mActionListener.onShowFinishDialog(event);
        } else {
            mActionListener.onDoing(event);
        }
    }
}
