/*
 * Plays back a recorded class by reading a ticket from the intent, creating a presenter, and
 * wiring a blackboard view, a courseware view and an ExoPlayer video view under a custom media
 * controller. The presenter drives the replay through this view's callbacks, such as time
 * increments, display-mode switches and play, pause or seek of a video. Player state changes flow
 * back to the presenter through the Player.EventListener methods. Two containers, the wall and the
 * video, trade places between the full-size main view and a floating window in the root layout.
 * switchDisplayMode only removes one of them from the root, and the hierarchy listener then
 * performs the swap.
 */
package com.weldemex.v3.eslive.replay

import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.weldemex.eslive.R
import com.weldemex.eslive.athena.player.IMediaController
import com.weldemex.eslive.athena.widget.LiveContainer
import com.weldemex.v3.eslive.blackboard.BlackboardContract
import com.weldemex.v3.eslive.blackboard.BlackboardView
import com.weldemex.v3.eslive.courseware.CourseWareContract
import com.weldemex.v3.eslive.courseware.CourseWareView
import com.weldemex.v3.eslive.entity.ReplayVideo
import com.weldemex.v3.eslive.replay.widget.ReplayMediaController
import com.weldemex.v3.eslive.util.DisplayMode
import com.weldemex.v3.eslive.util.RoomType
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.offline.FilteringManifestParser
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import com.trello.navi.component.support.NaviAppCompatActivity
import com.trello.rxlifecycle.LifecycleProvider
import com.trello.rxlifecycle.android.ActivityEvent
import com.trello.rxlifecycle.navi.NaviLifecycle
import java.util.Collections
import java.util.HashMap

class ReplayActivity : NaviAppCompatActivity(), ReplayContract.View, Player.EventListener {
    companion object {
        const val ACTION = "athena.ui.v3.ReplayActivity"
        const val TAG = "ReplayActivity"
    }

    /**
     * Created on first access and handed to the presenter in onCreate.
     */
    private val activityLifeProvider: LifecycleProvider<ActivityEvent> by lazy {
        NaviLifecycle.createActivityLifecycleProvider(this)
    }

    // 全局布局
    private lateinit var rootLayout: RelativeLayout
    // 居中布局（主布局）
    private lateinit var mainView: FrameLayout
    // 桌面区域
    private lateinit var wallContainer: LiveContainer
    private lateinit var blackboardImageView: ImageView
    private lateinit var courseWareImageView: ImageView
    private lateinit var desktopLoadingView: View
    // 视频区域
    private lateinit var videoContainer: LiveContainer
    private lateinit var videoView: PlayerView
    /**
     * Holds the position of the container that was floating. switchDisplayMode records it just
     * before removing that container, and changeFloatingWindowPos moves the other container to the
     * same spot.
     */
    private val floatingWindowLastPos = PointF(0f, 0f)
    // toolBar区域
    private lateinit var toolbar: Toolbar
    private lateinit var titleView: TextView
    // 媒体控制区域
    private lateinit var mediaControllerContainer: FrameLayout
    // 其他
    private lateinit var loading: ProgressBar
    private var immersionBar: ImmersionBar? = null

