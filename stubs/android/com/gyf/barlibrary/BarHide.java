// Stand-in for ImmersionBar's BarHide (com.gyf.barlibrary, not served): which system bars to hide.
package com.gyf.barlibrary;

import android.view.View;

public enum BarHide {
    FLAG_SHOW_BAR(0),
    FLAG_HIDE_NAVIGATION_BAR(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    final int flags;

    BarHide(int flags) {
        this.flags = flags;
    }
}
