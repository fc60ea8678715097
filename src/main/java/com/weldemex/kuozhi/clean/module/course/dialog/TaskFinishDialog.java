/*
 * Dialog that shows a task's title and whether the task event left it finished or still in
 * progress. newInstance puts the event, task and course into the arguments bundle as Serializable
 * values, so they survive the dialog being recreated. The redo listener is a plain field and is
 * not saved: a dialog recreated by the system has it null and hides the redo button.
 * setTestRedoAction must therefore be called before the view is created for the button to show.
 */
package com.weldemex.kuozhi.clean.module.course.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.CourseProject;
import com.weldemex.kuozhi.clean.bean.CourseTask;
import com.weldemex.kuozhi.clean.bean.TaskEvent;

/**
 * Tells the learner where a task stands after a task event; the redo control shows where a redo action is set.
 */
public class TaskFinishDialog extends DialogFragment {

    private static final String TASK_EVENT = "task_event";
    private static final String TASK = "task";
    private static final String COURSE = "course";

    private View.OnClickListener mTestRedoAction;

    public static TaskFinishDialog newInstance(TaskEvent event, CourseTask task, CourseProject courseProject) {
        Bundle args = new Bundle();
        args.putSerializable(TASK_EVENT, event);
        args.putSerializable(TASK, task);
        args.putSerializable(COURSE, courseProject);
        TaskFinishDialog dialog = new TaskFinishDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setTestRedoAction(View.OnClickListener action) {
        mTestRedoAction = action;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_task_finish, container, false);
        // Reads back what newInstance stored; a dialog made any other way has no arguments and
        // fails here.
        CourseTask task = (CourseTask) getArguments().getSerializable(TASK);
        TaskEvent event = (TaskEvent) getArguments().getSerializable(TASK_EVENT);
        ((TextView) view.findViewById(R.id.tv_task_title)).setText(task.title);
        ((TextView) view.findViewById(R.id.tv_task_state)).setText(
                CourseTask.TaskResult.FINISH.equals(event.result.status) ? R.string.task_finished : R.string.task_doing);
        // Shown or hidden by whether a redo listener is set when the view is built; setting one
        // later does not change it.
        View redo = view.findViewById(R.id.btn_task_redo);
        redo.setVisibility(mTestRedoAction == null ? View.GONE : View.VISIBLE);
        redo.setOnClickListener(mTestRedoAction);
        // Closing only dismisses the dialog; no result goes back to the caller.
        view.findViewById(R.id.btn_task_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
