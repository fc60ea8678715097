package com.weldemex.kuozhi.clean.utils.biz;

import com.weldemex.kuozhi.clean.bean.TaskEvent;

/**
 * What a page does when TaskFinishHelper hears from the school: by default nothing.
 */
public class TaskFinishActionHelper {

    /** The task is finished. */
    public void onShowFinishDialog(TaskEvent event) {
    }

    /** The task is still being learned: its rule is not met yet. */
    public void onDoing(TaskEvent event) {
    }
}
