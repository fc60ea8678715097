package com.weldemex.eslive.athena.player;

import android.view.View;
import android.widget.MediaController;

/**
 * A media controller bar: shown over an anchor view, hidden after a timeout.
 */
public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void setAnchorView(View view);

    boolean isShowing();

    void showOnce(View view);

    void hide();

    interface OnShowListener {
        void onShown();
    }

    interface OnHiddenListener {
        void onHidden();
    }
}
