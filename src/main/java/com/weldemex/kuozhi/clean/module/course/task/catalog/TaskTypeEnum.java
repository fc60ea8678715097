package com.weldemex.kuozhi.clean.module.course.task.catalog;

/**
 * The kinds of a course's tasks.
 */
public enum TaskTypeEnum {
    TEXT,
    VIDEO,
    AUDIO,
    LIVE,
    DOC,
    PPT,
    TESTPAPER,
    HOMEWORK,
    EXERCISE
}
