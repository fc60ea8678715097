package com.weldemex.kuozhi.clean.utils.biz;

import android.net.Uri;

import com.weldemex.kuozhi.clean.bean.test.QuestionType;
import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;
import com.weldemex.kuozhi.v3.WeldemexApp;

import java.io.File;
import java.util.ArrayList;

/**
 * What the test screens get with their Intent: one section per question type of a paper, in its order;
 * and where the face pictures are kept.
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

    /** The app's file for a face picture, per school (host and port of the domain). */
    public static String getFaceImagePath(String domain, String filename) {
        File folder = new File(WeldemexApp.app.getFilesDir(), "face/" + Uri.parse(domain).getAuthority());
        return new File(folder, filename + ".jpg").getPath();
    }
}
