package com.weldemex.kuozhi.clean.bean.test;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;

/**
 * A result with its paper, the accuracy per question type and the questions by type.
 */
public class TestpaperResult {

    public Testpaper testpaper;
    public PaperResult testpaperResult;
    /** Whether the learner may see the questions' results. */
    public boolean resultShow;
    public LinkedTreeMap<QuestionType, Accuracy> accuracy;
    public Map<QuestionType, List<QuestionItem>> items;

    public static class Testpaper {
        public int id;
        public String name;
        /** The paper's question types, in its order. */
        public List<QuestionType> questionTypes;
    }
}
