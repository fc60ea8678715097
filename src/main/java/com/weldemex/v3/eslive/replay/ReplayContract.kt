package com.weldemex.v3.eslive.replay

import android.support.annotation.StringRes
import com.weldemex.v3.eslive.blackboard.BlackboardContract
import com.weldemex.v3.eslive.courseware.CourseWareContract
import com.weldemex.v3.eslive.entity.ReplayVideo
import com.weldemex.v3.eslive.util.DisplayMode

interface ReplayContract {

    interface View {
        var presenter: Presenter
        var blackboardView: BlackboardContract.View
        var courseWareView: CourseWareContract.View

        fun setTitleText(title: String)

        fun showDesktopShareUI()

        fun hideDesktopShareUI()

        fun showErrorMessage(message: String)

        fun showErrorMessage(@StringRes messageId: Int)

        fun showLoading()

        fun hideLoading()

        fun setTotalTime(millisTime: Long)

        fun incrementPlayTime(millisTime: Long)

        fun showReplayFinished()

        fun switchDisplayMode(displayMode: DisplayMode)

        fun getPlayerCurrentPosition(): Int

        /** Whether the video is ready to play (also while paused). */
        fun isPlaying(): Boolean

        fun playVideo(replayVideo: ReplayVideo)

        fun pauseVideo()

        /** Seeks the current video to a time inside it (ms). */
        fun seekVideo(time: Long)

        fun stopVideo()
    }

    interface Presenter : BlackboardContract.Presenter, CourseWareContract.Presenter {
        /** The screen type at the current time: "camera" when the camera video fills the main view. */
        val screenType: String

        fun start()

        fun stop()

        fun startReplay()

        fun pauseReplay()

        fun seekReplay(millisTime: Long)

        fun videoSeekComplete()

        fun videoPlayComplete()

        fun videoPrepareComplete()
    }
}
