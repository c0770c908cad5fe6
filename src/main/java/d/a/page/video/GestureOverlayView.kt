/*
 * Turns touches on a video overlay into player controls. onTouchEvent feeds a GestureDetector,
 * which calls back here for down, scroll, long-press and double-tap events. onDown records the
 * current music volume and window brightness and sets firstScroll, and the first onScroll of a
 * drag then puts that drag into seek, brightness or volume mode. Later scroll calls measure the
 * whole drag from where it started. Brightness and volume change at once, but a seek is only
 * previewed until the finger lifts. Subclasses provide position, duration, seeking, play toggling
 * and speed changes.
 */
package d.a.page.video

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
import cn.nr19.mbrowser.R
import app.ui.AppUtils2
import kotlin.math.abs

/**
 * 全面触屏手势：左右滑快进/快退，左侧上下滑调亮度，右侧上下滑调音量，双击播放暂停，长按倍速
 */
abstract class GestureOverlayView(context: Context?): RelativeLayout(context), GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {
    /** 进入滑动手势流之前的初始音量/亮度 */
    private var startVolume: Int = 0
    private var startBrightness: Float = 0f
    /** 横滑估算的目标进度（毫秒），松手时 seekTo */
    private var seekTarget: Int = -1
    /** 首次回调标记，每次滚动手势流开始时置 true */
    private var firstScroll = false
    /**
     * At most one of these modes is set by the first scroll of a drag, and onDown clears all
     * three.
     */
    private var horizontalSeek = false
    private var brightnessSwipe = false
    private var volumeSwipe = false
    var gestureEnabled = true
    /**
     * Blocks only the seek mode; brightness and volume swipes still work when it is false.
     */
    var canChangePosition = true
    /**
     * Read by setPlayerState when the state is 10.
     */
    var enableInNormal = false
    /**
     * Together with gestureEnabled and locked, this gates onScroll.
     */
    private var stateAllowsGesture = true
    private var longSpeedActive = false
    var locked = false
    /**
     * Restored when long-press speed ends; nothing in this class reassigns it.
     */
    private var normalSpeed = "1.0"
    private val icon:ImageView
    private val progressBar:ProgressBar
    private val percentText:TextView
    private val centerContainer:LinearLayout
    private val longSpeedText:TextView
    private val audioManager:AudioManager

    var mGestureDetector:GestureDetector?
    init {
        inflate(context, R.layout.video_fullscreen_view,this)
        icon = findViewById(R.id.iv_icon)
        progressBar = findViewById(R.id.pro_percent)
        percentText = findViewById(R.id.tv_percent)
        centerContainer = findViewById(R.id.center_container)
        longSpeedText = findViewById(R.id.viewLongSpeed)
        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mGestureDetector = GestureDetector(context,this)
    }

    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // onSingleTapUp, onFling and onDoubleTapEvent all return false, so the detector normally
        // does not consume a finger lift, and this release branch runs after drags and long
        // presses too.
        if (!mGestureDetector!!.onTouchEvent(event)
        ) {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    hideOverlay()
                    // -1 means "no pending seek", so a drag clamped to position 0 is still
                    // applied on release.
                    if (seekTarget >= 0) {
                        seekTo(seekTarget.toLong())
                        seekTarget = -1
                    }
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancelled gesture drops any previewed seek without applying it.
                    hideOverlay()
                    seekTarget = -1
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        // Returning true still lets the detector follow the gesture, but no start values are
        // recorded, and onScroll rejects the same edge touch again.
        if (!gestureEnabled || AppUtils2.isEdgeTouch(context, e)) {
            return true
        }
        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // This reads -1 when the window does not override the system brightness, which the
        // brightness branch handles.
        startBrightness = AppUtils2.getActivity(context)?.window?.attributes?.screenBrightness ?: 0f
        firstScroll = true
        horizontalSeek = false
        brightnessSwipe = false
        volumeSwipe = false
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
        if(duration == 0){
            App.toast("当前视频不支持长按倍速")
        }else
            setLongClickSpped(true)
    }

    /** 长按加速 */
    private fun setLongClickSpped(onOff:Boolean){
        val speed:String
        if(onOff){
            longSpeedText.visibility = View.VISIBLE
            longSpeedText.text = String.format(">> %s 倍加速中 >>", AppInfo.videoLongSpeed)
            speed = AppInfo.videoLongSpeed
        } else {
            longSpeedText.visibility = View.GONE
            speed = normalSpeed
        }
        applySpeed(speed)
        // The flag tells hideOverlay whether it needs to restore normalSpeed.
        this.longSpeedActive = onOff
    }

