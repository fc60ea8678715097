package com.weldemex.kuozhi.clean.bean;

import java.io.Serializable;

/**
 * A course as its tasks need it.
 */
public class CourseProject implements Serializable {

    public int id;
    /** 1 where the course lets the app finish its tasks. */
    public int enableFinish;
}
