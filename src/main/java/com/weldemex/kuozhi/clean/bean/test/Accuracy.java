package com.weldemex.kuozhi.clean.bean.test;

/**
 * How one question type of a result went: questions right of all, score of the total.
 */
public class Accuracy {

    public int right;
    public int all;
    public double score;
    public double totalScore;
}
