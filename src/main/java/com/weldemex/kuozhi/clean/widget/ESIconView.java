/*
 * Adds nothing to AppCompatTextView. The three constructors pass straight to it, so the view can
 * be made in code or inflated from layout XML, with or without a style attribute.
 */
package com.weldemex.kuozhi.clean.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A tappable icon drawn as text (the toolbar's back control).
 */
public class ESIconView extends AppCompatTextView {

    public ESIconView(Context context) {
        super(context);
    }

    public ESIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ESIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
