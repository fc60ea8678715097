package com.weldemex.v3.eslive.entity

/**
 * A live class's replay: length in ms; screen-type changes ("doc" or "camera" fills the main view), courseware
 * pages and blackboard pictures, each from its time on; the spans in which the desktop is shared.
 */
class Replay(
        val title: String,
        val length: Long,
        val videos: List<ReplayVideo>,
        val screenTypes: List<Mark>,
        val courseWares: List<Mark>,
        val blackboards: List<Mark>,
        val shares: List<Span>) {

    class Mark(val time: Long, val value: String)

    class Span(val start: Long, val end: Long)
}
