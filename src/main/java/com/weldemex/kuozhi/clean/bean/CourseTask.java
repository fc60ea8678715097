package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

/**
 * A task of a course and the learner's result in it.
 */
public class CourseTask implements Serializable {

    public int id;
    public String title;
    public TaskResult result;
    public TaskActivity activity;

    public boolean isFinish() {
        return result != null && TaskResult.FINISH.equals(result.status);
    }

    public static class TaskResult implements Serializable {
        public static final String FINISH = "finish";
        /** "start" while learning, "finish" once the task's rule is met. */
        public String status;
    }

    public static class TaskActivity implements Serializable {
        public TestpaperInfo testpaperInfo;
    }

    public static class TestpaperInfo implements Serializable {
        /** Minutes after a paper is checked before it may be done again; 0: no wait. */
        long redoInterval;
        /** Attempts allowed; 1: one only. */
        int doTimes;

        public long getRedoInterval() {
            return redoInterval;
        }

        public int getDoTimes() {
            return doTimes;
        }
    }
}
