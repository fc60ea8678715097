/*
 * Binds the views of InputAccountActivity's layout to its fields and sends clicks on the drop-down
 * icon and the login button to its handlers, using ButterKnife's lookup helpers. Each lookup is
 * required, so the constructor expects the layout to be in place already. unbind undoes the
 * binding once: it clears the activity fields and detaches both click listeners, and any later
 * call throws.
 */
package com.weldemex.kuozhi.clean.module.user.face;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weldemex.kuozhi.R;

public class InputAccountActivity_ViewBinding implements Unbinder {
    /**
     * Activity whose fields are filled in; unbind sets this to null, which also marks the bindings
     * as cleared.
     */
    private InputAccountActivity target;

    /**
     * The views that get click listeners are kept here so unbind can detach those listeners again.
     */
    private View viewIvUserDrop;
    private View viewBtnLogin;

    @UiThread
    public InputAccountActivity_ViewBinding(InputAccountActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public InputAccountActivity_ViewBinding(final InputAccountActivity target, View source) {
        this.target = target;

        View view;
        target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
        // This view is both a field and a click target, so it is looked up once and then cast to
        // its type.
        view = Utils.findRequiredView(source, R.id.iv_user_drop, "field 'ivUserDrop' and method 'onDropListClick'");
        target.ivUserDrop = Utils.castView(view, R.id.iv_user_drop, "field 'ivUserDrop'", ImageView.class);
        viewIvUserDrop = view;
        // ButterKnife's debouncing listener drops repeated clicks that arrive before the first one
        // is handled, so rapid taps call onDropListClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onDropListClick(clickedView);
            }
        });
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onNextClick'");
        target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
        viewBtnLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClick(clickedView);
            }
        });
        target.rlPassword = Utils.findRequiredViewAsType(source, R.id.rl_password, "field 'rlPassword'", RelativeLayout.class);
        target.vUsernameUnderline = Utils.findRequiredView(source, R.id.v_username_underline, "field 'vUsernameUnderline'");
    }

    @Override
    @CallSuper
    public void unbind() {
        InputAccountActivity target = this.target;
        // A second unbind fails fast, because the fields and saved views are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etUsername = null;
        target.ivUserDrop = null;
        target.etPassword = null;
        target.btnLogin = null;
        target.rlPassword = null;
        target.vUsernameUnderline = null;

        // Detaching the listeners stops the views from holding the anonymous listeners, which
        // capture the activity.
        viewIvUserDrop.setOnClickListener(null);
        viewIvUserDrop = null;
        viewBtnLogin.setOnClickListener(null);
        viewBtnLogin = null;
    }
}
