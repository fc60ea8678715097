package com.weldemex.v3.eslive.util

/** What fills the replay's main view: the document wall or the video. */
enum class DisplayMode {
    DOC_MODE, VIDEO_MODE
}
