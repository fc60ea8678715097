/*
 * Checks the helpers that count the time spent on a course task page and record it in the school
 * fixture's course data. Each helper is tied to an activity, either through onInvoke on a built
 * helper or through LiveTaskTimeOnPageHelper.create, and the tests drive that activity's lifecycle
 * with ActivityController to make counting pause, carry on, stop or report. learnedTime reads the
 * recorded seconds back for a task, and task.isFinish shows whether the reported time completed
 * it.
 */
package com.weldemex.kuozhi.clean.utils.biz;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.weldemex.kuozhi.AppTest;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.module.course.task.catalog.TaskTypeEnum;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskTimeHelpersTest extends AppTest {

    /** Pages of third-party live classes, known by their names. */
    public static class eslivePage extends AppCompatActivity {
    }

    public static class genseePage extends AppCompatActivity {
    }

    @After
    public void forgetLiveTask() throws Exception {
        Field builder = LiveTaskTimeOnPageHelper.class.getDeclaredField("mBuilder");
        builder.setAccessible(true);
        builder.set(null, null);
    }

    private static CourseTask task(int id) {
        return new Gson().fromJson("{id:" + id + ",result:{status:'start'}}", CourseTask.class);
    }

    /**
     * Task ids map to array indexes, id minus 1, in the first course's task list of the fixture
     * data.
     */
    private long learnedTime(int taskId) {
        return school.data.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("tasks")
                .get(taskId - 1).getAsJsonObject().get("learnedTime").getAsLong();
    }

    @Test
    public void audioHelperReportsTheSecondsCountedWhenItsPageIsDestroyed() throws Exception {
        // task 2 has 58 of the 60 seconds that finish it
        CourseTask task = task(2);
        ActivityController<LoginActivity> page = Robolectric.buildActivity(LoginActivity.class).setup();
        new MediaAudioTaskWatchHelper.Builder().setCourseId(1).setCourseTask(task).build().onInvoke(page.get());
        // Real time is slept because the watch helper's count here is checked against wall-clock
        // seconds: 58 held plus about 1.5 counted reach the 60 that finish the task, and the
        // assertion allows up to 62 for timing.
        Thread.sleep(1500);
        page.pause().stop().destroy();
        waitUntil(task::isFinish);
        long learned = learnedTime(2);
        assertTrue("learned " + learned, learned >= 60 && learned <= 62);
    }

    @Test
    public void remainTimeHelperStopsWhenNoTimeIsLeftAndPausesOnStopExceptForAudio() {
        List<TaskTypeEnum> stopped = new CopyOnWriteArrayList<>();
        ActivityController<LoginActivity> video = Robolectric.buildActivity(LoginActivity.class).setup();
        ActivityController<LoginActivity> audio = Robolectric.buildActivity(LoginActivity.class).setup();
        for (TaskTypeEnum type : new TaskTypeEnum[]{TaskTypeEnum.VIDEO, TaskTypeEnum.AUDIO}) {
            // Each helper gets one second left and a listener that records its own type, so the
            // list shows which helpers ran out.
            new MediaRemainTimeHelper.Builder().setRemainTime(1).setType(type)
                    .setRemainTimeListener(() -> stopped.add(type)).build()
                    .onInvoke((type == TaskTypeEnum.AUDIO ? audio : video).get());
        }
        video.pause().stop();
        audio.pause().stop();
        waitUntil(() -> stopped.contains(TaskTypeEnum.AUDIO));
        // Stopping pauses the video's count but not the audio's, so only the audio runs out while
        // both pages are in the background.
        assertFalse(stopped.contains(TaskTypeEnum.VIDEO));
        // back in front, the video counts on from where it paused
        video.start().resume();
        waitUntil(() -> stopped.contains(TaskTypeEnum.VIDEO));
        // Each listener fired once, so resuming did not report the audio a second time.
        assertEquals(2, stopped.size());
    }

    @Test
    public void livePagesGetTheirTimeReportedAndOtherPagesNothing() {
        // task 3 finishes after a minute
        CourseTask task = task(3);
        LiveTaskTimeOnPageHelper.create(new Gson().fromJson("{id:1,enableFinish:1}", CourseProject.class), task);
        // LoginActivity is not a live page, so its 20 seconds are not reported; the eslive page's
        // 30 are, giving exactly 30.
        spend(Robolectric.buildActivity(LoginActivity.class), 20);
        spend(Robolectric.buildActivity(eslivePage.class), 30);
        waitUntil(() -> learnedTime(3) == 30);
        assertFalse(task.isFinish());
        // The gensee page's 30 more bring the total to 60, the minute that finishes the task.
        spend(Robolectric.buildActivity(genseePage.class), 30);
        waitUntil(task::isFinish);
        assertEquals(60, learnedTime(3));
    }

    /**
     * idleFor advances the main looper's clock by the given seconds and runs what falls due, so
     * time spent on the page passes without real waiting before the page is destroyed.
     */
    private static void spend(ActivityController<?> page, int seconds) {
        page.setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        page.pause().stop().destroy();
    }
}
