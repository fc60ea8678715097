// Stand-in for ExoPlayer 2 (a media renderer, not served at this API): only what the replay screen calls.
// It renders nothing: it reports READY after prepare and seek processed after seekTo (on the main looper, as
// the real player does) and keeps the position, which runs on SystemClock while ready and playWhenReady.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long position;
    private long since;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(HlsMediaSource source) {
        handler.removeCallbacksAndMessages(null);
        position = 0;
        state = STATE_BUFFERING;
        handler.post(() -> {
            since = SystemClock.uptimeMillis();
            state = STATE_READY;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        });
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        since = SystemClock.uptimeMillis();
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onSeekProcessed();
            }
        });
    }

    public long getCurrentPosition() {
        boolean running = playWhenReady && state == STATE_READY;
        return position + (running ? SystemClock.uptimeMillis() - since : 0);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        position = getCurrentPosition();
        since = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }
}
