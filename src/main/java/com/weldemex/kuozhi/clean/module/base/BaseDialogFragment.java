package com.weldemex.kuozhi.clean.module.base;

import android.support.v4.app.DialogFragment;
import android.widget.Toast;

/**
 * Base of the app's dialogs: a presenter and toasts, like BaseActivity.
 */
public abstract class BaseDialogFragment<T extends BasePresenter> extends DialogFragment {

    protected T mPresenter;

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
