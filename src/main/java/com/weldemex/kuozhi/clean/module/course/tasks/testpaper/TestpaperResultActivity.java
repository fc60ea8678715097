/*
 * Shows the outcome of one submitted test paper. onCreate reads the task, the optional course and
 * the result id from the launching intent, then the presenter loads the result and calls back
 * renderTestpaperResult, showLoading, hideLoading or showError. renderTestpaperResult stores the
 * result and its status, which later drive the per-type accuracy rows, the analysis and redo
 * clicks and the task finish dialog. For a finished paper it shows the score and comment, sets up
 * the redo controls (which may wait out a countdown on a Timer before a redo is allowed) and hands
 * the score to the finish helper. Any other status shows placeholder text and hides the redo
 * button.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.testpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.TaskEvent;
import com.weldemex.kuozhi.clean.bean.test.Accuracy;
import com.weldemex.kuozhi.clean.bean.test.PaperResult;
import com.weldemex.kuozhi.clean.bean.test.QuestionItem;
import com.weldemex.kuozhi.clean.bean.test.QuestionType;
import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.clean.module.course.dialog.TaskFinishDialog;
import com.weldemex.kuozhi.clean.utils.biz.CheckVersionUtils;
import com.weldemex.kuozhi.clean.utils.biz.TaskFinishActionHelper;
import com.weldemex.kuozhi.clean.utils.biz.TaskFinishHelper;
import com.weldemex.kuozhi.clean.utils.biz.TestpaperFragmentHelper;
import com.weldemex.kuozhi.clean.utils.biz.TimeUtils;
import com.weldemex.kuozhi.clean.widget.ESContentLoadingLayout;
import com.weldemex.kuozhi.v3.ui.test.TestpaperActivity;
import com.weldemex.kuozhi.v3.ui.test.TestpaperParseActivity;
import com.google.gson.internal.LinkedTreeMap;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import utils.DigitalUtils;
import utils.ToastUtils;

public class TestpaperResultActivity extends ToolbarBaseActivity<TestpaperResultContract.Presenter>
    implements TestpaperResultContract.View {

    /**
     * Value of mRedoButtonState meaning a redo may be started; redoOnClick ignores clicks in any
     * other state.
     */
    private static final int START_REDO_TESTPAPER = 1;

    @BindView(R.id.iv_result)
    ImageView ivResult;

    @BindView(R.id.tv_testpaper_result_state)
    TextView tvTestpaperResultState;

    @BindView(R.id.ll_testpaper_question_list)
    LinearLayout llTestpaperQuestionList;

    @BindView(R.id.tv_testpaper_full_score)
    TextView tvTestpaperFullScore;

    @BindView(R.id.tv_teacher_comment_label)
    TextView tvTeacherCommentLabel;

    @BindView(R.id.tv_teacher_comment)
    TextView tvTeacherComment;

    @BindView(R.id.loading)
    ESContentLoadingLayout esLoading;

    @BindView(R.id.btn_show_testpaper_analysis)
    Button btnTestpaperAnalysis;

    @BindView(R.id.btn_redo)
    Button btnRedo;

    @BindView(R.id.ll_bottom)
    LinearLayout llBottomLayout;

    @BindView(R.id.ll_bottom_corner)
    LinearLayout llBottomCornerLayout;

    @BindView(R.id.btn_redo_corner)
    Button btnCornerRedo;

    @BindView(R.id.btn_show_testpaper_analysis_corner)
    Button btnTestpaperAnalysisCorner;

    @BindView(R.id.sv_testpaper_result)
    ScrollView scrollView;

    /**
     * Intent extra keys shared by both launch overloads and onCreate.
     */
    private static final String RESULT_ID = "result_id";
    private static final String TASK = "task";
    private static final String COURSE = "course";

    /**
     * Task and course come from the intent and either may be null: a null task hides the redo
     * controls and titles the screen with the paper name, and a null course skips the finish
     * dialog.
     */
    CourseTask mTask;
    CourseProject mCourseProject;
    /**
     * Set by renderTestpaperResult; the click handlers and isShowMaterialScoreResult read it, so
     * they expect a result to have been rendered first.
     */
    TestpaperResult mTestpaperResult;
    String mTestpaperState;
    int mResultId;
    /**
     * Starts at -1, so redo clicks do nothing until the countdown ends or
     * renderTestpaperRedoButton allows a redo at once.
     */
    int mRedoButtonState = -1;
    /**
     * Redo waiting period in milliseconds; it stays 0 when there is no task, and 0 means no
     * waiting.
     */
    long mRedoIntervalTime;
    /**
     * Milliseconds left in the countdown, changed only on the UI thread; isLeftTimeRunnable stops
     * the timer ticks from updating once it ends, and mTimer is cancelled in onDestroy.
     */
    long mLeftTime;
    Timer mTimer;
    boolean isLeftTimeRunnable;

    /**
     * Starts the screen without a course, so no task finish dialog is shown and a redo launch
     * receives a null course.
     */
    public static void launch(Context context, CourseTask task, int resultId) {
        Intent intent = new Intent(context, TestpaperResultActivity.class);
        intent.putExtra(RESULT_ID, resultId);
        intent.putExtra(TASK, task);
        context.startActivity(intent);
    }

    public static void launch(Context context, CourseProject courseProject, CourseTask task, int resultId) {
        Intent intent = new Intent(context, TestpaperResultActivity.class);
        intent.putExtra(COURSE, courseProject);
        intent.putExtra(RESULT_ID, resultId);
        intent.putExtra(TASK, task);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testpaper_result);
        // When this check returns true, setup stops here, leaving the task, the presenter and the
        // reload listener unset.
        if (CheckVersionUtils.checkTestpaper(this)) {
            return;
        }
        mTask = (CourseTask) getIntent().getSerializableExtra(TASK);
        mCourseProject = (CourseProject) getIntent().getSerializableExtra(COURSE);
        // A missing result id reads as 0, which is handled just below.
        mResultId = getIntent().getIntExtra(RESULT_ID, 0);

        if (mTask != null) {
            // The interval is scaled from minutes to milliseconds; for example, 5 becomes 5 * 60 *
            // 1000 = 300000.
            mRedoIntervalTime = mTask.activity.testpaperInfo.getRedoInterval() * 60 * 1000;
        }
        if (mResultId == 0) {
            ToastUtils.show(this, "参数出错");
            finish();
        }
        // subscribe starts the load; the reload listener repeats it when the loading layout is in
        // its error state.
        mPresenter = new TestpaperResultPresenter(this, mResultId);
        mPresenter.subscribe();
        esLoading.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.subscribe();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops further countdown ticks from posting work to this activity
        // once it is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void renderTestpaperResult(TestpaperResult result) {
        // The title prefers the task title and falls back to the paper name when the screen is
        // opened without a task.
        if (mTask == null) {
            setTitle(result.testpaper.name);
        } else {
            setTitle(mTask.title);
        }
        mTestpaperResult = result;
        // The status is kept because isShowResult compares it with finished and reviewing for
        // every question type row.
        mTestpaperState = result.testpaperResult.status;
        if ("finished".equals(mTestpaperState)) {
            // Only finished papers set up the redo controls; the other branch just hides the main
            // redo button.
            renderTestpaperRedoButton(result);
            ivResult.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.testpaper_finished));
            ivResult.setBackground(ContextCompat.getDrawable(this, R.drawable.testpaper_result_state_finished_bg));
            tvTestpaperResultState.setText(R.string.testpaper_result_finished);
            tvTeacherComment.setVisibility(View.VISIBLE);
            String comment = result.testpaperResult.teacherSay;
            tvTeacherComment.setText(TextUtils.isEmpty(comment) ? "没有评语" : comment);
            renderTestpaperFullScore(result.testpaperResult.score);
            showTaskFinishDialog(mTestpaperResult.testpaperResult);
            // When results are hidden, a finished paper loses only the analysis buttons, while any
            // other status hides both bottom bars.
            if (!result.resultShow) {
                btnTestpaperAnalysis.setVisibility(View.GONE);
                btnTestpaperAnalysisCorner.setVisibility(View.GONE);
            }
        } else {
            btnRedo.setVisibility(View.GONE);
            ivResult.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.testpaper_reviewing));
            ivResult.setBackground(ContextCompat.getDrawable(this, R.drawable.testpaper_result_state_reviewing_bg));
            tvTestpaperResultState.setText(R.string.testpaper_result_reviewing);
            tvTeacherCommentLabel.setVisibility(View.GONE);
            tvTeacherComment.setText(R.string.testpaper_reviewing_comments);
            tvTeacherComment.setGravity(Gravity.CENTER);
            tvTestpaperFullScore.setText(R.string.testpaper_reviewing_score);
            if (!result.resultShow) {
                llBottomLayout.setVisibility(View.GONE);
                llBottomCornerLayout.setVisibility(View.GONE);
            }
        }
        // Runs after mTestpaperState is set, because each row's choice between values and dashes
        // depends on it.
        renderTestpaperQuestions(result.accuracy);
    }

    @Override
    public void showLoading() {
        esLoading.showLoading();
    }

    @Override
    public void hideLoading() {
        esLoading.hideLoading();
    }

    @Override
    public void showError() {
        esLoading.showError();
    }

    @OnClick({R.id.btn_show_testpaper_analysis, R.id.btn_show_testpaper_analysis_corner })
    public void showAnalysisOnClick () {
        // Passes the result id, plus section titles and fragments built from the paper, so
        // mTestpaperResult must already be set.
        TestpaperParseActivity.launch(this,
                mTestpaperResult.testpaperResult.id,
                TestpaperFragmentHelper.getTestpaperTypeTitles(mTestpaperResult.testpaper),
                TestpaperFragmentHelper.getTestpaperFragments(mTestpaperResult.testpaper));
    }

    @OnClick({R.id.btn_redo, R.id.btn_redo_corner})
    public void redoOnClick() {
        // Both redo buttons land here; the state check keeps clicks made during the countdown from
        // reopening the paper.
        if (mRedoButtonState == START_REDO_TESTPAPER) {
            TestpaperActivity.launch(this, mCourseProject, mTask, mTestpaperResult.testpaper.id,
                    "redo",
                    TestpaperFragmentHelper.getTestpaperTypeTitles(mTestpaperResult.testpaper),
                    TestpaperFragmentHelper.getTestpaperFragments(mTestpaperResult.testpaper));
        }
    }

    /**
     * 根据作答次数与重考间隔设置重做按钮的显示与倒计时
     */
    private void renderTestpaperRedoButton(TestpaperResult testpaperResult) {
        // Without a task there is no redo count or interval, so the corner bar and the redo button
        // are hidden.
        if (mTask == null) {
            llBottomCornerLayout.setVisibility(View.GONE);
            btnRedo.setVisibility(View.GONE);
            return;
        }
        long currentTime = System.currentTimeMillis();
        // checkedTime is in seconds and is scaled to milliseconds so it can be compared with the
        // clock.
        long resultCheckedTime = testpaperResult.testpaperResult.checkedTime * 1000L;
        // The scroll view's params are edited by each branch that re-anchors it and are applied
        // again at the end.
        RelativeLayout.LayoutParams scorllViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // A paper that can be done only once keeps the bottom bar with its redo button hidden and
        // never enables a redo.
        if (mTask.activity.testpaperInfo.getDoTimes() == 1) {
            llBottomLayout.setVisibility(View.VISIBLE);
            llBottomCornerLayout.setVisibility(View.GONE);
            btnRedo.setVisibility(View.GONE);
        } else if (mRedoIntervalTime != 0
                && currentTime < (resultCheckedTime + mRedoIntervalTime)) {
            //在限制的重考时间中
            llBottomCornerLayout.setVisibility(View.GONE);
            // Reached when an interval is set and checkedTime plus the interval is still ahead;
            // for example, checked 60000 ms ago with a 300000 ms interval gives mLeftTime =
            // 240000.
            llBottomLayout.setVisibility(View.VISIBLE);
            scorllViewParams.addRule(RelativeLayout.ABOVE, llBottomLayout.getId());
            isLeftTimeRunnable = true;
            mLeftTime = (resultCheckedTime + mRedoIntervalTime) - currentTime;
            // Ticks every 1000 ms, starting at once; each tick moves to the UI thread, shows the
            // remaining time and subtracts a second. With mLeftTime = 2500 the button shows 2500,
            // 1500 and 500 ms, and the third tick drops it to -500, which ends the countdown;
            // later ticks do nothing because the flag is false.
            mTimer = new Timer();
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (isLeftTimeRunnable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String leftTime = getString(R.string.left_testpaper_time) + '\n' + TimeUtils.getLeftTime(mLeftTime);
                                btnRedo.setText(leftTime);
                                mLeftTime = mLeftTime - 1000;
                                // Below zero the countdown is over: a redo is allowed, and the
                                // corner bar with its own buttons replaces the bottom bar.
                                if (mLeftTime < 0) {
                                    isLeftTimeRunnable = false;
                                    mRedoButtonState = START_REDO_TESTPAPER;
                                    llBottomCornerLayout.setVisibility(View.VISIBLE);
                                    llBottomLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }, 0, 1000);
        } else {
            //不限制重考时间，或者当前时间大于可重做时间
            llBottomCornerLayout.setVisibility(View.VISIBLE);
            llBottomLayout.setVisibility(View.GONE);
            // The scroll view is anchored above whichever bar stays visible.
            scorllViewParams.addRule(RelativeLayout.ABOVE, llBottomCornerLayout.getId());
            mRedoButtonState = START_REDO_TESTPAPER;
        }
        scrollView.setLayoutParams(scorllViewParams);
    }

    /**
     * 从考试信息中设置考试成绩
     */
    private void renderTestpaperFullScore(double score) {
        // Builds label, score and unit, and styles only the score; originLength marks where the
        // score starts and length where it ends. With a 6-character label and a 2-character score,
        // bold, size and colour cover indexes 6 to 8.
        StringBuilder fullScore = new StringBuilder();
        fullScore.append("考试成绩： ");
        int originLength = fullScore.toString().length();
        fullScore.append(DigitalUtils.removeZero(score));
        int length = fullScore.toString().length();
        fullScore.append(" 分");
        SpannableString styledText = new SpannableString(fullScore);
        styledText.setSpan(new StyleSpan(Typeface.BOLD), originLength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.font_xxl)), originLength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_color)), originLength, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTestpaperFullScore.setText(styledText);
    }

    /**
     * Adds one inflated row per question type, in the map's order, each showing right/all answers
     * and score/total score.
     */
    private void renderTestpaperQuestions(LinkedTreeMap<QuestionType, Accuracy> map) {
        for (Map.Entry<QuestionType, Accuracy> entry : map.entrySet()) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_testpaper_question_list, null);
            TextView tv = view.findViewById(R.id.tv_question_type);
            tv.setText(entry.getKey().title());
            TextView answer = view.findViewById(R.id.tv_question_answer);
            // When results are hidden for this type, the right count and the score show a dash,
            // but the totals still appear.
            if (isShowResult(mTestpaperState, entry.getKey())) {
                setSpannableText(answer, entry.getValue().right + "", entry.getValue().all + "");
            } else {
                setSpannableText(answer, "-", entry.getValue().all + "");
            }
            TextView score = view.findViewById(R.id.tv_question_score);
            if (isShowResult(mTestpaperState, entry.getKey())) {
                setSpannableText(score, DigitalUtils.removeZero(entry.getValue().score), DigitalUtils.removeZero(entry.getValue().totalScore));
            } else {
                setSpannableText(score, "-", DigitalUtils.removeZero(entry.getValue().totalScore));
            }
            llTestpaperQuestionList.addView(view);
        }
    }

    /**
     * Formats first/second and colours only the first part; for 3/5 the span covers index 0 to 1.
     */
    private void setSpannableText(TextView textView, String rightAnswer, String all) {
        StringBuilder text = new StringBuilder();
        text.append(rightAnswer);
        int rightTextLength = text.length();
        text.append("/").append(all);
        SpannableString s = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primary_font_color));
        s.setSpan(foregroundColorSpan, 0, rightTextLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(s);
    }

    /**
     * Choice, single choice, uncertain choice, determine and fill count as objective; every other
     * type does not.
     */
    private boolean isObjectiveQuestion(QuestionType type) {
        boolean isObjectiveQuestion;
        switch (type) {
            case choice:
            case single_choice:
            case uncertain_choice:
            case determine:
            case fill:
                isObjectiveQuestion = true;
                break;
            default:
                isObjectiveQuestion = false;
                break;
        }
        return isObjectiveQuestion;
    }

    /**
     * A finished paper shows every type; while it is being reviewed, objective types show, and
     * material shows only when all its sub-questions are objective.
     */
    private boolean isShowResult(String testpaperState, QuestionType type) {
        return "finished".equals(testpaperState) ||
                "reviewing".equals(mTestpaperState) && isObjectiveQuestion(type) ||
                "reviewing".equals(mTestpaperState) && type == QuestionType.material && isShowMaterialScoreResult();
    }

    private boolean isShowMaterialScoreResult() {
        // Reads the material questions from the rendered result; any non-objective sub-question
        // keeps the material score hidden.
        List<QuestionItem> materialQuestionItems = mTestpaperResult.items.get(QuestionType.material);
        for (QuestionItem materialQuestionItem : materialQuestionItems) {
            for (QuestionItem item : materialQuestionItem.subs) {
                if (!isObjectiveQuestion(item.type)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void showTaskFinishDialog(PaperResult paperResult) {
        // No dialog without a course or a task, or for a task already finished.
        if (this.mCourseProject == null || mTask == null || mTask.isFinish()) {
            return;
        }
        // The helper takes the course id, task, score and the course's enableFinish flag, and
        // answers through one of two callbacks.
        new TaskFinishHelper.Builder()
                .setCourseId(mCourseProject.id)
                .setCourseTask(mTask)
                .setScore(paperResult.score)
                .setEnableFinish(mCourseProject.enableFinish)
                .setActionListener(new TaskFinishActionHelper() {
                    @Override
                    public void onShowFinishDialog(TaskEvent event) {
                        // Posts a sticky event with the task and code 4, then stores the event's
                        // result on the task before the dialog is built from it.
                        EventBus.getDefault().postSticky(new MessageEvent<>(mTask, 4));
                        mTask.result = event.result;
                        TaskFinishDialog.newInstance(event, mTask, mCourseProject)
                                .show(getSupportFragmentManager(), "TaskFinishDialog");
                    }

                    @Override
                    public void onDoing(TaskEvent event) {
                        mTask.result = event.result;
                        final TaskFinishDialog dialog = TaskFinishDialog.newInstance(event, mTask, mCourseProject);
                        // Here the dialog's redo action only dismisses it.
                        dialog.setTestRedoAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "mTaskFinishDialog");
                    }
                }).build(this).finish();
    }
}
