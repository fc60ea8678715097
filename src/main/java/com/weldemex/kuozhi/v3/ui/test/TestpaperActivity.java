/*
 * Loads a paper and lays it out as plain TextViews in one vertical list. For each entry in
 * FRAGMENTS it adds a bold heading from TITLES at the same index. Under it come the result's
 * questions for the QuestionType of that name, numbered from 1, with sub-questions nested one
 * indent deeper. The network call sits in the overridable request method, so a subclass can load
 * other data with the same rendering. ESContentLoadingLayout covers the list during each load, and
 * on failure its reload repeats the whole request.
 */
package com.weldemex.kuozhi.v3.ui.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.TestpaperApi;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.test.QuestionItem;
import com.weldemex.kuozhi.clean.bean.test.QuestionType;
import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.clean.widget.ESContentLoadingLayout;
import com.weldemex.kuozhi.v3.WeldemexApp;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A paper to do: starts the attempt that the launch names (such as "redo") and shows one section per
 * question type, under the given titles, with that type's questions.
 */
public class TestpaperActivity extends ToolbarBaseActivity<BasePresenter> {

    public static final String COURSE = "course";
    public static final String TASK = "task";
    public static final String TEST_ID = "test_id";
    public static final String ACTION = "action";
    public static final String TITLES = "titles";
    /**
     * FRAGMENTS holds QuestionType names and TITLES their headings, both in the same order, as
     * TestpaperFragmentHelper builds them from a paper.
     */
    public static final String FRAGMENTS = "fragments";

    private LinearLayout mSections;
    private ESContentLoadingLayout mLoading;

    public static void launch(Context context, CourseProject courseProject, CourseTask task, int testId, String action,
                              ArrayList<String> titles, ArrayList<String> fragments) {
        context.startActivity(new Intent(context, TestpaperActivity.class)
                .putExtra(COURSE, courseProject)
                .putExtra(TASK, task)
                .putExtra(TEST_ID, testId)
                .putExtra(ACTION, action)
                .putStringArrayListExtra(TITLES, titles)
                .putStringArrayListExtra(FRAGMENTS, fragments));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testpaper);
        mSections = findViewById(R.id.ll_testpaper_sections);
        mLoading = findViewById(R.id.loading);
        mLoading.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        load();
    }

    /**
     * Starts the attempt from the launch's TEST_ID and ACTION; a missing TEST_ID sends 0.
     */
    protected Observable<TestpaperResult> request(TestpaperApi api) {
        return api.startTestpaper(getIntent().getIntExtra(TEST_ID, 0), getIntent().getStringExtra(ACTION));
    }

    private void load() {
        mLoading.showLoading();
        // The token is read at each load, so a reload after logging in again uses the new token.
        request(HttpUtils.getInstance().addTokenHeader(WeldemexApp.token).createApi(TestpaperApi.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<TestpaperResult>() {
                    @Override
                    public void onNext(TestpaperResult result) {
                        mLoading.hideLoading();
                        render(result);
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        mLoading.showError();
                    }

                    @Override
                    public void onError(String message) {
                        mLoading.showError();
                    }
                });
    }

    private void render(TestpaperResult result) {
        CourseTask task = (CourseTask) getIntent().getSerializableExtra(TASK);
        // Uses the task's title when the launch gave a task; TestpaperParseActivity passes none,
        // so its screen takes the paper's name.
        setTitle(task == null ? result.testpaper.name : task.title);
        List<String> titles = getIntent().getStringArrayListExtra(TITLES);
        List<String> fragments = getIntent().getStringArrayListExtra(FRAGMENTS);
        // Cleared first, so a second successful load replaces the list instead of appending a
        // second copy.
        mSections.removeAllViews();
        // Loops over FRAGMENTS, so TITLES needs at least as many entries. A type with no items in
        // the result gets just its heading.
        for (int i = 0; i < fragments.size(); i++) {
            TextView title = addText(titles.get(i), 0);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            List<QuestionItem> items = result.items.get(QuestionType.valueOf(fragments.get(i)));
            for (int n = 0; items != null && n < items.size(); n++) {
                // Numbers restart in each section: "1. ", "2. " and so on.
                addQuestion(n + 1 + ". ", items.get(n), 0);
            }
        }
    }

    private void addQuestion(String number, QuestionItem item, int indent) {
        String text = number + item.stem;
        // Only a question with no subs and with a right answer gets the given-answer and
        // right-answer lines. A question with subs shows just its stem, and each sub is judged the
        // same way.
        if (item.answer != null && item.subs == null) {
            text += "\n" + getString(R.string.testpaper_given_answer, answer(item.given))
                    + "\n" + getString(R.string.testpaper_right_answer, answer(item.answer));
        }
        addText(text, indent);
        for (int n = 0; item.subs != null && n < item.subs.size(); n++) {
            // Subs are numbered "(1) ", "(2) " and indented one level more; the recursion handles
            // any depth.
            addQuestion("(" + (n + 1) + ") ", item.subs.get(n), indent + 1);
        }
    }

    private static String answer(List<String> answer) {
        // A missing or empty answer shows as "-"; for example ["A", "C"] becomes "A, C".
        return answer == null || answer.isEmpty() ? "-" : TextUtils.join(", ", answer);
    }

    private TextView addText(String text, int indent) {
        TextView view = new TextView(this);
        view.setText(text);
        // Left padding grows with depth. With a 16px indent dimension, depth 0 gets 16px and a sub
        // at depth 1 gets 32px. The same amount spaces each entry below.
        view.setPadding(getResources().getDimensionPixelSize(R.dimen.testpaper_indent) * (indent + 1), 0, 0,
                getResources().getDimensionPixelSize(R.dimen.testpaper_indent));
        mSections.addView(view);
        return view;
    }
}
