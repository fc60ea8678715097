/*
 * The login screen. Its button starts the face flow through InputAccountActivity.launch with no
 * account given, and the login comes back as a sticky EventBus event instead of an activity
 * result. onLoginEvent acts only on FACE_LOGIN and PASSWORD_LOGIN events. It puts the token in the
 * app-wide static that later requests read, saves the user for the current school and shows their
 * nickname.
 */
package com.weldemex.kuozhi.v3.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.bean.MessageEvent;
import com.weldemex.kuozhi.clean.data.UserData;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;
import com.weldemex.kuozhi.clean.module.user.face.InputAccountActivity;
import com.weldemex.kuozhi.v3.WeldemexApp;
import com.weldemex.kuozhi.v3.model.result.UserResult;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: the login screen.
 */
public class LoginActivity extends ToolbarBaseActivity {

    /** The login after a face compare, and the user who gave the password to register a face. */
    public static final int FACE_LOGIN = 26;
    public static final int PASSWORD_LOGIN = 27;

    private TextView tvLoginUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login_title));
        tvLoginUser = findViewById(R.id.tv_login_user);
        findViewById(R.id.btn_face_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputAccountActivity.launch(LoginActivity.this, null, null);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The face flow posts its logins sticky: they arrive here when this screen shows again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event reaches a stopped screen; a sticky event
        // waits for the next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onLoginEvent(MessageEvent<?> event) {
        if (event.getType() != FACE_LOGIN && event.getType() != PASSWORD_LOGIN) {
            return;
        }
        // Removed once handled, so the next registration does not log in again from the same
        // event.
        EventBus.getDefault().removeStickyEvent(event);
        // The body is taken as a UserResult for both login types.
        UserResult login = (UserResult) event.getMessageBody();
        WeldemexApp.token = login.token;
        new UserData(WeldemexApp.app, WeldemexApp.domain).save(login.user);
        tvLoginUser.setText(getString(R.string.login_user, login.user.nickname));
    }
}
