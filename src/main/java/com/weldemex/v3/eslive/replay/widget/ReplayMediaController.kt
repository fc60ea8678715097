/*
 * A playback control bar for replays: it inflates its own layout, attaches itself to an anchor
 * ViewGroup, and shows play/pause buttons, a time label, a percentage seek bar and a curtain
 * checkbox. setAnchorView must run before the other methods, because it binds the lateinit views
 * they use. Visibility is tracked in mShowing. Each show call schedules a FADE_OUT message on
 * mHandler, and that message calls hide when the timeout ends. User actions are reported outward
 * through the function-type listener properties.
 */
package com.weldemex.v3.eslive.replay.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v4.math.MathUtils
import android.support.v7.widget.AppCompatSeekBar
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.MediaController
import android.widget.SeekBar
import android.widget.TextView
import com.weldemex.eslive.R
import com.weldemex.eslive.athena.player.IMediaController
import java.util.Locale

class ReplayMediaController(private val appContext: Context) : FrameLayout(appContext), IMediaController {

    private var anchorView: View? = null
    private var mRootView: View? = null
    /**
     * Starts true, so the first show call skips the reveal branch and only schedules the fade-out.
     */
    private var mShowing = true
    var onHiddenListener: IMediaController.OnHiddenListener? = null
    var onShownListener: IMediaController.OnShowListener? = null
    /**
     * Auto-hide delay in milliseconds, 5000.
     */
    private val defaultTimeOut = 5 * 1000
    private lateinit var pauseBtn: ImageButton
    private lateinit var playBtn: ImageButton
    var onVideoPauseBtnClickListener: (() -> Unit)? = null
    var onVideoPlayBtnClickListener: (() -> Unit)? = null
    private lateinit var videoCurtainBtn: CheckBox
    private var player: MediaController.MediaPlayerControl? = null
    private lateinit var playTimeTextView: TextView
    private lateinit var seekBar: AppCompatSeekBar
    private var seekBarThumbPressed: Drawable? = null
    private var seekBarThumbNormal: Drawable? = null
    /**
     * Read as seconds by timeStringFormat; setPlayTime and the seek listener use the same unit.
     */
    private var totalTime: Long = 0
    var onStartSeekListener: (() -> Unit)? = null
    var onEndSeekListener: ((Int) -> Unit)? = null
    var onScreenSwitchListener: (() -> Unit)? = null
    var onVideoCurtainListener: (() -> Unit)? = null

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        pauseBtn.isEnabled = enabled
        playBtn.isEnabled = enabled
        videoCurtainBtn.isEnabled = enabled
    }

    override fun setMediaPlayer(player: MediaController.MediaPlayerControl?) {
        this.player = player
    }

    /**
     * A timeout of 0 keeps the bar up with no scheduled hide. Any other value replaces the pending
     * FADE_OUT, so the latest call sets the hide time.
     */
    override fun show(timeout: Int) {
        if (!mShowing) {
            val anchorView = anchorView
            val windowToken = anchorView?.windowToken

            if (anchorView != null && windowToken != null) {
                anchorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
            // Focus goes to whichever of the pause and play buttons is currently visible.
            if (pauseBtn.isShown) {
                pauseBtn.requestFocus()
            } else {
                playBtn.requestFocus()
            }
            visibility = View.VISIBLE
            mShowing = true
            onShownListener?.onShown()
        }
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT)
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout.toLong())
        }
    }

    override fun show() {
        show(defaultTimeOut)
    }

    /**
     * The previous root is removed from the old anchor first, so rebinding never leaves two bars
     * attached. The anchor is cast to ViewGroup.
     */
    override fun setAnchorView(view: View?) {
        if (mRootView != null) {
            (anchorView as ViewGroup?)?.removeView(mRootView)
        }

        anchorView = view
        removeAllViews()

        // inflate with a non-null root attaches the layout to this frame and returns the frame, so
        // the view added to the anchor is this controller itself.
        val controllerView = makeControllerView()
        (anchorView as ViewGroup?)?.addView(controllerView)
        initControllerView(controllerView)
        mRootView = controllerView
    }

    override fun isShowing(): Boolean {
        return mShowing
    }

    override fun showOnce(view: View?) {}

    /**
     * Uses INVISIBLE, so the bar keeps its layout space. A pending FADE_OUT is not cancelled, so a
     * later fade can call hide again and notify onHiddenListener a second time.
     */
    override fun hide() {
        mRootView?.visibility = View.INVISIBLE
        mShowing = false
        onHiddenListener?.onHidden()
    }

    /**
     * Touches re-show the bar and are consumed. Trackball events re-show it but are passed on.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        show(defaultTimeOut)
        return true
    }

    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        show(defaultTimeOut)
        return false
    }

    fun setPlayTime(time: Long) {
        updatePlayTimeUI(time)
        // The progress is a percentage. For example, time 30 with totalTime 120 gives 25. With
        // totalTime 0, a time of 0 gives NaN, which becomes 0, and a positive time gives Infinity,
        // which clamps to 100.
        seekBar.progress = MathUtils.clamp((time.toFloat() / totalTime * 100).toInt(), 0, 100)
    }

    private fun updatePlayTimeUI(time: Long) {
        playTimeTextView.text = timeStringFormat(time) + "/" + timeStringFormat(totalTime)
    }

    fun setTotalTime(time: Long) {
        totalTime = time
        // Resets the label to zero elapsed time but leaves the seek bar progress unchanged.
        playTimeTextView.text = timeStringFormat(0) + "/" + timeStringFormat(totalTime)
    }

    fun screenSwitchPerformClick() {
    }

    fun setScreenSwitchEnabled(isEnabled: Boolean) {
    }

    fun videoCurtainPerformClick() {
        videoCurtainBtn.performClick()
    }

    fun pauseBtnPerformClick() {
        pauseBtn.performClick()
    }

    fun setSeekbarEnabled(isEnable: Boolean) {
        seekBar.isEnabled = isEnable
        if (isEnable) {
            seekBar.alpha = 1f
        } else {
            // A disabled seek bar is dimmed to 34% opacity rather than hidden.
            seekBar.alpha = 0.34f
        }
    }

    fun setVideoCurtainEnabled(isEnabled: Boolean) {
        // Only clickability is toggled, not the enabled state, and the opacity mirrors it.
        videoCurtainBtn.isClickable = isEnabled
        if (isEnabled) {
            videoCurtainBtn.alpha = 1f
        } else {
            videoCurtainBtn.alpha = 0.34f
        }
    }

    fun setVideoCurtainVisible(visibility: Int) {
        videoCurtainBtn.visibility = visibility
    }

    private fun initControllerView(view: View) {
        pauseBtn = view.findViewById(R.id.replay_controller_pause_ib)
        playBtn = view.findViewById(R.id.replay_controller_play_ib)
        playTimeTextView = view.findViewById(R.id.replay_controller_play_time_tv)
        seekBar = view.findViewById(R.id.replay_controller_seek_bar)
        videoCurtainBtn = view.findViewById(R.id.replay_controller_video_curtain_cb)

        seekBarThumbPressed = ContextCompat.getDrawable(appContext, R.drawable.replay_seek_bar_thumb_pressed)
        seekBarThumbNormal = ContextCompat.getDrawable(appContext, R.drawable.replay_seek_bar_thumb_normal)

        // The root is this frame, so any touch on the bar goes to mStatusChangeListener.
        view.setOnTouchListener(mStatusChangeListener)
        seekBar.setOnSeekBarChangeListener(seekListener)
        videoCurtainBtn.setOnCheckedChangeListener { _, _ ->
            onVideoCurtainListener?.invoke()
        }

        // The pause and play buttons swap visibility so only one shows at a time, and each click
        // restarts the hide timer.
        pauseBtn.setOnClickListener {
            pauseBtn.visibility = View.INVISIBLE
            playBtn.visibility = View.VISIBLE
            onVideoPauseBtnClickListener?.invoke()
            show(defaultTimeOut)
        }

        playBtn.setOnClickListener {
            pauseBtn.visibility = View.VISIBLE
            playBtn.visibility = View.INVISIBLE
            onVideoPlayBtnClickListener?.invoke()
            show(defaultTimeOut)
        }
    }

    /**
     * Only drags by the user update the label. For example, progress 50 with totalTime 200 shows
     * 100 seconds, "01:40". Progress set by setPlayTime is ignored here.
     */
    private val seekListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) {
                return
            }
            // progress is a percentage of the total time
            val currentTime = ((progress / 100f) * totalTime).toLong()

            updatePlayTimeUI(currentTime)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // A six-minute timeout keeps the bar on screen while the thumb is dragged.
            show(6 * 60 * 1000)
            onStartSeekListener?.invoke()

            seekBar.thumbOffset = 15
            seekBar.thumb = seekBarThumbPressed
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Restores the default 5-second timer and reports the final progress, 0 to 100, to
            // onEndSeekListener.
            show()

            seekBar.thumbOffset = 0
            seekBar.thumb = seekBarThumbNormal
            onEndSeekListener?.invoke(seekBar.progress)
        }
    }

    private fun makeControllerView(): View {
        val inflater = appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.athena_replay_media_controller_layout, this)
    }


    /**
     * Any touch while shown hides the bar. The event is always consumed.
     */
    private val mStatusChangeListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (mShowing) {
                hide()
            }

            return true
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                FADE_OUT -> hide()
            }
        }
    }

    /**
     * Minutes are not wrapped into hours. For example, 3725 seconds gives "62:05".
     */
    private fun timeStringFormat(time: Long): String {
        val minutes = time / 60
        val seconds = time % 60
        return String.format(Locale.US, "%02d:%02d", minutes, seconds)
    }

    /**
     * Message code for the delayed hide. It is read only when methods run, so declaring it after
     * mHandler is harmless.
     */
    private val FADE_OUT = 1
}
