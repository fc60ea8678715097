/*
 * Drives the account step of face login. Given only an account, it asks the server whether that
 * user exists and has a face registered, and if so opens a "compare" session. Given an account and
 * a password, it logs in, saves the user and opens a "register" session. Each request is an Rx
 * observable built by a private helper that runs on the io scheduler, delivers on the main thread
 * and is bound to the activity lifecycle. Every subscription is recorded so that unsubscribe can
 * cancel it. When a scan host is set, all requests go to that host, and a non-empty face login
 * token is sent with both kinds of session. Results and errors go back to the view, and one
 * particular error is turned into onQrcodeExpired.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.text.TextUtils;
import android.util.Base64;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.api.PluginsApi;
import com.weldemex.kuozhi.clean.api.UserApi;
import com.weldemex.kuozhi.clean.bean.ErrorResult;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.http.HttpUtils;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.module.base.BaseActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.bal.User;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.navi.NaviLifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import utils.RegexUtils;

public class InputAccountPresenter implements InputAccountContract.Presenter {
    private InputAccountContract.View mView;
    /**
     * Holds the most recent session from either flow, and this value is passed to the face detect
     * screen.
     */
    private Session mCurrentSession;
    private UserData mUserData;
    /**
     * Optional token from a scanned code; when it is empty, session requests leave out loginToken.
     */
    private String mFaceLoginToken;
    /**
     * Server base for scan login; when it is empty, HttpUtils keeps whatever URL it already had.
     */
    private String mScanHost;

    private LifecycleProvider<ActivityEvent> mActivityLifeProvider;
    /**
     * Every subscription started here goes into this list, including the nested compare request,
     * so unsubscribe can reach all of them.
     */
    private List<Subscription> mSubsciptions;


    public InputAccountPresenter(InputAccountContract.View view, UserData userData, String loginToken, String scanHost) {
        this.mView = view;
        this.mUserData = userData;
        this.mFaceLoginToken = loginToken;
        this.mScanHost = scanHost;

        // The view must be a BaseActivity or this cast throws a ClassCastException; the provider
        // ends each bound request along with the activity.
        mActivityLifeProvider = NaviLifecycle.createActivityLifecycleProvider((BaseActivity) view);
        mSubsciptions = new ArrayList<>();
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        if (mSubsciptions != null) {
            for (Subscription subscription : mSubsciptions) {
                // The list is not cleared afterwards, so a later call reaches the same
                // subscriptions again.
                subscription.unsubscribe();
            }
        }
    }

    @Override
    public String[] getUsernameLists() {
        // Returns the saved users' nicknames in stored order, or an empty array when there are
        // none.
        List<User> users = mUserData.getUsers();
        if (users == null || users.size() == 0) {
            return new String[]{};
        }
        String[] userNames = new String[users.size()];
        for (int i = 0; i < userNames.length; i++) {
            userNames[i] = users.get(i).nickname;
        }
        return userNames;
    }

    @Override
    public void checkUserFaceRegistered(String account) {
        // The mobile check runs first, so an account that matches both patterns is sent as
        // "mobile". An account that matches neither, such as a plain nickname, is sent as
        // "nickname".
        String type = RegexUtils.isMobileSimple(account) ? "mobile"
                : RegexUtils.isEmail(account) ? "email" : "nickname";
        mView.showLoadingDialog(R.string.face_detect_loading);

        mSubsciptions.add(getUser(account, type)
                .subscribe(new SubscriberProcessor<User>() {
                    @Override
                    public void onNext(User user) {
                        // A user id of 0 is taken to mean the account does not exist.
                        if (user.id != 0) {
                            // Only a faceRegistered value of 1 goes on to comparison; any other
                            // value is handed to the view and the dialog is closed.
                            if (user.faceRegistered == 1) {
                                // The loading dialog stays up across both requests and is closed
                                // when the compare request completes or fails.
                                mSubsciptions.add(createSessionByCompare(account, mFaceLoginToken)
                                        .subscribe(new SubscriberProcessor<Session>() {
                                            @Override
                                            public void onCompleted() {
                                                mView.hideLoadingDialog();
                                            }

                                            @Override
                                            public void onNext(Session session) {
                                                mCurrentSession = session;
                                                mView.showFaceDetectActivity(mCurrentSession);
                                            }

                                            @Override
                                            public void onError(ErrorResult.Error error) {
                                                mView.hideLoadingDialog();
                                                // An expired code gets its own callback in place of
                                                // the generic error toast.
                                                if (isQrcodeExipred(error)) {
                                                    mView.onQrcodeExpired();
                                                    return;
                                                }
                                                mView.showToast(error.message);
                                            }
                                        }));
                            } else {
                                mView.hideLoadingDialog();
                                mView.setFaceRegistered(user.faceRegistered);
                            }
                        } else {
                            mView.hideLoadingDialog();
                            mView.showToast(R.string.user_not_exist);
                        }
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        mView.hideLoadingDialog();
                        if (isQrcodeExipred(error)) {
                            mView.onQrcodeExpired();
                            return;
                        }
                        mView.showToast(error.message);
                    }
                }));
    }

    @Override
    public void registerFace(String account, String password) {
        mView.showLoadingDialog(R.string.face_detect_loading);
        mSubsciptions.add(login(account, password)
                .flatMap(new Func1<UserResult, Observable<String>>() {
                    @Override
                    public Observable<String> call(UserResult userResult) {
                        // In scan login, the user is saved to a new UserData for the app's domain
                        // and not through the view.
                        if (!isScanQrcode()) {
                            mView.saveUser(userResult);
                        } else {
                            new UserData((BaseActivity) mView, WeldemexApp.app.domain).save(userResult.user);
                        }
                        // Only the token is passed on, and it authorizes the register session.
                        return Observable.just(userResult.token);
                    }
                })
                .flatMap(new Func1<String, Observable<Session>>() {
                    @Override
                    public Observable<Session> call(String token) {
                        return createSessionByRegister(token, mFaceLoginToken);
                    }
                })
                .subscribe(new SubscriberProcessor<Session>() {
                    @Override
                    public void onCompleted() {
                        mView.hideLoadingDialog();
                    }

                    @Override
                    public void onError(ErrorResult.Error error) {
                        mView.hideLoadingDialog();
                        if (isQrcodeExipred(error)) {
                            mView.onQrcodeExpired();
                            return;
                        }
                        mView.showToast(error.message);
                    }

                    @Override
                    public void onNext(Session session) {
                        mCurrentSession = session;
                        mView.showFaceDetectActivity(mCurrentSession);
                    }
                }));
    }

    /**
     * A register session is authorized by the logged-in user's token and sends no loginField.
     */
    private Observable<Session> createSessionByRegister(String token, String faceLoginToken) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", "register");
        if (!TextUtils.isEmpty(faceLoginToken)) {
            fields.put("loginToken", faceLoginToken);
        }
        return createHttpInstance().addTokenHeader(token)
                .createApi(PluginsApi.class)
                .createSession(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.bindToLifecycle());
    }

    /**
     * A compare session sends the account as loginField and adds no user token, because the user
     * has not logged in.
     */
    private Observable<Session> createSessionByCompare(final String loginName, String faceLoginToken) {
        Map<String, String> fields = new HashMap<>();
        fields.put("type", "compare");
        fields.put("loginField", loginName);
        if (!TextUtils.isEmpty(faceLoginToken)) {
            fields.put("loginToken", faceLoginToken);
        }
        return createHttpInstance()
                .createApi(PluginsApi.class)
                .createSession(fields)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.bindToLifecycle());
    }

    private Observable<User> getUser(String key, String type) {
        return createHttpInstance().createApi(UserApi.class)
                .getUser(key, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.bindToLifecycle());
    }

    private Observable<UserResult> login(String username, String password) {
        // Builds a Basic credential by Base64-encoding "user:password" without line breaks; for
        // example, "a:b" gives "Basic YTpi".
        String auth = String.format("%s:%s", username, password);
        byte[] bytes = auth.getBytes();
        String authorization = String.format(
                "Basic %s",
                Base64.encodeToString(bytes, 0, bytes.length, Base64.NO_WRAP));
        return createHttpInstance().addTokenHeader("Authorization", authorization)
                .createApi(UserApi.class)
                .login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mActivityLifeProvider.bindToLifecycle());
    }

    /**
     * When a scan host is set, requests are pointed at host + "/api/" and a versioned Accept
     * header is added; otherwise the instance is returned as is.
     */
    private HttpUtils createHttpInstance() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        if (!TextUtils.isEmpty(mScanHost)) {
            httpUtils.setUrl(mScanHost + "/api/").addTokenHeader("Accept", "application/vnd.weldemex.v2+json");
        }
        return httpUtils;
    }

    private boolean isScanQrcode() {
        // Scan login needs both a host and a token; if either is empty, registration saves the
        // user through the view.
        return !TextUtils.isEmpty(mScanHost) && !TextUtils.isEmpty(mFaceLoginToken);
    }

    private boolean isQrcodeExipred(ErrorResult.Error error) {
        // An error counts as an expired code only when its code is 5 and its message contains
        // "token", ignoring case.
        return error.code == 5 && error.message.toLowerCase().contains("token");
    }
}
