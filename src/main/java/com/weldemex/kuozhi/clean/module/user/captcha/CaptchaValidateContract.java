/*
 * Contract for the slide captcha screen: the presenter fetches a DragCaptcha for onShowCaptcha,
 * checks the user's slide and passes the captcha token to onValidateSuccess when it passes.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import com.weldemex.kuozhi.clean.bean.DragCaptcha;
import com.weldemex.kuozhi.clean.module.base.BasePresenter;

public interface CaptchaValidateContract {

    interface View {

        void onShowCaptcha(DragCaptcha dragCaptcha);

        void onValidateSuccess(String captchaToken);

        void showLoading(boolean isShow);

        void setEnableSlideView(boolean isEnable);

        void showToast(String message);
    }

    interface Presenter extends BasePresenter {

        void onRequestCaptcha();

        void onValidateCaptcha(String token, String captcha);
    }
}
