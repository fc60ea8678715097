/*
 * A Dialog whose content is built in code: a vertical, centered LinearLayout with 16dp padding
 * holds a default ProgressBar above a message TextView. Instances come only from create, since the
 * constructor is private. setMessage changes the text and setTextVisible shows or hides it. A
 * touch outside the dialog does not dismiss it.
 */
package com.weldemex.kuozhi.v3.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import utils.AppUtils;

/**
 * A loading dialog: a spinner and a message under it; back cancels it.
 */
public class LoadDialog extends Dialog {

    private TextView mMessage;

    private LoadDialog(Context context) {
        super(context);
        int padding = AppUtils.dp2px(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        layout.addView(mMessage);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public static LoadDialog create(Context context) {
        return new LoadDialog(context);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setTextVisible(int visibility) {
        mMessage.setVisibility(visibility);
    }
}
