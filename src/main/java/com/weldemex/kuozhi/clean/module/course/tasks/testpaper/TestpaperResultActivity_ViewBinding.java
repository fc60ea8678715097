/*
 * Connects TestpaperResultActivity's view fields to the views of its layout and routes the
 * analysis and redo buttons to its click handlers. The constructor looks up each view by id, casts
 * it to the field's type and sets a debouncing click listener on the four buttons, keeping those
 * views so that unbind can remove the listeners. unbind clears the target's fields and the
 * listeners, and may run only once.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.testpaper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.widget.ESContentLoadingLayout;

public class TestpaperResultActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind sets it to null, which is how a second unbind is detected.
     */
    private TestpaperResultActivity target;

    /**
     * The clicked views are kept only so that unbind can clear their listeners.
     */
    private View viewBtnShowTestpaperAnalysis;
    private View viewBtnRedo;
    private View viewBtnRedoCorner;
    private View viewBtnShowTestpaperAnalysisCorner;

    /**
     * Searches from the window's decor view, so the activity's layout must already be set.
     */
    @UiThread
    public TestpaperResultActivity_ViewBinding(TestpaperResultActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TestpaperResultActivity_ViewBinding(final TestpaperResultActivity target,
            View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing from the layout or the view has the
        // wrong type; the quoted text names the field in that error.
        target.ivResult = Utils.findRequiredViewAsType(source, R.id.iv_result, "field 'ivResult'", ImageView.class);
        target.tvTestpaperResultState = Utils.findRequiredViewAsType(source, R.id.tv_testpaper_result_state, "field 'tvTestpaperResultState'", TextView.class);
        target.llTestpaperQuestionList = Utils.findRequiredViewAsType(source, R.id.ll_testpaper_question_list, "field 'llTestpaperQuestionList'", LinearLayout.class);
        target.tvTestpaperFullScore = Utils.findRequiredViewAsType(source, R.id.tv_testpaper_full_score, "field 'tvTestpaperFullScore'", TextView.class);
        target.tvTeacherCommentLabel = Utils.findRequiredViewAsType(source, R.id.tv_teacher_comment_label, "field 'tvTeacherCommentLabel'", TextView.class);
        target.tvTeacherComment = Utils.findRequiredViewAsType(source, R.id.tv_teacher_comment, "field 'tvTeacherComment'", TextView.class);
        target.esLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'esLoading'", ESContentLoadingLayout.class);
        // Both analysis buttons call showAnalysisOnClick; the debouncing listener drops rapid
        // repeat clicks.
        view = Utils.findRequiredView(source, R.id.btn_show_testpaper_analysis, "field 'btnTestpaperAnalysis' and method 'showAnalysisOnClick'");
        target.btnTestpaperAnalysis = Utils.castView(view, R.id.btn_show_testpaper_analysis, "field 'btnTestpaperAnalysis'", Button.class);
        viewBtnShowTestpaperAnalysis = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showAnalysisOnClick();
            }
        });
        // Both redo buttons call redoOnClick, which itself checks whether a redo is allowed yet.
        view = Utils.findRequiredView(source, R.id.btn_redo, "field 'btnRedo' and method 'redoOnClick'");
        target.btnRedo = Utils.castView(view, R.id.btn_redo, "field 'btnRedo'", Button.class);
        viewBtnRedo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.redoOnClick();
            }
        });
        target.llBottomLayout = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottomLayout'", LinearLayout.class);
        target.llBottomCornerLayout = Utils.findRequiredViewAsType(source, R.id.ll_bottom_corner, "field 'llBottomCornerLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_redo_corner, "field 'btnCornerRedo' and method 'redoOnClick'");
        target.btnCornerRedo = Utils.castView(view, R.id.btn_redo_corner, "field 'btnCornerRedo'", Button.class);
        viewBtnRedoCorner = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.redoOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_show_testpaper_analysis_corner, "field 'btnTestpaperAnalysisCorner' and method 'showAnalysisOnClick'");
        target.btnTestpaperAnalysisCorner = Utils.castView(view, R.id.btn_show_testpaper_analysis_corner, "field 'btnTestpaperAnalysisCorner'", Button.class);
        viewBtnShowTestpaperAnalysisCorner = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showAnalysisOnClick();
            }
        });
        // The scroll view is bound last; renderTestpaperRedoButton edits its layout params to sit
        // above a bottom bar.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv_testpaper_result, "field 'scrollView'", ScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TestpaperResultActivity target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null drops the activity's references to its views.
        target.ivResult = null;
        target.tvTestpaperResultState = null;
        target.llTestpaperQuestionList = null;
        target.tvTestpaperFullScore = null;
        target.tvTeacherCommentLabel = null;
        target.tvTeacherComment = null;
        target.esLoading = null;
        target.btnTestpaperAnalysis = null;
        target.btnRedo = null;
        target.llBottomLayout = null;
        target.llBottomCornerLayout = null;
        target.btnCornerRedo = null;
        target.btnTestpaperAnalysisCorner = null;
        target.scrollView = null;

        // Removing the listeners detaches the anonymous listeners, which capture the target, from
        // the views.
        viewBtnShowTestpaperAnalysis.setOnClickListener(null);
        viewBtnShowTestpaperAnalysis = null;
        viewBtnRedo.setOnClickListener(null);
        viewBtnRedo = null;
        viewBtnRedoCorner.setOnClickListener(null);
        viewBtnRedoCorner = null;
        viewBtnShowTestpaperAnalysisCorner.setOnClickListener(null);
        viewBtnShowTestpaperAnalysisCorner = null;
    }
}
