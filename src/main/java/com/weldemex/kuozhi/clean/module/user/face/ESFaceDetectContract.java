/*
 * Contract between the face-detect screen and its presenter: the view hands an image file to
 * uploadFaceImage, and the presenter answers through the view with loading dialogs, toasts, the
 * session state, an expired QR code, or a login after a compare or a register.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.content.Context;

import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import java.io.File;

public interface ESFaceDetectContract {

    interface View {
        void showFaceDetectResult(Session session);

        void onQrcodeExpired();

        void onFaceCompareSuccess(UserResult login);

        void onFaceRegisterSuccess(UserResult login);

        void showLoadingDialog(int stringId);

        void hideLoadingDialog();

        void showToast(String tips);

        void showToast(int tips);

        Context getContext();

        void close();
    }

    interface Presenter extends BasePresenter {
        void uploadFaceImage(File imageFile);
    }
}
