/*
 * Drives TestpaperResultActivity in Robolectric against the test school server. Tests edit the
 * server's JSON data in place before reopening the screen. open() starts the screen the way
 * launch() does and waits until loading ends, the error view shows, or the screen finishes. rows()
 * and text() read what it shows, clickAndGetStarted() returns the intent a click starts, and
 * sections() opens that screen and collects its section texts. The tests cover a checked and a
 * reviewing result, redo by attempts and interval, the task finish dialog, reloading after a
 * failed load, and closing on a server version that is too old.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.testpaper;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.weldemex.kuozhi.AppTest;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.v3.ui.LoginActivity;
import com.weldemex.kuozhi.v3.ui.test.TestpaperActivity;
import com.weldemex.kuozhi.v3.ui.test.TestpaperParseActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TestpaperResultActivityTest extends AppTest {

    /**
     * Section titles in the order the paper's question types appear; the analysis and the redo
     * intents both carry this list.
     */
    private static final List<String> TITLES = Arrays.asList("Single choice", "Multiple choice", "Essay", "Material");

    private LoginActivity mFrom;

    /**
     * The live element of one of the server's data arrays, so a change to it is what the server
     * answers next.
     */
    private JsonObject data(String key, int index) {
        return school.data.getAsJsonArray(key).get(index).getAsJsonObject();
    }

    /**
     * Gson's fromJson on a string reads leniently, which accepts the single-quoted, unquoted-key
     * JSON these helpers write.
     */
    private static <T> T parse(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * The tests show that doTimes 1 allows no redo, doTimes 0 allows it, and redoInterval counts
     * minutes.
     */
    private static CourseTask task(int doTimes, int redoInterval) {
        return parse("{id:1,title:'Unit 1 task',result:{status:'start'},activity:{testpaperInfo:{doTimes:"
                + doTimes + ",redoInterval:" + redoInterval + "}}}", CourseTask.class);
    }

    /** The result screen as launch(...) starts it, once its load has ended. */
    private TestpaperResultActivity open(CourseProject course, CourseTask task, int resultId) {
        // A started LoginActivity is needed only as the caller for launch(); the intent it records
        // is what builds the result screen.
        mFrom = Robolectric.setupActivity(LoginActivity.class);
        TestpaperResultActivity.launch(mFrom, course, task, resultId);
        TestpaperResultActivity activity = Robolectric.buildActivity(TestpaperResultActivity.class,
                shadowOf(mFrom).getNextStartedActivity()).setup().get();
        // The error view is the second child of esLoading, so its showing ends the wait as well as
        // a hidden loading view.
        waitUntil(() -> activity.isFinishing() || activity.esLoading.getVisibility() != View.VISIBLE
                || ((ViewGroup) activity.esLoading).getChildAt(1).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Each question-type row as "type right/all score/total". */
    private static List<String> rows(TestpaperResultActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.llTestpaperQuestionList.getChildCount(); i++) {
            View row = activity.llTestpaperQuestionList.getChildAt(i);
            // For example, a row reads "Essay 0/1 25/30": the question type, the right/all count
            // and the score/total.
            rows.add(text(row, R.id.tv_question_type) + " " + text(row, R.id.tv_question_answer) + " "
                    + text(row, R.id.tv_question_score));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent clickAndGetStarted(TestpaperResultActivity activity, int id) {
        // Runs pending main-looper work first, so the click acts on the screen's current state.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private <T extends TestpaperActivity> String sections(Class<T> screen, Intent intent) {
        // Builds the started screen from that intent and waits, since its sections fill in only
        // after its own load answers.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ViewGroup sections = activity.findViewById(R.id.ll_testpaper_sections);
        waitUntil(() -> sections.getChildCount() > 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < sections.getChildCount(); i++) {
            // Every child of ll_testpaper_sections is read as a TextView, one line each.
            text.append(((TextView) sections.getChildAt(i)).getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void finishedResultShowsScoreCommentRowsAndItsAnalysis() {
        // With no course and no task, result 11 is a checked result, and the screen offers no
        // redo.
        TestpaperResultActivity activity = open(null, null, 11);
        assertEquals("Unit 1 test", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Checked", activity.tvTestpaperResultState.getText().toString());
        assertEquals("考试成绩： 85 分", activity.tvTestpaperFullScore.getText().toString());
        assertEquals("Good work", activity.tvTeacherComment.getText().toString());
        // Single choice got 1 of 2 right for 10 of 20 points; the four rows follow the order of
        // TITLES.
        assertEquals(Arrays.asList("Single choice 1/2 10/20", "Multiple choice 1/1 20/20", "Essay 0/1 25/30",
                "Material 2/2 30/30"), rows(activity));
        // without a task there is no redo
        assertEquals(View.GONE, activity.btnRedo.getVisibility());
        assertEquals(View.GONE, activity.llBottomCornerLayout.getVisibility());

        Intent analysis = clickAndGetStarted(activity, R.id.btn_show_testpaper_analysis);
        assertEquals(TestpaperParseActivity.class.getName(), analysis.getComponent().getClassName());
        assertEquals(11, analysis.getIntExtra(TestpaperParseActivity.RESULT_ID, 0));
        assertEquals(TITLES, analysis.getStringArrayListExtra(TestpaperActivity.TITLES));
        // The analysis lists each question with the given and the right answer, and material
        // questions by their sub-questions.
        String shown = sections(TestpaperParseActivity.class, analysis);
        assertTrue(shown, shown.startsWith("Single choice\n1. 2 + 2 = ?\nYour answer: 4\nRight answer: 4\n"
                + "2. 3 x 3 = ?\nYour answer: 6\nRight answer: 9\nMultiple choice\n"));
        assertTrue(shown, shown.contains("Material\n1. Tom has 3 apples and gets 2 more.\n(1) How many has he now?"));
    }

    @Test
    public void reviewingShowsDashesWhereNotObjectiveAndMaterialByItsSubQuestions() {
        // Result 12 is still being reviewed: the essay row shows dashes, while objective rows keep
        // their counts.
        TestpaperResultActivity activity = open(null, null, 12);
        assertEquals("Being reviewed", activity.tvTestpaperResultState.getText().toString());
        assertEquals(activity.getString(R.string.testpaper_reviewing_score), activity.tvTestpaperFullScore.getText().toString());
        assertEquals(View.GONE, activity.tvTeacherCommentLabel.getVisibility());
        assertEquals(Arrays.asList("Single choice 1/2 10/20", "Multiple choice 1/1 20/20", "Essay -/1 -/30",
                "Material 2/2 30/30"), rows(activity));

        // an essay among the material's sub-questions hides the material's result too
        JsonObject fill = data("testpapers", 0).getAsJsonArray("questions").get(4).getAsJsonObject()
                .getAsJsonArray("subs").get(1).getAsJsonObject();
        // The edit goes straight into the server data, so the reopened screen sees an essay among
        // the material's sub-questions.
        fill.addProperty("type", "essay");
        assertEquals("Material -/2 -/30", rows(open(null, null, 12)).get(3));
        // so does one in any later material question
        fill.addProperty("type", "fill");
        // Once the first sub-question is a fill again, a second material question with one essay
        // sub is added. The material row sums all material questions: 2 + 1 subs and 30 + 30
        // points give -/3 -/60.
        data("testpapers", 0).getAsJsonArray("questions").add(parse("{id:8,type:'material',stem:'Ann has 4 pens.',"
                + "subs:[{id:9,type:'essay',stem:'Why 4?',answer:['2 + 2'],score:30}]}", JsonObject.class));
        assertEquals("Material -/3 -/60", rows(open(null, null, 12)).get(3));
    }

    @Test
    public void redoFollowsAttemptsAndInterval() {
        // one attempt: no redo
        TestpaperResultActivity activity = open(null, task(1, 0), 11);
        assertEquals(View.GONE, activity.btnRedo.getVisibility());
        assertEquals(View.GONE, activity.llBottomCornerLayout.getVisibility());

        // no interval: redo at once, a new attempt at the paper
        activity = open(null, task(0, 0), 11);
        // With doTimes 0 and redoInterval 0 the corner redo button shows at once and the bottom
        // layout is hidden.
        assertEquals(View.VISIBLE, activity.llBottomCornerLayout.getVisibility());
        assertEquals(View.GONE, activity.llBottomLayout.getVisibility());
        Intent redo = clickAndGetStarted(activity, R.id.btn_redo_corner);
        assertEquals(TestpaperActivity.class.getName(), redo.getComponent().getClassName());
        assertEquals("redo", redo.getStringExtra(TestpaperActivity.ACTION));
        assertEquals(1, redo.getIntExtra(TestpaperActivity.TEST_ID, 0));
        assertEquals(TITLES, redo.getStringArrayListExtra(TestpaperActivity.TITLES));
        String shown = sections(TestpaperActivity.class, redo);
        assertTrue(shown, shown.startsWith("Single choice\n1. 2 + 2 = ?\n2. 3 x 3 = ?\nMultiple choice\n"));
        // Opening the redo screen left a third stored result, index 2, in state doing.
        assertEquals("doing", data("testpaperResults", 2).get("status").getAsString());

        // inside the interval (1 minute from a check 55 s ago): a countdown, then redo
        data("testpaperResults", 0).addProperty("checkedTime", System.currentTimeMillis() / 1000 - 55);
        // checkedTime is in seconds. A check 55 s ago with a 1 minute interval leaves about 5 s,
        // so the countdown reads 00:00:0 and one digit.
        TestpaperResultActivity waiting = open(null, task(0, 1), 11);
        waitUntil(() -> waiting.btnRedo.getText().toString().startsWith("Redo in\n00:00:0"));
        assertEquals(View.GONE, waiting.llBottomCornerLayout.getVisibility());
        // While counting down, the bottom redo button starts nothing.
        assertNull(clickAndGetStarted(waiting, R.id.btn_redo));
        // When the countdown ends, the corner button shows and the bottom layout hides.
        waitUntil(() -> waiting.llBottomCornerLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waiting.llBottomLayout.getVisibility());
        assertEquals("redo", clickAndGetStarted(waiting, R.id.btn_redo_corner).getStringExtra(TestpaperActivity.ACTION));
    }

    @Test
    public void unfinishedTaskGetsTheFinishDialogByTheTaskRule() {
        // enableFinish 1 on the course, with a task that allows one attempt, brings up the finish
        // dialog after the result loads.
        CourseProject course = parse("{id:1,enableFinish:1}", CourseProject.class);
        CourseTask task = task(1, 0);
        TestpaperResultActivity activity = open(course, task, 11);
        // This dialog is found under the tag TaskFinishDialog; the unfinished case below looks
        // under mTaskFinishDialog.
        waitUntil(() -> dialog(activity, "TaskFinishDialog") != null);
        View view = dialog(activity, "TaskFinishDialog").getView();
        assertEquals("Task finished", text(view, R.id.tv_task_state));
        assertEquals(View.GONE, view.findViewById(R.id.btn_task_redo).getVisibility());
        // The screen marks the very task object it was given as finished and posts a sticky
        // MessageEvent whose type the test pins.
        assertTrue(task.isFinish());
        assertEquals(4, EventBus.getDefault().getStickyEvent(MessageEvent.class).getType());

        // a pass score above the result's: still doing, and redo closes the dialog
        JsonObject serverTask = data("courses", 0).getAsJsonArray("tasks").get(0).getAsJsonObject();
        // Status start with finishData 90, above the result's 85, leaves the task unfinished.
        serverTask.addProperty("status", "start");
        serverTask.addProperty("finishData", 90);
        TestpaperResultActivity doing = open(course, task(1, 0), 11);
        waitUntil(() -> dialog(doing, "mTaskFinishDialog") != null);
        view = dialog(doing, "mTaskFinishDialog").getView();
        assertEquals("Task not finished yet", text(view, R.id.tv_task_state));
        view.findViewById(R.id.btn_task_redo).performClick();
        // The dialog is gone once the main looper has run the redo click.
        waitUntil(() -> dialog(doing, "mTaskFinishDialog") == null);
    }

    /**
     * Null when no fragment with that tag is attached.
     */
    private static Fragment dialog(TestpaperResultActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void failedLoadShowsErrorAndReloadLoadsAgain() {
        // No stored result has id 99 yet, so the load fails and the error view shows.
        TestpaperResultActivity activity = open(null, null, 99);
        View error = ((ViewGroup) activity.esLoading).getChildAt(1);
        assertEquals(View.VISIBLE, error.getVisibility());
        // A copy of the first stored result under id 99 lets the reload succeed; deepCopy leaves
        // the original unchanged.
        JsonObject result = data("testpaperResults", 0).deepCopy();
        result.addProperty("id", 99);
        school.data.getAsJsonArray("testpaperResults").add(result);
        // Clicking the error view loads again.
        error.performClick();
        waitUntil(() -> activity.esLoading.getVisibility() == View.GONE);
        // All four question-type rows.
        assertEquals(4, rows(activity).size());
    }

    @Test
    public void tooOldServerClosesTheScreen() {
        // With the server reporting version 7.9.2 the screen closes with the too-old toast.
        school.data.getAsJsonObject("systeminfo").addProperty("version", "7.9.2");
        TestpaperResultActivity activity = open(null, null, 11);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.testpaper_server_too_old), ShadowToast.getTextOfLatestToast());
        // nothing read, nothing loaded
        assertEquals(0, activity.mResultId);
        assertEquals(View.GONE, activity.esLoading.getVisibility());
    }
}
