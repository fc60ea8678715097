package com.weldemex.kuozhi.v3.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.module.base.ToolbarBaseActivity;

/**
 * The launcher: the login screen.
 */
public class LoginActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login_title));
    }
}
