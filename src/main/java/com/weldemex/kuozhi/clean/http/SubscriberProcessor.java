/*
 * Turns an Rx error into calls on two overridable hooks: one takes an ErrorResult.Error and the
 * deprecated one takes a message string. The final onError sorts the Throwable by type, fills in
 * messages from ErrorHelper codes and calls one or both hooks. An HTTP 401 from a URL outside the
 * whitelist is instead posted on the default EventBus as a MessageEvent, and no hook is called.
 */
package com.weldemex.kuozhi.clean.http;

import android.text.TextUtils;

import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.utils.biz.ErrorHelper;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Subscriber;

import utils.GsonUtils;

/**
 * 指定订阅者，实现对结果进行处理和拦截的功能
 * 如：返回 401 且不在白名单内的情况，则发送 401 事件
 */
public class SubscriberProcessor<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {

    }

    /**
     * Final, so subclasses get results only through the two onError overloads. Any exception while
     * mapping the error becomes a generic message. Throwable types not listed below, and HTTP errors
     * whose body has no error, are reported as an Error with the generic message.
     */
    @Override
    public final void onError(Throwable e) {
        try {
            if (e instanceof JsonSyntaxException) {
                // Malformed JSON reaches only the string hook, with the message for code 100.
                this.onError(ErrorHelper.getMessage(100));
            } else if (e instanceof UnknownHostException
                    || e instanceof SocketTimeoutException
                    || e instanceof ConnectException) {
                ErrorResult errorResult = new ErrorResult();
                errorResult.error = new ErrorResult.Error();
                errorResult.error.message = ErrorHelper.getMessage(8);
                // Unknown host, timeout and refused connection call both hooks with the same
                // code-8 message.
                this.onError(errorResult.error);
                this.onError(errorResult.error.message);
            } else if (e instanceof HttpException) {
                String requestUrl = ((HttpException) e).response().raw().request().url().toString();
                // The 401 check runs before the error body is read, so a whitelisted 401, such as
                // one from api/tokens, falls through and is reported like any other HTTP error.
                if (((HttpException) e).code() == 401 && !isWhiteListAPIs(requestUrl)) {
                    EventBus.getDefault().post(new MessageEvent<>(401));
                    return;
                }
                ErrorResult errorResult = GsonUtils.parseJson(((HttpException) e).response().errorBody().string(), new TypeToken<ErrorResult>(){});
                if (errorResult != null && errorResult.error != null) {
                    // A parsed error with an empty message gets one from its code and goes only to
                    // the string hook; an error that already has a message goes only to the Error
                    // hook.
                    if (TextUtils.isEmpty(errorResult.error.message)) {
                        errorResult.error.message = ErrorHelper.getMessage(errorResult.error.code);
                        this.onError(errorResult.error.message);
                    } else {
                        this.onError(errorResult.error);
                    }
                } else {
                    onUnknownError();
                }
            } else {
                onUnknownError();
            }
        } catch (Exception e1) {
            this.onError(ErrorHelper.getMessage());
        }
    }

    private void onUnknownError() {
        ErrorResult.Error error = new ErrorResult.Error();
        error.message = ErrorHelper.getMessage();
        this.onError(error);
    }

    /**
     * Substring match on the full URL, so any URL containing api/tokens anywhere, including longer
     * paths that extend it, counts as whitelisted.
     */
    private boolean isWhiteListAPIs(String apiRequestUrl) {
        List<String> whiteList = new ArrayList<>();
        whiteList.add("api/tokens");

        for (String api : whiteList) {
            if (apiRequestUrl.contains(api)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onNext(T t) {
    }

    /**
     * The default hooks do nothing; subclasses override the ones they need.
     */
    public void onError(ErrorResult.Error error) {
    }

    @Deprecated
    public void onError(String message) {
    }
}
