/*
 * Reuses TestpaperActivity's loading, titling and rendering, but its request fetches a finished
 * result by RESULT_ID instead of starting an attempt. It is launched without a task, course or
 * action, so the screen takes its title from the paper's name.
 */
package com.weldemex.kuozhi.v3.ui.test;

import android.content.Context;
import android.content.Intent;

import com.weldemex.kuozhi.clean.api.TestpaperApi;
import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;

import java.util.ArrayList;

import rx.Observable;

/**
 * A result's analysis: its questions by type, each with the given and the right answer.
 */
public class TestpaperParseActivity extends TestpaperActivity {

    public static final String RESULT_ID = "result_id";

    public static void launch(Context context, int resultId, ArrayList<String> titles, ArrayList<String> fragments) {
        context.startActivity(new Intent(context, TestpaperParseActivity.class)
                .putExtra(RESULT_ID, resultId)
                .putStringArrayListExtra(TITLES, titles)
                .putStringArrayListExtra(FRAGMENTS, fragments));
    }

    @Override
    protected Observable<TestpaperResult> request(TestpaperApi api) {
        // A missing RESULT_ID requests result 0.
        return api.getTestpaperResult(getIntent().getIntExtra(RESULT_ID, 0));
    }
}
