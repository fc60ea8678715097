package com.weldemex.kuozhi.clean.module.base;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.trello.navi.component.support.NaviAppCompatActivity;

/**
 * Base of the app's screens: a Navi activity, so that presenters can bind to its lifecycle.
 */
public abstract class BaseActivity<T extends BasePresenter> extends NaviAppCompatActivity {

    protected T mPresenter;

    public void close() {
        finish();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(@StringRes int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
