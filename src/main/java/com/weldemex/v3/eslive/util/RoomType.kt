package com.weldemex.v3.eslive.util

/** A NORMAL room has a wall (courseware and blackboard) beside the video; a QING room has only the video. */
enum class RoomType {
    NORMAL, QING
}
