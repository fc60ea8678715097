/*
 * Passes the range, position, listeners and enabled state on to an inner full-width SeekBar, so
 * callers never handle the SeekBar directly.
 */
package com.weldemex.kuozhi.clean.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * The captcha's slider: a SeekBar inside.
 */
public class SlideView extends FrameLayout {

    private final SeekBar mSeekBar;

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMax(int max) {
        mSeekBar.setMax(max);
    }

    /**
     * Moves the thumb from code, and a change listener sees this move with fromUser false.
     */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passed on to the SeekBar because disabling the FrameLayout alone would leave the SeekBar
        // draggable.
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mSeekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarTouchListener(View.OnTouchListener listener) {
        mSeekBar.setOnTouchListener(listener);
    }
}
