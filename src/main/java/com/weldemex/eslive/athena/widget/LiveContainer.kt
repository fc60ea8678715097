package com.weldemex.eslive.athena.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout

/**
 * Holds the wall or the video. The one that floats over the main view (a child of the root RelativeLayout) can
 * be dragged; the replay screen keeps its position when the two swap.
 */
class LiveContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var dx = 0f
    private var dy = 0f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (parent !is RelativeLayout) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dx = x - event.rawX
                dy = y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                x = event.rawX + dx
                y = event.rawY + dy
            }
        }
        return true
    }
}
