package com.weldemex.kuozhi.clean.utils.biz;

import com.weldemex.kuozhi.clean.bean.test.QuestionType;
import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;

import java.util.ArrayList;

/**
 * What the test screens get with their Intent: one section per question type of a paper, in its order.
 */
public class TestpaperFragmentHelper {

    public static ArrayList<String> getTestpaperTypeTitles(TestpaperResult.Testpaper testpaper) {
        ArrayList<String> titles = new ArrayList<>();
        for (QuestionType type : testpaper.questionTypes) {
            titles.add(type.title());
        }
        return titles;
    }

    /** The question type that each section shows, by name. */
    public static ArrayList<String> getTestpaperFragments(TestpaperResult.Testpaper testpaper) {
        ArrayList<String> fragments = new ArrayList<>();
        for (QuestionType type : testpaper.questionTypes) {
            fragments.add(type.name());
        }
        return fragments;
    }
}
