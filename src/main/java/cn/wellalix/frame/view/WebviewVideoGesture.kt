/*
 * Turns touches on a video into player actions. A vertical drag changes music volume on the right
 * half and window brightness on the left half. A horizontal drag picks a seek target that is
 * applied when the finger lifts, a double tap toggles playback, and a long press plays at a faster
 * speed until the touch ends. onTouchEvent feeds a GestureDetector: onDown snapshots volume and
 * brightness, the first onScroll picks one mode, and later onScroll calls compute values from that
 * snapshot. Subclasses supply duration, position, seeking, toggling and speed changes.
 */
package cn.wellalix.frame.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.media.AudioManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import kotlin.math.abs
import com.dueeeke.videoplayer.util.PlayerUtils

abstract class WebviewVideoGesture(
    context: Context?
) : RelativeLayout(context),
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener
{

    var canChangePosition = true           // 是否允许用手势调整播放进度

    var enableInNormal = false             // 是否允许在普通模式（非全屏模式）下使用滑动手势

    var gestureEnabled = true              // 手势禁止开关，横竖屏全部禁止
    // Blocks scroll gestures and double-tap toggling, but a long press still changes speed.
    var locked = false


    var mGestureDetector: GestureDetector? = null

    private var iconView: ImageView
    private var progressBar: ProgressBar
    private var percentText: TextView
    private val centerContainer: LinearLayout
    private val longSpeedView: TextView


    // Starts true, so gestures work before any setPlayerState call.
    private var playerGestureAllowed: Boolean = true // 当前播放器模式下是否允许滑动手势

    // 10：普通模式；11：全屏模式
    fun setPlayerState(playerState: Int) = when (playerState) {
        // Copies enableInNormal at call time, so a later change to it takes effect only on the
        // next call with 10. Any value other than 10 or 11 leaves the flag unchanged.
        10 -> {
            playerGestureAllowed = enableInNormal
        }
        11 -> {
            playerGestureAllowed = true
        }
        else -> {}
    }

    private var audioManager: AudioManager
    // savedVolume and savedBrightness are snapshots taken in onDown, and each scroll step computes
    // from them rather than from the current level.
    private var savedVolume = 0
    private var savedBrightness = 0f
    // -1 means no seek is pending, and any value of 0 or more is applied on ACTION_UP.
    private var seekTarget = -1

    // Stays true from onDown until the first onScroll picks a mode. onDown clears all three mode
    // flags, and that first step sets at most one of them.
    private var gestureStarted = false
    private var horizontalSeek = false
    private var adjustBrightness = false
    private var adjustVolume = false

    // region long-press speed
    private var longSpeedActive = false
    // Restored when the long press ends, and never changed in this code.
    private var normalSpeed = "1.0"



    private fun setLongClickSpped(open: Boolean) {
        if (open) {
            longSpeedView.visibility = View.VISIBLE
            longSpeedView.text = String.format(">> %s 倍加速中 >>", AppInfo.videoLongSpeed)
            applySpeed(AppInfo.videoLongSpeed)
        } else {
            longSpeedView.visibility = View.GONE
            applySpeed(normalSpeed)
        }
        // The flag lets onStopSlide know that the normal speed must be restored.
        longSpeedActive = open
    }
    // endregion


    init {
        inflate(context, R.layout.video_fullscreen_view, this)
        iconView = findViewById(R.id.iv_icon)
        progressBar = findViewById(R.id.pro_percent)
        percentText = findViewById(R.id.tv_percent)
        centerContainer = findViewById(R.id.center_container)
        longSpeedView = findViewById(R.id.viewLongSpeed)

        audioManager = getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The detector reports both plain and double-tap callbacks to this view, because the view
        // implements both listener interfaces.
        mGestureDetector = GestureDetector(getContext(), this)
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        // Returns true even when it skips a gesture, so the detector keeps sending events, but no
        // snapshot is taken and gestureStarted stays unset.
        if(!gestureEnabled || PlayerUtils.isEdge(context, e)) return true
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val attrs = PlayerUtils.scanForActivity(context)?.window?.attributes
        // A missing activity gives 0. A value of -1 means no brightness override is set, and
        // onScroll turns that into 0.5.
        savedBrightness = attrs?.screenBrightness ?: 0f
        gestureStarted = true
        horizontalSeek = false
        adjustBrightness = false
        adjustVolume = false
        return true
    }

    override fun onShowPress(e: MotionEvent?) {}

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if(!gestureEnabled || !playerGestureAllowed || locked) return true
        if(PlayerUtils.isEdge(context, e1)) return true
        // Both deltas are start minus current, so dragging up gives a positive deltaY and dragging
        // right gives a negative deltaX.
        val deltaY = e1.y - e2.y
        val deltaX = e1.x - e2.x
        if (gestureStarted) {
            // Only the first scroll step decides the direction, and a tie counts as horizontal.
            horizontalSeek = abs(distanceX) >= abs(distanceY)
            if (!horizontalSeek) {
                val half = PlayerUtils.getScreenWidth(context, true) / 2
                if (e2.x > half) {
                    adjustVolume = true
                } else {
                    adjustBrightness = true
                }
            }

            if(horizontalSeek){
                // With seeking disallowed, a horizontal drag does nothing for the rest of the
                // gesture.
                horizontalSeek = canChangePosition
            }

            if (horizontalSeek || adjustBrightness || adjustVolume) {
                centerContainer.visibility = VISIBLE
                centerContainer.alpha = 1f
            }

            gestureStarted = false
        }

        if (horizontalSeek) {
            val totalTimeDuration = getDuration()
            val currentTimeDuration = getCurrentPosition()
            // The full view width equals 120000 ms. For example, a drag 500 px to the right on a
            // 1000 px view gives -(-500)/1000*120000 = 60000 ms past the current position, clamped
            // below to [0, duration].
            val newPosition = (-deltaX / measuredWidth * 120000 + currentTimeDuration).toInt()
            var target = newPosition
            if (target > totalTimeDuration) target = totalTimeDuration
            if (target < 0) target = 0
            seekTarget = target
            // A zero or negative duration means seeking is not possible, so the overlay is hidden
            // instead of showing a target.
            if (getDuration() <= 0) {
                seekTarget = -1
                onStopSlide()
            } else {
                // The seek overlay shows only the icon and "target/total" text, not the bar.
                progressBar.visibility = GONE
                if (target > currentTimeDuration) {
                    iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_forward)
                } else {
                    iconView.setImageResource(R.drawable.dkplayer_ic_action_fast_rewind)
                }
                percentText.text = String.format("%s/%s", PlayerUtils.stringForTime(target), PlayerUtils.stringForTime(totalTimeDuration))
            }
        } else if (adjustBrightness) {
            val activity = PlayerUtils.scanForActivity(context)
            if (activity != null) {
                val window = activity.window
                val attributes = window.attributes
                val screenHeight = this.measuredHeight
                if (savedBrightness == -1f) savedBrightness = 0.5f
                // Dragging up by half the view height adds 1.0. For example, saved 0.5, height
                // 1000 and a 100 px drag up give 0.5+0.2 = 0.7, which is clamped to 0..1 and shown
                // as 70%.
                var brightness = deltaY * 2 / screenHeight * 1.0f + savedBrightness
                if (brightness < 0) brightness = 0f
                if (brightness > 1) brightness = 1f
                val percent = (brightness * 100).toInt()
                attributes.screenBrightness = brightness
                window.attributes = attributes
                progressBar.visibility = VISIBLE
                iconView.setImageResource(R.drawable.dkplayer_ic_action_brightness)
                percentText.text = "$percent%"
                progressBar.progress = percent
            }
        } else if (adjustVolume) {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val height = this.measuredHeight
            // Same scaling as brightness. For example, max 15, saved 5, height 1000 and a 200 px
            // drag up give 5+6 = 11, shown as 73%.
            val deltaVolume = deltaY * 2 / height * maxVolume
            var newVolume = savedVolume + deltaVolume
            if (newVolume > maxVolume) newVolume = maxVolume.toFloat()
            if (newVolume < 0) newVolume = 0f
            val percent = (newVolume / maxVolume * 100).toInt()
            // The volume is truncated to a whole step, and flags 0 means no system volume panel
            // appears.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume.toInt(), 0)
            progressBar.visibility = VISIBLE
            if (percent <= 0) {
                iconView.setImageResource(R.drawable.dkplayer_ic_action_volume_off)
            } else {
                iconView.setImageResource(R.drawable.dkplayer_ic_action_volume_up)
            }
            percentText.text = "$percent%"
            progressBar.progress = percent
        }
        return true
    }

    // The faster speed lasts until onStopSlide runs on ACTION_UP or ACTION_CANCEL.
    override fun onLongPress(e: MotionEvent?) {
        // A zero or negative duration is taken to mean the video cannot change speed.
        if (getDuration() <= 0) {
            App.showMessage("当前视频不支持长按倍速")
        } else {
            setLongClickSpped(true)
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }



    override fun onSingleTapConfirmed(ev: MotionEvent?): Boolean {
        return true
    }

    override fun onDoubleTap(ev: MotionEvent?): Boolean {
        if(!locked) {
            togglePlay()
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The lift and cancel cleanup runs only when the detector does not report the event as
        // handled.
        if (!mGestureDetector!!.onTouchEvent(event)) {
            when (event.action) {
                MotionEvent.ACTION_CANCEL -> {
                    onStopSlide()
                    // A cancelled gesture drops the pending seek without applying it.
                    seekTarget = -1
                }
                MotionEvent.ACTION_UP -> {
                    onStopSlide()
                    // Only a target of 0 or more triggers StringUtils seek, and the target is cleared
                    // to -1 afterwards so it is not applied twice.
                    if (seekTarget >= 0) {
                        seekTo(seekTarget.toLong())
                        seekTarget = -1
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    // Restores the normal speed if a long press was active, then fades the overlay out over 300 ms
    // before hiding it.
    fun onStopSlide() {
        if (longSpeedActive) {
            setLongClickSpped(false)
        }
        centerContainer.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        centerContainer.visibility = GONE
                        // After each fade, immersive fullscreen flags are applied again, but only
                        // while a fullscreen view exists.
                        if(Manager.fullscreenView != null) {
                            // 沉浸式全屏
                            App.runWithActivity { it.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY }
                        }
                    }
                })
                .start()
    }

    // A value of 0 or less disables both drag seeking and long-press speed.
    abstract fun getDuration(): Int
    abstract fun getCurrentPosition(): Int
    abstract fun seekTo(pos: Long)
    abstract fun togglePlay()
    abstract fun applySpeed(speed: String)
    // Has no effect here, and is separate from setPlayerState, which controls gesture permission.
    fun setPlayState(playState: Int) {}
}
