/*
 * Shows a slider captcha in a dialog and returns a token once the server accepts the answer. When
 * the view is created, the dialog builds a presenter for the type from its arguments and asks it
 * for a captcha. When one arrives, the background is loaded by URL with Glide and the jigsaw piece
 * is decoded from Base64, and both go to the image view. Moving the slider shifts the piece by
 * progress / 10000; releasing it sends the offset in source-image pixels, with the captcha token,
 * to the presenter. On success the listener gets the token and the dialog closes; destroying the
 * view cancels pending requests.
 */
package com.weldemex.kuozhi.clean.module.user.captcha;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weldemex.eslive.GlideApp;
import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.DragCaptcha;
import com.weldemex.kuozhi.clean.module.base.BaseDialogFragment;
import com.weldemex.kuozhi.clean.widget.ValidateImageView;
import com.weldemex.kuozhi.clean.widget.slide.SlideView;

import utils.ImageUtils;

/**
 * 滑动验证弹窗
 */
public class CaptchaValidateDialog extends BaseDialogFragment<CaptchaValidateContract.Presenter> implements CaptchaValidateContract.View {
    /**
     * Argument key for the captcha type; it is read in onViewCreated and passed to the presenter.
     */
    public static final String TYPE = "type";
    SlideView sbValidate;
    ValidateImageView vivCaptcha;
    View esLoading;
    DismissListener mDismissListener;
    int originalWidth;
    String mType;
    int width;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog's window exists by then; it centres the window, sizes
        // it to its content and clears the default background so only the layout draws.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.activity_validate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sbValidate = view.findViewById(R.id.sv_validate);
        vivCaptcha = view.findViewById(R.id.viv_captcha);
        esLoading = view.findViewById(R.id.es_loading);
        // The arguments are set by newInstance; this line assumes the dialog was created through
        // it.
        mType = getArguments().getString(TYPE);
        sbValidate.setMax(10000);
        sbValidate.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                vivCaptcha.setMove(progress * 0.0001);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The presenter is created after the views are found, because onRequestCaptcha at once
        // calls back showLoading and setEnableSlideView.
        mPresenter = new CaptchaValidatePresenter(this, mType);
        mPresenter.onRequestCaptcha();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests still running when the dialog is closed must not reach its views.
        mPresenter.unsubscribe();
    }

    /**
     * Stores the type in the fragment arguments, which Android restores when it re-creates the
     * fragment.
     */
    public static CaptchaValidateDialog newInstance(String type) {
        Bundle bundle = new Bundle();
        CaptchaValidateDialog validateDialog = new CaptchaValidateDialog();
        bundle.putString(TYPE, type);
        validateDialog.setArguments(bundle);
        return validateDialog;
    }

    public void setDismissListener(DismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    @Override
    public void onShowCaptcha(final DragCaptcha dragCaptcha) {
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                try {
                    // Each new captcha, including the one re-requested after a failed answer,
                    // hides the loader, enables the slider and resets the piece and the slider to
                    // the start.
                    showLoading(false);
                    sbValidate.setEnabled(true);
                    initValidate();
                    originalWidth = resource.getWidth();
                    String jigsawStr = dragCaptcha.getJigsaw();
                    // Only the text after the first comma is decoded, so a data-URI prefix ending
                    // in "base64," is dropped; with no comma, indexOf gives -1 and the whole
                    // string is decoded.
                    byte[] jigsawImgBase = Base64.decode(jigsawStr.substring(jigsawStr.indexOf(",") + 1), Base64.DEFAULT);
                    Bitmap jigsawBitmap = ImageUtils.bytes2Bitmap(jigsawImgBase);
                    // The display width is the window width minus the margin on both sides, e.g.
                    // 800 px − 2 × 16 px = 768 px.
                    int marginDimens = getResources().getDimensionPixelSize(R.dimen.captcha_margin) * 2;
                    int captchaWidth = getDialog().getWindow().getDecorView().getWidth() - marginDimens;
                    vivCaptcha.setResource(resource, jigsawBitmap, captchaWidth);
                    vivCaptcha.invalidate();
                    sbValidate.setSeekBarTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Scaling by the background bitmap's own width gives the answer in
                                // source-image pixels whatever the displayed size is, e.g. 0.4 ×
                                // 300 = 120.
                                int deltaX = (int) (resource.getWidth() * vivCaptcha.getBitmapDeltaX());
                                mPresenter.onValidateCaptcha(dragCaptcha.getToken(), deltaX + "");
                            }
                            // Returning false lets the SeekBar still handle the touch and move its
                            // thumb.
                            return false;
                        }
                    });
                } catch (Exception error) {
                    // Any exception while setting up the captcha is only logged.
                    Log.e("flag--", "onResourceReady: " + error.getMessage());
                }
            }
        };

        // Tying the load to this fragment lets Glide drop the request when the fragment's
        // lifecycle ends.
        GlideApp.with(this)
                .asBitmap()
                .load(dragCaptcha.getUrl())
                .into(simpleTarget);
    }

    /**
     * Called by the presenter when the server reports a true status; the token is the encoded key
     * that was sent, and the listener must be set before this point.
     */
    @Override
    public void onValidateSuccess(String captchaToken) {
        mDismissListener.close(captchaToken);
        this.dismiss();
    }

    @Override
    public void showLoading(boolean isShow) {
        // GONE hides the loader without reserving its space.
        int visible = isShow ? View.VISIBLE : View.GONE;
        esLoading.setVisibility(visible);
    }

    @Override
    public void setEnableSlideView(boolean isEnable) {
        sbValidate.setEnabled(isEnable);
    }

    private void initValidate() {
        vivCaptcha.init();
        sbValidate.setProgress(0);
    }

    /**
     * Receives the accepted captcha token before the dialog dismisses itself.
     */
    public interface DismissListener {
        void close(String captchaToken);
    }
}
