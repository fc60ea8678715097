/*
 * Contract for entering an account before face login: the presenter lists known usernames, checks
 * an account's face registration and registers a face with account and password; the view shows
 * the flag, a face-detect session, a login to save, loading or toasts.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import com.weldemex.kuozhi.clean.bean.Session;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;
import com.weldemex.kuozhi.v3.model.result.UserResult;

public interface InputAccountContract {

    interface View {
        void setFaceRegistered(int faceRegistered);

        void showFaceDetectActivity(Session session);

        void saveUser(UserResult userResult);

        void showLoadingDialog(int stringId);

        void hideLoadingDialog();

        void onQrcodeExpired();

        void showToast(String message);

        void showToast(int messageId);
    }

    interface Presenter extends BasePresenter {
        String[] getUsernameLists();

        void checkUserFaceRegistered(String account);

        void registerFace(String account, String password);
    }
}
