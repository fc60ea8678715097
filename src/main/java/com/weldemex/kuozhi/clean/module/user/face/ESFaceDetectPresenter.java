/*
 * Drives the face flow after capture: it uploads the image, reports the upload to the server, then
 * polls the session until it reaches a final state and tells the view where to go. uploadFaceImage
 * chains three steps: the multipart upload to the form's action URL, a finish call carrying the
 * upload response text, and then, on success, pollingFaceResult. Each request is built by
 * createHttpInstance, runs on the io scheduler and delivers results on the main thread.
 * mCurrentSession supplies the ids and the form, and polling replaces it with the final session.
 * Every subscription is kept in mSubscriptions so that unsubscribe can cancel them.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.text.TextUtils;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.CloudApi;
import com.weldemex.kuozhi.clean.api.PluginsApi;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.utils.biz.ErrorHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ESFaceDetectPresenter implements ESFaceDetectContract.Presenter {

    /**
     * Upper bound on polled session responses. With a 2-second gap after each request, 30
     * responses span roughly a minute before polling gives up.
     */
    private static final int SESSION_TIME_OUT = 30;

    /**
     * Starts as the session passed in and is replaced by the final session from polling.
     */
    private Session mCurrentSession;
    private String mFaceLoginToken;
    private String mScanHost;
    /**
     * Entries stay in the list after they end; unsubscribe skips any that are already
     * unsubscribed.
     */
    private List<Subscription> mSubscriptions;
    private ESFaceDetectContract.View mView;

    public ESFaceDetectPresenter(ESFaceDetectContract.View view, Session currentSession, String faceLoginToken, String scanHost) {
        mView = view;
        mCurrentSession = currentSession;
        mFaceLoginToken = faceLoginToken;
        mScanHost = scanHost;
        mSubscriptions = new ArrayList<>();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Repeated calls, such as a dialog cancel followed by onDestroy, act only on subscriptions
        // that are still live.
        if (mSubscriptions != null) {
            for (Subscription subscription : mSubscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }

    @Override
    public void uploadFaceImage(File imageFile) {
        // An exception while reading the upload form or building the request ends here with a
        // toast, and the screen closes as after an upload error. Nothing is subscribed.
        try {
            // This dialog is hidden only by an error path or when polling completes, so it covers
            // the whole upload-and-poll sequence.
            mView.showLoadingDialog(R.string.face_detect_loading);
            // The form supplies both the target address (getAction) and the extra fields
            // (getParams) for the multipart request.
            Session.Upload.Form form = mCurrentSession.getUpload().getForm();

            Subscription subscription = uploadFaceImage(form, imageFile)
                    .flatMap(new Func1<ResponseBody, Observable<String>>() {
                        @Override
                        public Observable<String> call(ResponseBody responseBody) {
                            // A failed body read ends the chain as an upload error, so no finish
                            // call is made.
                            String uploadResult = "";
                            try {
                                uploadResult = responseBody.string();
                            } catch (IOException e) {
                                return Observable.error(e);
                            }
                            return Observable.just(uploadResult);
                        }
                    })
                    .flatMap(new Func1<String, Observable<LinkedHashMap<String, String>>>() {
                        @Override
                        public Observable<LinkedHashMap<String, String>> call(String uploadResult) {
                            // The raw upload response text is forwarded unchanged with the session
                            // id, and the finish call answers with a string map.
                            return uploadFinishResults(mCurrentSession.getId(), uploadResult);
                        }
                    })
                    .subscribe(new SubscriberProcessor<LinkedHashMap<String, String>>() {
                        @Override
                        public void onError(ErrorResult.Error error) {
                            mView.showToast(error.message);
                            mView.hideLoadingDialog();
                            mView.close();
                        }

                        @Override
                        public void onNext(LinkedHashMap<String, String> map) {
                            // Polling starts only when the finish call reports success as the
                            // string "true"; otherwise the upload failed and the screen closes.
                            if (map.get("success") != null && "true".equals(map.get("success"))) {
                                pollingFaceResult();
                            } else {
                                mView.showToast(ErrorHelper.getMessage());
                                mView.hideLoadingDialog();
                                mView.close();
                            }
                        }
                    });

            // Stored once subscribe returns, so unsubscribe can cancel the chain while the upload
            // is still in flight.
            mSubscriptions.add(subscription);
        } catch (Exception e) {
            // A fixed message is shown instead of the exception text.
            mView.showToast("上传参数错误");
            mView.hideLoadingDialog();
            mView.close();
        }
    }

    /**
     * 人脸图片上传完成后每 2 秒轮询一次 session,直到状态不再是 processing 或上次失败,最多轮询 SESSION_TIME_OUT 次
     */
    private void pollingFaceResult() {
        // The first session request goes out at once. repeatWhen resubscribes to a fresh request 2
        // seconds after each one completes, take caps the total at SESSION_TIME_OUT responses, and
        // the two tests below decide when to stop.
        Subscription subscription = getSession(mCurrentSession.getId(), mFaceLoginToken)
                .repeatWhen(new Func1<Observable<? extends Void>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Void> observable) {
                        return observable.delay(2, TimeUnit.SECONDS);
                    }
                })
                .take(SESSION_TIME_OUT)
                .takeUntil(new Func1<Session, Boolean>() {
                    @Override
                    public Boolean call(Session session) {
                        return (session != null && !"processing".equals(session.getStatus()))
                                || (session != null && "1".equals(session.getLastFailed()));
                    }
                })
                .filter(new Func1<Session, Boolean>() {
                    @Override
                    public Boolean call(Session session) {
                        return (session != null && !"processing".equals(session.getStatus()))
                                || (session != null && "1".equals(session.getLastFailed()));
                    }
                })
                .subscribe(new SubscriberProcessor<Session>() {

                    @Override
                    public void onError(ErrorResult.Error error) {
                        // An expired token opens the result screen first. The toast and dialog
                        // hide still run afterwards, and this screen is not closed here.
                        if (isQrcodeExipred(error)) {
                            mView.onQrcodeExpired();
                        }
                        mView.showToast(error.message);
                        mView.hideLoadingDialog();
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after the final session or after the cap is reached, and hides the
                        // dialog in both cases.
                        mView.hideLoadingDialog();
                    }

                    @Override
                    public void onNext(Session session) {
                        mCurrentSession = session;
                        // The result screen opens for every final session. After that, a
                        // successful non-scan flow is routed by type: compare goes to the
                        // login-with-event path and any other type goes to the register path. A
                        // scan flow, or any other status, closes this screen.
                        mView.showFaceDetectResult(session);
                        if ("successed".equals(session.getStatus()) && !isScanQrcode()) {
                            if ("compare".equals(session.getType())) {
                                mView.onFaceCompareSuccess(session.getLogin());
                            } else {
                                mView.onFaceRegisterSuccess(session.getLogin());
                            }
                        } else {
                            mView.close();
                        }
                    }
                });

        mSubscriptions.add(subscription);
    }

    private Observable<ResponseBody> uploadFaceImage(Session.Upload.Form form, File imageFile) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile));

        for (Map.Entry<String, String> params : form.getParams().entrySet()) {
            builder.addFormDataPart(params.getKey(), params.getValue());
        }

        // The request is posted to the form's action address rather than to a fixed endpoint.
        return createHttpInstance()
                .createApi(CloudApi.class)
                .upload(form.getAction(), builder.build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Session> getSession(String sessionId, String token) {
        // A null or empty token is sent as an empty string.
        token = TextUtils.isEmpty(token) ? "" : token;

        return createHttpInstance()
                .createApi(PluginsApi.class)
                .getSession(sessionId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<LinkedHashMap<String, String>> uploadFinishResults(String sessionId, String uploadResult) {
        return createHttpInstance()
                .createApi(PluginsApi.class)
                .uploadFinishResults(sessionId, uploadResult, 200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private boolean isScanQrcode() {
        // The scan flow needs both a host and a token. If either is missing, a successful session
        // goes to the compare or register callbacks instead of closing.
        return !TextUtils.isEmpty(mScanHost) && !TextUtils.isEmpty(mFaceLoginToken);
    }

    private HttpUtils createHttpInstance() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        // With a scan host, the base URL and Accept header are pointed at that host's /api/ before
        // every call. Without one, the call goes to the school host setting.
        if (!TextUtils.isEmpty(mScanHost)) {
            httpUtils.setUrl(mScanHost + "/api/").addTokenHeader("Accept", "application/vnd.weldemex.v2+json");
        }
        return httpUtils;
    }

    private boolean isQrcodeExipred(ErrorResult.Error error) {
        // Both conditions must hold. For example, code 5 with the message Invalid Token matches
        // after lowercasing, while code 5 about anything else, or another code that mentions
        // token, does not.
        return error.code == 5 && error.message.toLowerCase().contains("token");
    }
}
