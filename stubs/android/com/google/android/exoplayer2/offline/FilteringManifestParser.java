// Stand-in for ExoPlayer 2 (a media renderer, not served at this API): only what the replay screen calls.
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;

import java.util.List;

public class FilteringManifestParser {
    public FilteringManifestParser(HlsPlaylistParser parser, List<Object> streamKeys) {
    }
}
