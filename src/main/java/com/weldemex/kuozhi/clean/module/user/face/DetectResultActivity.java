/*
 * Shows the result of a face registration or comparison. getActivityType maps the intent extras
 * (session, type, scan host and login token) to a FaceDetectError code, and init picks the display
 * method for that code. Some results also schedule an automatic close after AUTO_CLOSE_DURATION
 * seconds. Whether the flow came from a QR scan (host and token both non-empty) decides which
 * buttons appear and how close leaves the screen. Retrying relaunches face detection with the same
 * extras and finishes this screen.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.http.SubscriberProcessor;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.v3.ui.LoginActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

import utils.ActivityUtils;

public class DetectResultActivity extends ToolbarBaseActivity {

    /**
     * Codes returned by getActivityType; it returns 0 when none match, and init then changes no
     * views.
     */
    public final class FaceDetectError {
        public final static int REGISTER_TIMEOUT = 1;
        public final static int COMPARED_TIMEOUT = 2;
        public final static int QRCODE_EXPIRED = 3;
        public static final int REGISTER_SUCCESSED = 4;
        public static final int COMPARE_SUCCESSED = 5;
        public static final int REGISTER_FAILED = 6;
        public static final int COMPARE_FAILED = 7;
        public static final int LAST_FAILED = 8;
    }

    @BindView(R.id.iv_face_result)
    ImageView ivFaceResult;
    @BindView(R.id.tv_face_detect_result)
    TextView tvFaceDetectResult;
    @BindView(R.id.tv_face_detect_result_detail)
    TextView tvFaceDetectResultDetail;
    @BindView(R.id.btn_detect_again)
    Button btnDetectAgain;
    @BindView(R.id.btn_detect_later)
    Button btnDetectLater;
    private Session mSession;

    private String mFaceLoginToken;
    private String mScanHost;
    /**
     * A value of 1 marks a timeout result and makes close retry; it is -1 when the extra is
     * absent.
     */
    private int mType;
    private Subscription mCloseSubscription;

    private static final String FACE_LOGIN_TOKEN = "face_login_token";
    private static final String SCAN_HOST = "scan_host";
    public static final String SESSION = "session";

    public static final String TYPE = "type";

    /**
     * Delay in seconds before delayClose calls close.
     */
    private static final int AUTO_CLOSE_DURATION = 3;


    /**
     * Without a type extra, mType is -1, so the result comes only from the session.
     */
    public static void launch(Context context, Session session, String scanHost, String faceLoginToken) {
        Intent intent = new Intent(context, DetectResultActivity.class);
        intent.putExtra(SESSION, session);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, faceLoginToken);
        context.startActivity(intent);
    }

    /**
     * Passing type 1 selects the timeout results when the session type matches, and makes an
     * automatic close retry detection.
     */
    public static void launch(Context context, Session session, int type, String scanHost, String faceLoginToken) {
        Intent intent = new Intent(context, DetectResultActivity.class);
        intent.putExtra(SESSION, session);
        intent.putExtra(TYPE, type);
        intent.putExtra(SCAN_HOST, scanHost);
        intent.putExtra(FACE_LOGIN_TOKEN, faceLoginToken);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_result);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        setTitle(getString(R.string.face_detect_title));
        setDividingLineVisible(View.VISIBLE);
        mSession = (Session) getIntent().getSerializableExtra(SESSION);
        mFaceLoginToken = getIntent().getStringExtra(FACE_LOGIN_TOKEN);
        mScanHost = getIntent().getStringExtra(SCAN_HOST);
        mType = getIntent().getIntExtra(TYPE, -1);

        // A result of 0 has no case, so every view keeps its initial state from the layout.
        switch (getActivityType()) {
            case FaceDetectError.REGISTER_TIMEOUT:
                displayFirstFaceDetectTimeOut();
                break;
            case FaceDetectError.COMPARED_TIMEOUT:
                displayFaceDetectTimeOut();
                break;
            case FaceDetectError.QRCODE_EXPIRED:
                displayQrcodeExpired();
                delayClose();
                break;
            case FaceDetectError.REGISTER_SUCCESSED:
                displayRegisterSuccess();
                delayClose();
                break;
            case FaceDetectError.COMPARE_SUCCESSED:
                displaySuccess();
                delayClose();
                break;
            case FaceDetectError.REGISTER_FAILED:
                displayRegisterFailed();
                // In the QR flow a failure closes itself after the delay; otherwise the retry and
                // later buttons wait for the user.
                if (isScanQrcode()) {
                    delayClose();
                }
                break;
            case FaceDetectError.COMPARE_FAILED:
                displayFailed();
                if (isScanQrcode()) {
                    delayClose();
                }
                break;
            case FaceDetectError.LAST_FAILED:
                displayLastFailed();
                if (isScanQrcode()) {
                    delayClose();
                }else {
                    ActivityUtils.finishActivity(InputAccountActivity.class);
                }
                break;
        }

    }

    private void showFaceDetectActivity() {
        // Passes the same session, host and token on, so a retry keeps the QR context.
        ESFaceDetectActivity.launch(this, mSession, mScanHost, mFaceLoginToken);
    }


    @OnClick({R.id.btn_detect_again, R.id.btn_detect_later})
    public void onClick(View view) {
        if (view.getId() == R.id.btn_detect_again) {
            showFaceDetectActivity();
            // Finishing after the launch keeps this result screen out of the back stack.
            finish();
        } else if (view.getId() == R.id.btn_detect_later) {
            ActivityUtils.finishToActivity(LoginActivity.class,false);
        }
    }

    private void displayRegisterSuccess() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_success);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_setting_success);
    }

    private void displayRegisterFailed() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_setting_failed);
        if (!isScanQrcode()) {
            btnDetectAgain.setVisibility(View.VISIBLE);
            btnDetectAgain.setText(R.string.face_setting_again);
            btnDetectLater.setVisibility(View.VISIBLE);
            btnDetectLater.setText(R.string.face_setting_later);
        }
    }

    private void displaySuccess() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_success);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_success);
    }

    private void displayFailed() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_failed);
        if (!isScanQrcode()) {
            btnDetectAgain.setVisibility(View.VISIBLE);
            btnDetectAgain.setText(R.string.face_detect_again);
        }
    }
    /**
     * The last failure shows a detail line instead of retry buttons.
     */
    private void displayLastFailed(){
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_result_failed);
        tvFaceDetectResultDetail.setVisibility(View.VISIBLE);

    }

    private void displayQrcodeExpired() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_qrcode_expired);
    }

    /**
     * Same as displayFirstFaceDetectTimeOut except for the retry label, which uses the detect
     * wording instead of the setting wording.
     */
    private void displayFaceDetectTimeOut() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_time_out);
        btnDetectAgain.setVisibility(View.VISIBLE);
        btnDetectAgain.setText(R.string.face_detect_again);
    }

    private void displayFirstFaceDetectTimeOut() {
        ivFaceResult.setVisibility(View.VISIBLE);
        ivFaceResult.setImageResource(R.drawable.face_detect_failed);
        tvFaceDetectResult.setVisibility(View.VISIBLE);
        tvFaceDetectResult.setText(R.string.face_detect_time_out);
        btnDetectAgain.setVisibility(View.VISIBLE);
        btnDetectAgain.setText(R.string.face_setting_again);
    }

    /**
     * 定时关闭界面
     */
    private void delayClose() {
        // Emits once after AUTO_CLOSE_DURATION seconds; close runs on completion, unless the screen
        // was destroyed first.
        mCloseSubscription = Observable.just(1)
                .delay(AUTO_CLOSE_DURATION, TimeUnit.SECONDS)
                .subscribe(new SubscriberProcessor<Integer>() {
                    @Override
                    public void onCompleted() {
                        close();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // It is null when this result scheduled no automatic close.
        if (mCloseSubscription != null) {
            mCloseSubscription.unsubscribe();
        }
    }

    /**
     * 关闭界面
     */
    @Override
    public void close() {
        // Example: with type 1 and no session, getActivityType returns QRCODE_EXPIRED and
        // delayClose runs, so three seconds later this branch starts detection again instead of
        // closing.
        if (mType == 1) {//type 为 1 时重新检测
            // performClick runs the bound click listener, so this takes the same path as a tap on
            // the retry button.
            btnDetectAgain.performClick();
            return;
        }

        if (isScanQrcode()) {
            // finishAffinity also finishes the activities below this one in the task that share
            // its affinity.
            finishAffinity();
            return;
        } else {
            finish();
        }
    }

    /**
     * Order matters. The timeout checks come first (they need a session), then the null session,
     * then successes.
     * Last-failed is checked before the register and compare failures, so it wins over the session
     * type.
     */
    public int getActivityType() {
        if (1 == mType && mSession != null && TextUtils.equals("register", mSession.getType())) {
            return FaceDetectError.REGISTER_TIMEOUT;
        }
        if (1 == mType && mSession != null && TextUtils.equals("compare", mSession.getType())) {
            return FaceDetectError.COMPARED_TIMEOUT;
        }
        if (mSession == null) {
            return FaceDetectError.QRCODE_EXPIRED;
        }
        if (TextUtils.equals("successed", mSession.getStatus()) &&
                TextUtils.equals("register", mSession.getType())) {
            return FaceDetectError.REGISTER_SUCCESSED;
        }
        if (TextUtils.equals("successed", mSession.getStatus()) &&
                TextUtils.equals("compare", mSession.getType())) {
            return FaceDetectError.COMPARE_SUCCESSED;
        }
        if (TextUtils.equals("failed", mSession.getStatus()) &&
                TextUtils.equals("1",mSession.getLastFailed())){
            return FaceDetectError.LAST_FAILED;
        }
        if (TextUtils.equals("failed", mSession.getStatus()) &&
                TextUtils.equals("register", mSession.getType())) {
            return FaceDetectError.REGISTER_FAILED;
        }
        if (TextUtils.equals("failed", mSession.getStatus()) &&
                TextUtils.equals("compare", mSession.getType())) {
            return FaceDetectError.COMPARE_FAILED;
        }
        // Reached when the status is neither successed nor failed, or when the type is neither
        // register nor compare and lastFailed is not "1".
        return 0;
    }

    private boolean isScanQrcode() {
        // Only true when both values are non-empty, e.g. a host with a null token gives false.
        return !(TextUtils.isEmpty(mScanHost) || TextUtils.isEmpty(mFaceLoginToken));
    }
}