    override fun onScroll(
        e1: MotionEvent,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if(!gestureEnabled || !stateAllowsGesture || locked){
            return  true
        }
        if (AppUtils2.isEdgeTouch(context, e1)) {
            return true
        }
        // e1 is the down event, so these are total offsets from the drag start, positive when the
        // finger moves left or up.
        val dx = e1.x - e2.x
        val dy = e1.y - e2.y
        if (firstScroll) {
            // The mode comes from the first scroll step alone, and a tie counts as horizontal.
            horizontalSeek = abs(distanceX) >= abs(distanceY)
            if (!horizontalSeek) {
                val screenWidth = AppUtils2.getScreenWidth(context, true)
                // The side is judged from the current touch point: the right half controls volume
                // and the left half brightness.
                if (e2.x > screenWidth / 2) volumeSwipe = true else brightnessSwipe = true
            }
            // 第三层开关：只控制进度条拖动，不影响音量/亮度
            if(horizontalSeek){
                horizontalSeek = canChangePosition
            }
            // If canChangePosition cleared the seek mode, no mode is set, the overlay stays
            // hidden, and the rest of the drag changes nothing.
            if(horizontalSeek || brightnessSwipe || volumeSwipe) {
                centerContainer.visibility = View.VISIBLE
                centerContainer.alpha = 1f
            }
            firstScroll = false
        }
        when {
            horizontalSeek -> {
                // 横滑：每屏宽度对应 2 分钟
                val duration = duration
                val current = currentPosition
                // One screen width equals 120000 ms; with width 1080 and current 60000, dragging
                // 540 px right gives dx -540 and a target of 120000 before clamping.
                var target = (current - dx / measuredWidth * 120_000).toInt()
                if (target > duration) target = duration
                if (target < 0) target = 0
                seekTarget = target
                // 时长为 0 时不显示进度，直接隐藏覆盖层
                if (duration == 0) {
                    seekTarget = -1
                    hideOverlay()
                    return true
                }
                progressBar.visibility = View.GONE
                // The icon compares the target with the live position, which keeps advancing
                // during playback.
                icon.setImageResource(if (target > current) R.drawable.dkplayer_ic_action_fast_forward else R.drawable.dkplayer_ic_action_fast_rewind)
                val progressTips = String.format(
                    "%s/%s",
                    AppUtils2.formatTime(target),
                    AppUtils2.formatTime(duration)
                )
                percentText.text = progressTips
            }
            brightnessSwipe -> {
                val activity = AppUtils2.getActivity(context) ?: return true
                val window = activity.window
                val lp = window.attributes
                val height = measuredHeight
                // With no window override, the swipe starts from half brightness.
                if (startBrightness == -1f) {
                    startBrightness = 0.5f
                }
                // Half the view height covers the full range; with height 1000 and a start of 0.5,
                // dragging up 250 px gives 1.0.
                var brightness = startBrightness + dy * 2 / height * 1.0f
                if (brightness < 0) brightness = 0f
                if (brightness > 1.0f) brightness = 1.0f
                val percent = (brightness * 100).toInt()
                lp.screenBrightness = brightness
                window.attributes = lp
                progressBar.visibility = View.VISIBLE
                icon.setImageResource(R.drawable.dkplayer_ic_action_brightness)
                percentText.text = "$percent%"
                progressBar.progress = percent

            }
            volumeSwipe -> {
                val softVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                val height = measuredHeight
                // With a maximum of 15, a start of 5 and height 1000, a 200 px upward drag gives
                // 11, which is 73 percent; toInt truncates, and flag 0 shows no system volume UI.
                var volume = startVolume + dy * 2 / height * softVolume.toFloat()
                if (volume > softVolume) volume = softVolume.toFloat()
                if (volume < 0) volume = 0f
                val percent = (volume / softVolume * 100).toInt()
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume.toInt(), 0)
                progressBar.visibility = View.VISIBLE
                icon.setImageResource(if (percent <= 0) R.drawable.dkplayer_ic_action_volume_off else R.drawable.dkplayer_ic_action_volume_up)
                percentText.text = "$percent%"
                progressBar.progress = percent
            }
        }
        return true
    }

    /**
     * Ends any long-press speed first, then fades the container over 300 ms and sets it to GONE
     * when the fade finishes.
     */
    fun hideOverlay() {
        if(longSpeedActive){
            setLongClickSpped(false)
        }
        centerContainer.animate().alpha(0.0f).setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                centerContainer.visibility = View.GONE
            }
        }).start()
    }

    /** 根据播放器状态设置是否允许滑动手势 */
    fun setPlayerState(state: Int) {
        // Any other state leaves the current permission as it is.
        if (state == 10) {
            stateAllowsGesture = enableInNormal
        } else if (state == 11) {
            stateAllowsGesture = true
        }
    }

    fun setPlayState(i:Int){

    }

    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        return true
    }

    override fun onDoubleTap(e: MotionEvent?): Boolean {
        // Locking blocks play toggling as well as swipes, but not long-press speed.
        if(!locked) {
            togglePlay()
        }
        return true
    }

    override fun onDoubleTapEvent(e: MotionEvent?): Boolean {
        return false
    }

    /**
     * Read again on every horizontal scroll step and shown through AppUtils2.formatTime.
     */
    abstract val currentPosition: Int

    /**
     * Zero disables seek previews and long-press speed.
     */
    abstract val duration: Int

    abstract fun seekTo(position:Long)

    abstract fun togglePlay()

    /**
     * Receives either AppInfo.videoLongSpeed or normalSpeed as a string.
     */
    abstract fun applySpeed(speed:String)
}
