/*
 * Runs the face liveness capture screen and hands its result to ESFaceDetectPresenter. launch
 * packs a session, scan host and token into the intent, onCreate configures the face SDK and
 * builds the presenter from those extras, and the SDK callbacks then feed it. On success the best
 * frame is written to a per-user file and uploaded, and the presenter calls back through the
 * contract methods to show the result screen, return to LoginActivity or close. Cancelling the
 * loading dialog or destroying the activity cancels the presenter's pending requests.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.FaceLivenessExpActivity;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.utils.biz.TestpaperFragmentHelper;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.result.UserResult;
import com.weldemex.kuozhi.v3.ui.LoginActivity;
import com.weldemex.kuozhi.v3.view.dialog.LoadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import utils.ActivityUtils;
import utils.FileIOUtils;
import utils.FileUtils;

public class ESFaceDetectActivity extends FaceLivenessExpActivity implements ESFaceDetectContract.View {

    private static final String SESSION = "session";
    private static final String FACE_LOGIN_TOKEN = "face_login_token";
    private static final String SCAN_HOST = "scan_host";
    private ESFaceDetectContract.Presenter mPresenter;

    private String mFaceLoginToken;
    private String mScanHost;
    private Session mSession;
    private LoadDialog loadDialog;

    /**
     * The session travels as a Serializable extra and the host and token as strings. onCreate
     * reads them back under the same three keys, so a key changed here must also change there.
     */
    public static void launch(Context context, Session session, String host, String token) {
        Intent intent = new Intent(context, ESFaceDetectActivity.class);
        intent.putExtra(SESSION, session);
        intent.putExtra(SCAN_HOST, host);
        intent.putExtra(FACE_LOGIN_TOKEN, token);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the shared face SDK instance before the presenter exists, and rewrites its
        // settings each time this screen is created.
        initFaceSDK();
        mSession = (Session) getIntent().getSerializableExtra(SESSION);
        mFaceLoginToken = getIntent().getStringExtra(FACE_LOGIN_TOKEN);
        mScanHost = getIntent().getStringExtra(SCAN_HOST);
        mPresenter = new ESFaceDetectPresenter(this, mSession, mFaceLoginToken, mScanHost);
        loadDialog = LoadDialog.create(this);
        // Cancelling the dialog, for example with Back, unsubscribes the upload and polling, but
        // the screen itself is not closed.
        loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.unsubscribe();
            }
        });
        loadDialog.setTextVisible(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here keeps pending upload or poll callbacks from reaching this finished
        // view.
        mPresenter.unsubscribe();
    }

    @Override
    protected void onFaceDetectSuccess(HashMap<String, String> base64ImageMap) {
        // Only the image under the key bestImage0 is used. It arrives as Base64 text and is
        // decoded to raw image bytes.
        String imageBase64 = base64ImageMap.get("bestImage0");
        byte[] base64Byte = Base64.decode(imageBase64, Base64.DEFAULT);
        String filename = mSession.getUser().getUsername();
        // The file is named after the session user's username, inside a path built from the app's
        // current domain. Any older file at that path is deleted first, so repeated captures by
        // the same user replace one file.
        String path = TestpaperFragmentHelper.getFaceImagePath(WeldemexApp.app.domain, filename);
        File file = new File(path);
        FileUtils.createFileByDeleteOldFile(file);
        FileIOUtils.writeFileFromBytesByStream(file, base64Byte);
        // The presenter uploads this file, polls for the outcome and reports back through
        // showFaceDetectResult and the success or close callbacks.
        mPresenter.uploadFaceImage(file);
    }

    @Override
    protected void onFaceDetectTimeout() {
        // A timed-out capture goes straight to the result screen with the argument 1 and the
        // original session, and no upload happens.
        DetectResultActivity.launch(this, mSession, 1, mScanHost, mFaceLoginToken);
        finish();
    }

    @Override
    public void showFaceDetectResult(Session session) {
        // Unlike the timeout and expiry paths, this does not finish. The presenter follows up with
        // close or a return to LoginActivity.
        DetectResultActivity.launch(this, session, mScanHost, mFaceLoginToken);
    }

    @Override
    public void onQrcodeExpired() {
        // For an expired code the result screen receives a null session, while the scan host and
        // token still pass through.
        DetectResultActivity.launch(this, null, mScanHost, mFaceLoginToken);
        finish();
    }

    @Override
    public void onFaceCompareSuccess(UserResult login) {
        // The login result is posted sticky with code 26, so a subscriber that registers later
        // still receives it. The register path in onFaceRegisterSuccess posts nothing.
        EventBus.getDefault().postSticky(new MessageEvent<>(login, 26));
        ActivityUtils.finishToActivity(LoginActivity.class, false);
    }

    @Override
    public void onFaceRegisterSuccess(UserResult login) {
        ActivityUtils.finishToActivity(LoginActivity.class, false);
    }

    @Override
    public void showLoadingDialog(int stringId) {
        if (loadDialog != null) {
            // A stringId of 0 gives an empty message instead of a resource lookup.
            if (stringId == 0) {
                loadDialog.setMessage("");
            } else {
                loadDialog.setMessage(getString(stringId));
            }
            loadDialog.show();
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void showToast(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(int tips) {
        Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void close() {
        finish();
    }

    private void initFaceSDK() {
        FaceSDKManager.getInstance().initialize(this, Config.licenseID, Config.licenseFileName);
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        // TIME_DETECT_MODULE is a static field, so this value applies to every later detection in
        // the process, not just this screen.
        FaceEnvironment.TIME_DETECT_MODULE = 90000;
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadDown);
        livenessList.add(LivenessTypeEnum.HeadLeft);
        livenessList.add(LivenessTypeEnum.HeadRight);
        livenessList.add(LivenessTypeEnum.HeadLeftOrRight);

        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // Six candidate actions are listed and random mode is on with a random count of 3, so the
        // requested actions are drawn from this list rather than run as a fixed sequence.
        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40);
        config.setCropFaceValue(400);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(128);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        int livenessRandomCount = 3;
        config.setLivenessRandomCount(livenessRandomCount);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }
}
