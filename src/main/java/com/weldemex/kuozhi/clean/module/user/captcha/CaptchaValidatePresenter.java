/*
 * Drives the captcha dialog. It fetches a drag captcha for the given type on an IO thread and
 * hands it to the view on the main thread, and it submits slider answers. An answer is packed as
 * JSON of token and captcha, Base64-encoded without line breaks and then reversed; that string is
 * sent, and on a true status it becomes the view's result token. A failed validation shows the
 * error message and requests a fresh captcha. Every subscription is kept in one list so that
 * unsubscribe can cancel them all.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import android.util.Base64;

import com.weldemex.kuozhi.clean.api.ValidateApi;
import com.weldemex.kuozhi.clean.bean.DragCaptcha;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utils.GsonUtils;

public class CaptchaValidatePresenter implements CaptchaValidateContract.Presenter {

    private CaptchaValidateContract.View mView;

    private String mType;

    /**
     * Holds each request ever started; unsubscribing one that has already finished has no effect.
     */
    private final List<Subscription> mSubscriptions = new ArrayList<>();

    public CaptchaValidatePresenter(CaptchaValidateContract.View view, String type) {
        mView = view;
        mType = type;
    }

    @Override
    public void onRequestCaptcha() {
        // The loader stays visible and the slider stays disabled until the view's onShowCaptcha
        // runs.
        mView.showLoading(true);
        mView.setEnableSlideView(false);
        mSubscriptions.add(HttpUtils.getInstance()
                .createApi(ValidateApi.class)
                .getDragCaptcha(mType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberProcessor<DragCaptcha>() {
                    @Override
                    public void onNext(DragCaptcha dragCaptcha) {
                        mView.onShowCaptcha(dragCaptcha);
                    }
                }));
    }

    @Override
    public void onValidateCaptcha(String token, String captcha) {
        try {
            // Gson's LinkedTreeMap iterates in insertion order, so the JSON always lists token
            // before captcha.
            Map<String, String> map = new LinkedTreeMap<>();
            map.put("token", token);
            map.put("captcha", captcha);
            byte[] bytes = GsonUtils.parseString(map).trim().getBytes();
            // NO_WRAP keeps the encoded value on a single line with no newline characters.
            final String base64 = Base64.encodeToString(bytes, 0, bytes.length, Base64.NO_WRAP);
            // The Base64 text is reversed character by character, e.g. "eyJ0=" becomes "=0tJye".
            final String key = new StringBuilder(base64).reverse().toString();
            mSubscriptions.add(HttpUtils.getInstance()
                    .createApi(ValidateApi.class)
                    .validateDragCaptcha(key)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberProcessor<JsonObject>() {
                        @Override
                        public void onError(ErrorResult.Error error) {
                            mView.showToast(error.message);
                            // A rejected answer replaces the captcha, and the dialog resets its
                            // slider when the new captcha arrives.
                            onRequestCaptcha();
                        }

                        @Override
                        public void onNext(JsonObject object) {
                            // If the status is missing or false, nothing happens and the current
                            // captcha stays.
                            if (object.has("status") && object.get("status").getAsBoolean()) {
                                mView.onValidateSuccess(key);
                            }
                        }
                    }));
        } catch (Exception e) {
            // Failures while building the request are only printed, and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public void subscribe() {

    }

    /**
     * Cancels the captcha and validation requests, so that no answer reaches a closed dialog.
     */
    @Override
    public void unsubscribe() {
        for (Subscription subscription : mSubscriptions) {
            subscription.unsubscribe();
        }
    }
}
