// Stand-in for ExoPlayer 2 (a media renderer, not served at this API): only what the replay screen calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.upstream.DataSource;

/** The media at a URI; the stand-in player reads nothing from it. */
public class HlsMediaSource {

    public static class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public Factory setPlaylistParser(FilteringManifestParser parser) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource();
        }
    }
}
