package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

/**
 * The school's answer to a task event (doing, finish): the task's result after it.
 */
public class TaskEvent implements Serializable {

    public CourseTask.TaskResult result;
}