    override lateinit var presenter: ReplayContract.Presenter
    // 当前展示模式
    private var curDisplayMode = DisplayMode.DOC_MODE
    override lateinit var blackboardView: BlackboardContract.View
    override lateinit var courseWareView: CourseWareContract.View
    /**
     * Replay position in milliseconds. incrementPlayTime advances it and the end-seek listener
     * overwrites it, both under the activity's lock.
     */
    private var currentTime = 0L
    /**
     * True while the user wants playback, and the pause and play buttons flip it. onResume and the
     * STATE_READY branch check it before starting anything.
     */
    private var videoBtnIsPauseImage = true
    private lateinit var mediaController: ReplayMediaController
    /**
     * Replay length in milliseconds from setTotalTime. It stays 0 until that call arrives.
     */
    private var totalTime = 0L
    private lateinit var player: SimpleExoPlayer
    // 媒体加载工厂
    private lateinit var dataSourceFactory: DataSource.Factory
    // track选择工厂
    private lateinit var videoTrackSelectionFactory: TrackSelection.Factory
    private var roomType = RoomType.NORMAL
    /**
     * The video currently loaded, or null after stopVideo or before any playVideo. The seek and
     * ready callbacks ignore player events while it is null.
     */
    private var curReplayVideo : ReplayVideo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.athena_replay_layout)

        immersionBar = ImmersionBar.with(this)
                .keyboardEnable(false)
        immersionBar?.init()

        window?.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The as? cast gives null for a missing or differently typed extra. A missing map, token
        // or httpUrl all end the activity before any view or the player is created.
        val map = intent.getSerializableExtra("live_ticket") as? HashMap<String, String>
        val token = map?.get("token")
        val httpUrl = map?.get("httpUrl")
        if (map == null || token == null || httpUrl == null) {
            showErrorMessage("回放Token为空")
            finish()
            return
        }
        // The comparison ignores case, so "QING" and "Qing" both select QING. A missing key or any
        // other value gives NORMAL.
        roomType = if (map.containsKey("type")) {
            if (map["type"]!!.toLowerCase() == "qing") {
                RoomType.QING
            } else {
                RoomType.NORMAL
            }
        } else {
            RoomType.NORMAL
        }
        // The presenter must exist before initView, which hands it to the blackboard and
        // courseware views. initListener also ends by calling presenter.start().
        presenter = ReplayPresenter(token, httpUrl, this, activityLifeProvider)
        initView()
        initListener()
        // QING rooms start with the wall hidden and the video in the main view.
        // switchDisplayMode(VIDEO_MODE) removes the video container from the root, and the
        // hierarchy listener completes the swap.
        if (roomType == RoomType.QING) {
            wallContainer.visibility = View.INVISIBLE
            switchDisplayMode(DisplayMode.VIDEO_MODE)
            mediaController.setVideoCurtainVisible(View.GONE)
        }

        // playVideo reuses this factory each time it builds an HLS source. Adaptive track
        // selection picks variants using the bandwidth measured by the meter.
        dataSourceFactory = DefaultDataSourceFactory(this, "ESLive Android SDK/0.10.1")
        val bandwidthMeter = DefaultBandwidthMeter()
        videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val loadControl = DefaultLoadControl()
        player = ExoPlayerFactory.newSimpleInstance(DefaultRenderersFactory(this), trackSelector, loadControl)
        // The player starts paused. Playback begins only on STATE_READY while the user has not
        // paused, or when playVideo is called again with the same URL.
        player.playWhenReady = false
        videoView.player = player
        player.addListener(this)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Binds the layout views and gives the blackboard and courseware views their presenter and
     * image views before their onCreate. It then builds the media controller inside its container.
     */
    private fun initView() {
        rootLayout = findViewById(R.id.replay_root_rl)
        mainView = findViewById(R.id.replay_main_fl)
        wallContainer = findViewById(R.id.replay_wall_lc)
        blackboardImageView = findViewById(R.id.replay_blackboard_iv)
        courseWareImageView = findViewById(R.id.replay_course_ware_iv)
        desktopLoadingView = findViewById(R.id.replay_share_loading_rl)
        videoContainer = findViewById(R.id.replay_video_lc)
        videoView = findViewById(R.id.video_view)
        loading = findViewById(R.id.replay_loading_pb)
        toolbar = findViewById(R.id.replay_toolbar)
        titleView = findViewById(R.id.replay_title_tv)
        mediaControllerContainer = findViewById(R.id.replay_media_controller_container_fl)

        setSupportActionBar(toolbar)


        blackboardView = BlackboardView(this)
        blackboardView.setPresenter(presenter)
        blackboardView.setImageView(blackboardImageView)
        blackboardView.onCreate()
        courseWareView = CourseWareView(this)
        courseWareView.setPresenter(presenter)
        courseWareView.setDocPlayer(courseWareImageView)

        courseWareView.onCreate()

        // 隐藏系统控制条
        videoView.useController = false

        mediaController = ReplayMediaController(this)
        mediaController.setAnchorView(mediaControllerContainer)
        // 让控制器刚进入页面就显示出来
        mediaController.show()

        // These two are raised above the containers here and again after every swap, because
        // adding a container to the root places it on top.
        toolbar.bringToFront()
        mediaControllerContainer.bringToFront()
    }

    private fun initListener() {
        // main view添加点击事件以触发媒体控制器的显示/隐藏功能
        mainView.setOnClickListener {
            if (mediaController.isShowing) {
                mediaController.hide()
            } else {
                mediaController.show(5000)
            }
        }
        mediaController.onShownListener = mediaControllerShowListener
        mediaController.onHiddenListener = mediaControllerHiddenListener
        mediaController.onStartSeekListener = mediaControllerStartSeekListener
        mediaController.onEndSeekListener = mediaControllerEndSeekListener
        mediaController.onScreenSwitchListener = mediaControllerSwitchListener
        mediaController.onVideoCurtainListener = mediaControllerVideoCurtainListener
        // Each button records the user's choice before telling the presenter, so onResume and
        // STATE_READY respect it.
        mediaController.onVideoPauseBtnClickListener = {
            videoBtnIsPauseImage = false
            presenter.pauseReplay()
        }
        mediaController.onVideoPlayBtnClickListener = {
            videoBtnIsPauseImage = true
            presenter.startReplay()
        }

        // Runs after switchDisplayMode removes a container from the root. The removed one becomes
        // full-size in the main view, and the other moves out to float. Only removals of the two
        // containers cause a swap, but any removal re-raises the toolbar and controller.
        rootLayout.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewRemoved(parent: View, child: View) {
                if (child.id == R.id.replay_video_lc) {
                    changeFloatingWindowPos(videoContainer, wallContainer)
                } else if (child.id == R.id.replay_wall_lc) {
                    changeFloatingWindowPos(wallContainer, videoContainer)
                }
                toolbar.bringToFront()
                mediaControllerContainer.bringToFront()
            }

            override fun onChildViewAdded(parent: View, child: View) {
            }
        })

        // Called last, once every controller listener is in place.
        presenter.start()
    }

    override fun onResume() {
        super.onResume()
        immersionBar?.hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)?.init()
        // onPause always pauses, but this resumes only if the user had not pressed pause, so
        // leaving the app keeps the user's choice.
        if (videoBtnIsPauseImage) {
            presenter.startReplay()
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.pauseReplay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without a ticket onCreate finished before the presenter and the player were made.
        if (::player.isInitialized) {
            presenter.stop()
            player.release()
        }
        immersionBar?.destroy()
        immersionBar = null
    }

    override fun setTitleText(title: String) {
        titleView.text = title
    }

    override fun showDesktopShareUI() {
        desktopLoadingView.visibility = View.VISIBLE
    }

    override fun hideDesktopShareUI() {
        desktopLoadingView.visibility = View.GONE
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showErrorMessage(@StringRes messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show()
    }

    override fun showLoading() {
        loading.visibility = View.VISIBLE
        mediaController.isEnabled = false
        mediaController.setSeekbarEnabled(false)
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
        mediaController.isEnabled = true
        mediaController.setSeekbarEnabled(true)
    }

    /**
     * Only the display is reset to 0 here, and currentTime is left as it is. The controller
     * receives whole seconds, so 125000 shows as 125.
     */
    override fun setTotalTime(millisTime: Long) {
        totalTime = millisTime
        mediaController.setTotalTime(millisTime / 1000)
        mediaController.setPlayTime(0L)
    }

    /**
     * May run off the UI thread, so only the controller update is posted, and it holds the lock
     * that a seek takes to set currentTime. Time accumulates in milliseconds and is shown in
     * seconds: 65500 shows as 65. Reaching totalTime ends the replay, and with a totalTime still 0
     * the first call does.
     */
    @Synchronized
    override fun incrementPlayTime(millisTime: Long) {
        currentTime += millisTime
        if (currentTime >= totalTime) {
            showReplayFinished()
        }
        runOnUiThread {
            mediaController.setPlayTime(currentTime/1000)
        }
    }

    /**
     * Everything runs on the UI thread. It clicks the controller's pause button, stops the video,
     * and rewinds to 0 through the end-seek listener, which also sends seekReplay(0) to the
     * presenter. The controller then stays shown with 360000.
     */
    override fun showReplayFinished() {
        runOnUiThread {
            mediaController.pauseBtnPerformClick()
            stopVideo()
            mediaControllerEndSeekListener.invoke(0)
            mediaController.show(360000)
        }
    }

    /**
     * Shares the lock with incrementPlayTime. It does nothing when the mode is already current.
     */
    @Synchronized
    override fun switchDisplayMode(displayMode: DisplayMode) {
        if (displayMode == curDisplayMode) {
            return
        }
        when (displayMode) {
            DisplayMode.DOC_MODE -> {
                mediaController.setVideoCurtainEnabled(true)
                curDisplayMode = DisplayMode.DOC_MODE
                // Position is saved before removal so the video container can take the wall's
                // floating spot.
                floatingWindowLastPos.set(wallContainer.x, wallContainer.y)
                rootLayout.removeView(wallContainer)
            }
            DisplayMode.VIDEO_MODE -> {
                // A curtained video is first made visible by clicking the curtain, since
                // curDisplayMode is still DOC_MODE at this point. The curtain is then disabled so
                // the full-size video cannot be hidden.
                if (videoContainer.visibility != View.VISIBLE) {
                    mediaController.videoCurtainPerformClick()
                }
                mediaController.setVideoCurtainEnabled(false)
                curDisplayMode = DisplayMode.VIDEO_MODE
                floatingWindowLastPos.set(videoContainer.x, videoContainer.y)
                rootLayout.removeView(videoContainer)
            }
        }
    }

    override fun getPlayerCurrentPosition(): Int {
        // Player position in milliseconds, truncated to Int.
        return player.currentPosition.toInt()
    }

    override fun isPlaying(): Boolean {
        // STATE_READY holds whatever playWhenReady is, so a loaded but paused video also returns
        // true.
        return player.playbackState == Player.STATE_READY
    }

    // 播放视频回放
    override fun playVideo(replayVideo: ReplayVideo) {
        // The same URL only resumes without preparing again. A different URL stops the previous
        // video, records the new one and prepares an HLS source for it.
        val videoUrl = replayVideo.url
        if (videoUrl == curReplayVideo?.url) {
            player.playWhenReady = true
            return
        }
        if (curReplayVideo != null) {
            stopVideo()
        }

        curReplayVideo = replayVideo
        // A share video moves a floating video into the main view. A camera video returns the main
        // view to the document when the video is full-size and the presenter's screenType is not
        // "camera".
        if (replayVideo.useFor == "share" && videoViewIsFloatWindow()) {
            switchDisplayMode(DisplayMode.VIDEO_MODE)
        } else if (presenter.screenType != "camera" && replayVideo.useFor == "camera" && !videoViewIsFloatWindow()) {
            switchDisplayMode(DisplayMode.DOC_MODE)
        }
        // The wall is hidden for share videos and shown for the rest, except in QING rooms, where
        // it stays as it was.
        if (replayVideo.useFor == "share") {
            wallContainer.visibility = View.INVISIBLE
        } else if (roomType != RoomType.QING) {
            wallContainer.visibility = View.VISIBLE
        }
        val mediaSource = HlsMediaSource.Factory(dataSourceFactory)
                .setPlaylistParser(
                        FilteringManifestParser(HlsPlaylistParser(), Collections.emptyList())
                )
                .createMediaSource(Uri.parse(replayVideo.url))
        // Preparing does not start playback, because playWhenReady stays false until STATE_READY
        // or a completed seek sets it.
        player.prepare(mediaSource)
    }

    override fun pauseVideo() {
        // Does nothing when no video is loaded.
        if (curReplayVideo != null) {
            player.playWhenReady = false
        }
    }

    override fun seekVideo(time: Long) {
        player.seekTo(time)
    }

    override fun stopVideo() {
        // Clearing curReplayVideo makes later ready and seek events be ignored until the next
        // playVideo, and the next playVideo prepares again even for the same URL.
        curReplayVideo = null
        player.playWhenReady = false
    }

    private fun videoViewIsFloatWindow(): Boolean {
        // The video floats when its parent is the root layout, and it fills the main view when its
        // parent is the main view.
        val parent = videoContainer.parent
        return (parent is RelativeLayout && parent.id == R.id.replay_root_rl)
    }

    // media controller 进度条开始拖动后的事件处理
    private val mediaControllerStartSeekListener: () -> Unit = {}
    // media controller 进度条停止拖动后的事件处理
    private val mediaControllerEndSeekListener: (progress: Int) -> Unit = {
        val seekTime = (it.toFloat() / 100 * totalTime).toLong()
        synchronized(this) { currentTime = seekTime }
        mediaController.setPlayTime(seekTime / 1000)
        presenter.seekReplay(seekTime)
    }

    // media controller 显示后的事件处理
    private val mediaControllerShowListener = object : IMediaController.OnShowListener {
        // The toolbar and the status bar appear with the controller, and the hidden listener below
        // reverses both.
        override fun onShown() {
            supportActionBar?.show()
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    // media controller 隐藏后的事件处理
    private val mediaControllerHiddenListener = object : IMediaController.OnHiddenListener {
        override fun onHidden() {
            supportActionBar?.hide()
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    // media controller 幕布按钮的事件处理
    private val mediaControllerVideoCurtainListener: () -> Unit = {
        if (videoContainer.visibility == View.VISIBLE && curDisplayMode != DisplayMode.VIDEO_MODE) {
            videoContainer.visibility = View.INVISIBLE
        } else {
            videoContainer.visibility = View.VISIBLE
        }
    }

    // media controller 切换按钮的事件处理
    private val mediaControllerSwitchListener: () -> Unit = {}

    /**
     * After a seek completes with a video loaded, playback resumes whatever videoBtnIsPauseImage
     * is, and the presenter is told.
     */
    override fun onSeekProcessed() {
        if (curReplayVideo != null) {
            player.playWhenReady = true
            presenter.videoSeekComplete()
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            // Only reacts when the end was reached while playing. A finished share video hands the
            // main view back to the document and shows the wall again before the presenter moves
            // on, except in QING rooms, which show no wall.
            Player.STATE_ENDED -> {
                val curReplayVideo = this.curReplayVideo
                if (playWhenReady) {
                    if (curReplayVideo?.useFor == "share" && roomType != RoomType.QING) {
                        switchDisplayMode(DisplayMode.DOC_MODE)
                        wallContainer.visibility = View.VISIBLE
                    }
                    presenter.videoPlayComplete()
                }
            }
            Player.STATE_BUFFERING -> {}
            // Each READY with a loaded video notifies the presenter, including after buffering.
            // Playback starts only if the user has not paused.
            Player.STATE_READY -> if (curReplayVideo != null) {
                presenter.videoPrepareComplete()
                if (videoBtnIsPauseImage) player.playWhenReady = true
            }
            Player.STATE_IDLE -> {
            }
        }
    }

    override fun onPlayerError(error: ExoPlaybackException?) {

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray?, trackSelections: TrackSelectionArray?) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters?) {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onTimelineChanged(timeline: Timeline?, manifest: Any?, reason: Int) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    /**
     * The old window is the container just removed from the root. It fills the main view at 0,0
     * with centered match-parent params. The new window leaves the main view and floats at the
     * saved position with the sub_view size.
     */
    private fun changeFloatingWindowPos(oldFloatingWindow: View, newFloatingWindow: View) {
        newFloatingWindow.layoutParams = RelativeLayout.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.sub_view_width),
                resources.getDimensionPixelSize(R.dimen.sub_view_height))
        newFloatingWindow.animate().x(floatingWindowLastPos.x)
        newFloatingWindow.animate().y(floatingWindowLastPos.y)
        val iconParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        iconParams.setMargins(0, 0, 0, 0)
        iconParams.gravity = Gravity.CENTER
        oldFloatingWindow.layoutParams = iconParams
        oldFloatingWindow.animate().x(0f)
        oldFloatingWindow.animate().y(0f)
        // The old window is added before the new one is removed, so the main view always holds a
        // container.
        mainView.addView(oldFloatingWindow)

        mainView.removeView(newFloatingWindow)
        rootLayout.addView(newFloatingWindow)
        // In QING rooms the floating window, which is the wall after a switch to VIDEO_MODE, stays
        // hidden.
        if (roomType == RoomType.QING) {
            newFloatingWindow.visibility = View.INVISIBLE
        }
    }
}
