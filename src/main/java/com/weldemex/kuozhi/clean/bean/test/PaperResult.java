package com.weldemex.kuozhi.clean.bean.test;

/**
 * One attempt at a paper.
 */
public class PaperResult {

    public int id;
    public double score;
    /** "doing", "reviewing" or "finished". */
    public String status;
    public String teacherSay;
    /** When it was checked, in seconds. */
    public long checkedTime;
}
