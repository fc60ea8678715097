/*
 * Stacks a centered ProgressBar and a full-size error TextView. The private show method makes the
 * layout visible with exactly one of the two children showing, and hideLoading hides the whole
 * layout. A screen calls showLoading before a request, then hideLoading or showError after it. The
 * reload listener sits on the error text, so it can be tapped only while the error shows.
 */
package com.weldemex.kuozhi.clean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldemex.kuozhi.R;

/**
 * Covers a screen's content while it loads (a progress bar) or after its load failed (a message to tap
 * for reload); gone once loaded.
 */
public class ESContentLoadingLayout extends FrameLayout {

    private ProgressBar mProgressBar;
    private TextView mErrorView;

    public ESContentLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.loading_bg_color);
        // Clickable, so touches on the cover are used up here and do not reach the content beneath
        // it.
        setClickable(true);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mErrorView = new TextView(context);
        mErrorView.setText(R.string.loading_error_reload);
        mErrorView.setGravity(Gravity.CENTER);
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hideLoading();
    }

    public void showLoading() {
        show(false);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    public void showError() {
        show(true);
    }

    private void show(boolean error) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(error ? GONE : VISIBLE);
        mErrorView.setVisibility(error ? VISIBLE : GONE);
    }

    public void setReloadClickListener(OnClickListener listener) {
        mErrorView.setOnClickListener(listener);
    }
}
