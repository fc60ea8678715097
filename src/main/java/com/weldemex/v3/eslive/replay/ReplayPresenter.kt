/*
 * Runs a replay's clock and keeps the view in step with it. start fetches the Replay, bound to the
 * activity until DESTROY. startReplay and pauseReplay switch the one-second ticker, and seekReplay
 * jumps the clock. Each tick moves the time forward, from the wall clock when no video covers it
 * or from the player's position when one does. update then works out the screen type, video,
 * courseware page, blackboard and share state for that time and tells the view only what changed.
 */
package com.weldemex.v3.eslive.replay

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.android.ActivityEvent
import com.weldemex.kuozhi.clean.bean.ErrorResult
import com.weldemex.kuozhi.clean.http.HttpUtils
import com.weldemex.kuozhi.clean.http.SubscriberProcessor
import com.weldemex.v3.eslive.entity.Replay
import com.weldemex.v3.eslive.entity.ReplayVideo
import com.weldemex.v3.eslive.util.DisplayMode
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The full address comes from the caller, with the token sent as a query parameter.
 */
internal interface ReplayApi {
    @GET
    fun getReplay(@Url url: String, @Query("token") token: String): Observable<Replay>
}

/**
 * Loads the replay and plays it: a tick on the main looper moves the play time on (with the current video's
 * position while one plays) and brings the view to what the replay shows at that time.
 */
class ReplayPresenter(
        private val token: String,
        private val httpUrl: String,
        private val view: ReplayContract.View,
        private val lifecycleProvider: LifecycleProvider<ActivityEvent>) : ReplayContract.Presenter {

    override var screenType = ""
        private set
    override var blackboardUrl: String? = null
        private set
    override var courseWareUrl: String? = null
        private set
    private var replay: Replay? = null
    private var playing = false
    private var time = 0L
    private var lastTick = 0L
    // the video the view plays, and one that ended before its span did
    private var video: ReplayVideo? = null
    private var endedVideo: ReplayVideo? = null
    private var sharing = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reschedules itself before ticking, so it runs every TICK ms until something removes it.
     */
    private val ticker = object : Runnable {
        override fun run() {
            handler.postDelayed(this, TICK)
            tick()
        }
    }

    override fun start() {
        view.showLoading()
        HttpUtils.getInstance().createApi(ReplayApi::class.java).getReplay(httpUrl, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycleProvider.bindUntilEvent<Replay>(ActivityEvent.DESTROY))
                .subscribe(object : SubscriberProcessor<Replay>() {
                    override fun onNext(loaded: Replay) {
                        replay = loaded
                        view.setTitleText(loaded.title)
                        view.setTotalTime(loaded.length)
                        view.hideLoading()
                        // If startReplay came before the data, playing is already set and playback
                        // starts now; otherwise the view just shows the state at the current time.
                        if (playing) startReplay() else update(false)
                    }

                    override fun onError(error: ErrorResult.Error) = view.showErrorMessage(error.message)

                    @Suppress("OverridingDeprecatedMember")
                    override fun onError(message: String) = view.showErrorMessage(message)
                })
    }

    override fun stop() {
        playing = false
        handler.removeCallbacks(ticker)
    }

    override fun startReplay() {
        playing = true
        // Before the load finishes, only the flag is set, and onNext starts playback.
        replay ?: return
        // Resets the wall-clock base so time spent paused is not counted as play time.
        lastTick = SystemClock.uptimeMillis()
        video?.let { view.playVideo(it) }
        update(false)
        // Removed first, so repeated starts keep a single ticker.
        handler.removeCallbacks(ticker)
        handler.postDelayed(ticker, TICK)
    }

    override fun pauseReplay() {
        stop()
        view.pauseVideo()
    }

    override fun seekReplay(millisTime: Long) {
        time = millisTime
        // Cleared so that seeking back into an ended video's span plays that video again.
        endedVideo = null
        update(true)
    }

    override fun videoSeekComplete() = videoStarted()

    override fun videoPrepareComplete() = videoStarted()

    // The view plays after a seek and may after a prepare: a paused replay holds the video again, a playing
    // one ticks from here, on the video's seconds.
    private fun videoStarted() {
        if (playing) {
            handler.removeCallbacks(ticker)
            handler.postDelayed(ticker, TICK)
        } else {
            view.pauseVideo()
        }
    }

    override fun videoPlayComplete() {
        // Remembered so update does not restart the video that just ended while the time is still
        // in its span; until then the clock follows the wall clock.
        endedVideo = video
        video = null
    }

    private fun tick() {
        val replay = replay ?: return
        val now = SystemClock.uptimeMillis()
        val video = video
        // With no video, time moves by the wall-clock gap since the last tick. With a ready video
        // it follows the player: a start of 60000 and a position of 5000 give 65000. A video not
        // yet ready holds the time. The result never passes the replay's length.
        val next = when {
            video == null -> time + now - lastTick
            view.isPlaying() -> video.start + view.getPlayerCurrentPosition()
            else -> time
        }.coerceAtMost(replay.length)
        lastTick = now
        // The clock only moves forward here; a player position behind it leaves the time as it is.
        if (next > time) {
            val step = next - time
            time = next
            // reaching the length ends the replay, which seeks back to the start
            view.incrementPlayTime(step)
        }
        update(false)
    }

    /** Brings the view to the replay at the current time; a seek also moves the current video. */
    private fun update(seek: Boolean) {
        val replay = replay ?: return
        // With marks in time order, the last mark at or before the time wins. Before the first
        // mark the type is empty, which gives DOC_MODE.
        val type = replay.screenTypes.lastOrNull { it.time <= time }?.value ?: ""
        if (type != screenType) {
            screenType = type
            view.switchDisplayMode(if (type == "camera") DisplayMode.VIDEO_MODE else DisplayMode.DOC_MODE)
        }
        // The first video whose span holds the time, start included and end excluded, skipping the
        // one that already ended.
        val next = replay.videos.firstOrNull { time >= it.start && time < it.end && it != endedVideo }
        if (next != video) {
            video = next
            if (next == null) {
                view.stopVideo()
            } else {
                view.playVideo(next)
                // Joins a video mid-span at the right offset: a time of 70000 in a video starting
                // at 60000 seeks to 10000.
                if (time > next.start) view.seekVideo(time - next.start)
            }
        } else if (seek && next != null) {
            // The same video after a seek, so only its position moves.
            view.seekVideo(time - next.start)
        }
        val page = replay.courseWares.lastOrNull { it.time <= time }?.value
        if (page != courseWareUrl) {
            courseWareUrl = page
            view.courseWareView.refresh()
        }
        val board = replay.blackboards.lastOrNull { it.time <= time }?.value
        if (board != blackboardUrl) {
            blackboardUrl = board
            view.blackboardView.refresh()
        }
        // A share span counts from its start up to, but not including, its end.
        val share = replay.shares.any { time >= it.start && time < it.end }
        if (share != sharing) {
            sharing = share
            if (share) view.showDesktopShareUI() else view.hideDesktopShareUI()
        }
    }

    companion object {
        private const val TICK = 1000L
    }
}
