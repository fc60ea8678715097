package com.weldemex.kuozhi.clean.bean.test;

import java.util.List;

/**
 * A question of a paper; a material question has its sub-questions in subs.
 */
public class QuestionItem {

    public QuestionType type;
    public String stem;
    /** The right answer; only where the result may show it. */
    public List<String> answer;
    /** The learner's answer. */
    public List<String> given;
    public List<QuestionItem> subs;
}
