/*
 * Loads one test-paper result by id for the result screen. subscribe shows loading, builds a
 * TestpaperApi with the current token, fetches the result on an IO thread and delivers it on the
 * main thread, where it either hides loading and renders the result or shows an error. unsubscribe
 * cancels the pending request, so a view that calls it before going away gets no late callbacks.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.testpaper;

import com.weldemex.kuozhi.clean.api.TestpaperApi;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.test.TestpaperResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.v3.WeldemexApp;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TestpaperResultPresenter implements TestpaperResultContract.Presenter {

    private TestpaperResultContract.View mView;
    private int mResultId;
    private Subscription mSubscription;

    public TestpaperResultPresenter(TestpaperResultContract.View view, int resultId) {
        mView = view;
        mResultId = resultId;
    }

    @Override
    public void subscribe() {
        mView.showLoading();
        // The token must be added just before createApi on the shared HttpUtils, which takes the
        // pending headers and then clears them.
        mSubscription = HttpUtils.getInstance()
                .addTokenHeader(WeldemexApp.token)
                .createApi(TestpaperApi.class)
                .getTestpaperResult(mResultId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<TestpaperResult>() {
                    @Override
                    public void onNext(TestpaperResult result) {
                        mView.hideLoading();
                        mView.renderTestpaperResult(result);
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        mView.showError();
                    }

                    @Override
                    public void onError(String message) {
                        mView.showError();
                    }
                });
    }

    @Override
    public void unsubscribe() {
        // Null when subscribe has not run yet.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
