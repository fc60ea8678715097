package com.weldemex.v3.eslive.entity

/** A video of the replay, played from start to end (ms into the replay); useFor is "camera" or "share". */
class ReplayVideo(val url: String, val useFor: String, val start: Long, val end: Long)
