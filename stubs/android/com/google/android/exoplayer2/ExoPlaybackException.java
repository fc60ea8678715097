// Stand-in for ExoPlayer 2 (a media renderer, not served at this API): only what the replay screen calls.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
}
