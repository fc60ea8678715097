/*
 * Contract for the test-paper result screen: the presenter calls showLoading, then hideLoading and
 * renderTestpaperResult, or showError when the load fails.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.testpaper;

import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;

public interface TestpaperResultContract {

    interface View {

        void renderTestpaperResult(TestpaperResult result);

        void showLoading();

        void hideLoading();

        void showError();
    }

    interface Presenter extends BasePresenter {
    }
}
