/*
 * Base activity that wraps each screen in a shared layout with a toolbar. onCreate installs that
 * layout and finds the root container, and the subclass's setContentView(int) then inflates its
 * own layout into the container and binds ButterKnife. Returning a view from getCustomToolbar
 * replaces the default toolbar content; then the title, back icon and dividing line are never
 * looked up, and setTitle and setDividingLineVisible do nothing.
 */
package com.weldemex.kuozhi.clean.module.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.clean.widget.ESIconView;

public abstract class ToolbarBaseActivity<T extends BasePresenter> extends BaseActivity<T> {

    LinearLayout layoutRoot;
    ESIconView ivBack;
    View vDividingLine;
    TextView tvTitle;

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes a View rather than a layout id, so this class's setContentView(int) is not used
        // here; subclasses must call setContentView(int) only after super.onCreate, because
        // layoutRoot is set by initBaseViews.
        setContentView(LayoutInflater.from(this).inflate(R.layout.activity_base, null));
        initBaseViews();
        // Assigned after initBaseViews, so mContext is still null inside getCustomToolbar.
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, layoutRoot, true);
        ButterKnife.bind(this);
    }

    private void initBaseViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        View layoutToolbar = findViewById(R.id.tl_toolbar_layout);
        layoutRoot = findViewById(R.id.ll_root);
        View customToolbar = getCustomToolbar();
        if (customToolbar != null) {
            toolbar.removeView(layoutToolbar);
            toolbar.addView(customToolbar);
        } else {
            vDividingLine = findViewById(R.id.ll_dividing_line);
            tvTitle = findViewById(R.id.tv_title);
            ivBack = findViewById(R.id.iv_back);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void setDividingLineVisible(int visible) {
        if (vDividingLine != null) {
            vDividingLine.setVisibility(visible);
        }
    }

    protected View getCustomToolbar() {
        return null;
    }

    public void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }
}
