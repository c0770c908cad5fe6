/*
 * Builds the gesture-driven control overlay for a player that can run in a floating window,
 * embedded, or full screen. The init block binds the layout views, registers speed, error,
 * completion and gesture components, and wires the lock button, the stretch handle and the seek
 * bar. After that, player callbacks drive the UI: onPlayStateChanged and onPlayerStateChanged swap
 * buttons and report a new window size, setProgress refreshes the bars and time labels, and
 * onVisibilityChanged shows or hides the head and bottom bars. Speed, screen mode and decode mode
 * are read from and written back to AppInfo and AppUtils2 settings, so a change carries over to
 * the next controller. Callers hook in through the size, progress and speed listener properties.
 */
package cn.nr19.dkplayer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.FloatPlayerUtils
import cn.nr19.dkplayer.vm.VmCompleteVue
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils

import app.ui.ids.ViewIds
import app.player.FloatTouchListener
import app.player.FloatVideoPlayer
import app.player.ui.ErrorView
import app.player.ui.GestureView
import app.player.ui.SpeedView
import app.ui.AppUtils2 as DisplayUtils

import app.ui.AppUtils2

import com.dueeeke.videoplayer.controller.GestureVideoController
import com.dueeeke.videoplayer.controller.IControlComponent
import com.lzf.easyfloat.EasyFloat

/**
 * Takes the FloatVideoPlayer it controls so it can read its url, title and headers for share,
 * download and replay, and set its scale type; the Context goes to the base controller.
 */
@SuppressLint("ViewConstructor")
class VmController( val vmPlayer: FloatVideoPlayer , context: Context ) : GestureVideoController( context ) {

    /**
     * While true, setProgress returns at once, so the progress bars, time labels and live flag
     * stay frozen until it is cleared.
     */
    var lashening = false

    // 嵌入模式下 动态调整高度
    var minWidth: Int
    /**
     * Set in init to AppInfo.screenWidth; onPlayStateChanged uses it as the target width when this
     * view has not been laid out yet (width 0).
     */
    var maxWidth: Int

    @BindView(R.id.btnExit)
    lateinit var btnExit: View
    @BindView(R.id.btnPlay)
    lateinit var btnPlay: ImageView

    private
    /**
     * True when shown in the floating window. It decides whether leaving full screen brings the
     * float back, whether the stretch handle and exit button show, and whether the mini progress
     * bar appears when the controls hide.
     */
    var floatMode = true
    /**
     * Banner shown during a long-press speed boost; its visibility also serves as the flag that
     * onSingleTapUp checks before restoring curSpeed.
     */
    @BindView(R.id.viewLongSpeed)
    lateinit var mLongSpeed         : TextView

    /**
     * 是否是直播
     */
    private var live = false

    @BindView(R.id.ttCurTime)
    lateinit var ttCurTime: TextView
    @BindView(R.id.ttTotalTime)
    lateinit var ttTotalTime: TextView

    // 锁定
    @BindView(R.id.btnLock)
    lateinit var mLockButton   : ImageView
    // 控制栏隐藏时显示的mini进度条
    @BindView(R.id.mProgress)
    lateinit var mProgress     : ProgressBar
    /**
     * Full seek bar in the bottom bar; setProgress and the listener set up in init both scale
     * positions by its max.
     */
    @BindView(R.id.seekBar)
    lateinit var seekProgress     : SeekBar
    // 顶部信息栏
    @BindView(R.id.frameHeadDefaultDisplay)
    lateinit var frameHeadDefaultDisplay : View
    // 全屏 顶部
    @BindView(R.id.frameHeadFullDisplay)
    lateinit var frameHeadFullDisplay : View

    // 当前播放速度
    var curSpeed = 1f

    // 默认播放速度
    val defaultSpeed: Float
        get() {
            // AppInfo keeps the speed as text (setSpeed stores f.toString()), so it is parsed back
            // here; zero or negative falls back to 1, e.g. "0" gives 1f and "1.5" gives 1.5f.
            val s = AppInfo.videoSpeed.toFloat()
            return if ( s <= 0 ) 1f else s
        }

    ///
    // 画面设置
    ///
    @BindView(R.id.btn画面)
    lateinit var btn画面: TextView

    /**
     * One handler for all toolbar buttons; every click first calls startFadeOut so the controls
     * hide again after a tap.
     */
    @OnClick(R.id.btnExit, R.id.btnPlay, R.id.btn画面, R.id.btn解码, R.id.btnSpeed, R.id.btnDirection, R.id.btnFullScreen, R.id.btnShare, R.id.btnDownload)
    fun click( v: View ) {
        startFadeOut()
        when ( v.id ) {
            // In full screen, exit only leaves full screen and, in float mode, shows the floating
            // window again; outside full screen it closes the floating player.
            R.id.btnExit -> {
                // 全屏模式，则切换到小屏
                if ( mControlWrapper.isFullScreen() ) {
                    mControlWrapper.toggleFullScreen( AppUtils2.scanForActivity(context) )

                    if ( floatMode ) {
                        FloatPlayerUtils.show()
                    }
                } else {
                    FloatPlayerUtils.exit()
                }
            }
            // 播放 暂停
            R.id.btnPlay -> {
                // In state 5 or -1 the button calls replay(true) instead of toggling pause and
                // start.
                if ( curPlayState == 5 || curPlayState == -1 ) {
                    mControlWrapper.replay( true )
                } else {
                    if ( mControlWrapper.isPlaying() ) {
                        mControlWrapper.pause()
                    } else {
                        mControlWrapper.start()
                    }
                }
            }

            // 视频画面
            R.id.btn画面 -> {
                // Cycles the saved screen mode 0 → 1 → 2 → 3 → 0: any value other than 0, 1 or 2
                // matches no branch and leaves vt2 at 0. The new mode is saved in AppInfo and in
                // settings before refreshScaleType applies it.
                var vt2 = 0
                when( AppInfo.videoScreenMode ) {
                    0 -> vt2 = 1 // 默认 转为 适应
                    1 -> vt2 = 2 // 适应 转为 拉伸
                    2 -> vt2 = 3 // 拉伸 转为 裁剪
                }
                AppInfo.videoScreenMode = vt2
                AppUtils2.putSetting("视频画面",vt2)
                refreshScaleType()
            }

            // 切换解码方式
            R.id.btn解码 -> {
                // Toggles the decode mode: 0 becomes 1 and any other value becomes 0. The label
                // then shows the 硬解 string for 0 and 软解 otherwise. Only the setting and the label
                // change here.
                var c = 0
                if ( AppInfo.videoDecodeMode == 0 ) {
                    c = 1
                }
                AppInfo.videoDecodeMode = c
                AppUtils2.putSetting("视频解码方式",c)
                if ( AppInfo.videoDecodeMode == 0 ) {
                    findViewById<TextView>(ViewIds.btn解码).text = App.getStringRes(R.string.硬解)
                } else {
                    findViewById<TextView>(ViewIds.btn解码).text = App.getStringRes(R.string.软解)
                }
            }

            R.id.btnSpeed -> {
                // Brings the SpeedView above the other components; it was added in init, and
                // hideControls sets it back to GONE.
                startFadeOut()
                vmSpeed.visibility = View.VISIBLE
                vmSpeed.bringToFront()
            }

            // 切换横竖屏
            R.id.btnDirection -> {
                // Assigning 0 lets the screenDirection setter pick the opposite of the current
                // orientation, so each press flips between portrait and landscape.
                screenDirection = 0
            }
            // 全屏
            R.id.btnFullScreen -> {
                // Leaving full screen forces portrait on the scanned activity; stopFullScreen is
                // called only when mActivity is set and not finishing. Entering full screen picks
                // a direction. With auto-rotate on, a direction already chosen is reapplied;
                // otherwise a video taller than wide (e.g. 720×1280) gets 2 and any other
                // two-value size gets 1. With auto-rotate off it is always 1.
                val activity: Activity = AppUtils2.scanForActivity(context)
                if (!activity.isFinishing) {
                    if (mControlWrapper.isFullScreen()) { //全屏切换为竖屏
                        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        if ( this.mActivity != null ) {
                            if ( !this.mActivity!!.isFinishing ) {
                                this.mActivity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                mControlWrapper.stopFullScreen()
                            }
                        }
                    } else {
                        mControlWrapper.startFullScreen()
                        if (AppInfo.videoAutoRotate) {
                            if (screenDirection != 0) {
                                // Self-assignment runs the setter again, so the stored direction
                                // is reapplied to the activity.
                                screenDirection = screenDirection
                            } else {
                                // 获取当前视频的大小，判断是竖向视频还是横屏视频
                                val videoSize = mControlWrapper.getVideoSize()
                                if (videoSize.size == 2) {
                                    if (videoSize[1] > videoSize[0]) {
                                        // 是竖屏视频
                                        screenDirection = 2
                                    } else {
                                        // 横屏视频
                                        screenDirection = 1
                                    }
                                }
                            }
                        } else {
                            screenDirection = 1
                        }
                    }
                }
                // Checked after the toggle above: in full screen the app float named floatplayer
                // is hidden, otherwise the float comes back when in float mode.
                if ( mControlWrapper.isFullScreen() ) {
                    EasyFloat.hideAppFloat("floatplayer")
                } else {
                    if ( floatMode ) {
                        FloatPlayerUtils.show()
                    }
                }
            }
            R.id.btnShare -> {
                // Opens the current url in another app with ACTION_VIEW. Urls that are null or
                // shorter than 5 characters are skipped, and a failure such as no matching
                // activity is only printed.
                App.runOnCurrentActivity {
                    var url = vmPlayer.nUrl
                    try {
                        if ( url != null && url.length >= 5 ) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse( url )
                            it.startActivity( intent )
                        }
                    } catch ( e: Exception ){ e.printStackTrace() }
                }
            }
            //下载
            R.id.btnDownload -> {
                // Passes the player's current title and url to WebUtils.downloadFile.
                WebUtils.downloadFile(
                        vmPlayer.nTitle,
                        vmPlayer.nUrl
                )
            }
        }
    }

    /**
     * curSpeed is the value onSingleTapUp restores after a long-press boost. The speed is pushed
     * to the player, the speed label and the SpeedView, then stored as text in AppInfo.videoSpeed
     * (read back by defaultSpeed), and finally passed to onSpeedChangeListener if one is set.
     */
    fun setSpeed(f: Float) {
        curSpeed = f
        mControlWrapper.setSpeed( f)
        findViewById<TextView>(ViewIds.btnSpeed).text = f.toString()
        vmSpeed.setSpeed( f)
        AppInfo.videoSpeed = f.toString()
        if ( onSpeedChangeListener != null ) onSpeedChangeListener!!( f )
    }

    fun setSeekProgressing(isSeekProgressing: Boolean) {
    }

    fun isLive(): Boolean = live

    /**
     * Does nothing when the flag is unchanged, so the call made on every setProgress tick leaves
     * visibility alone. Going live hides the time labels, both progress bars and the download
     * button. Leaving live shows the labels, seek bar and download button again, but not the mini
     * bar, which hideControls manages.
     */
    fun setLive( isLive: Boolean) {
        if (live == isLive ) {
            return
        }
        live = isLive
        if (live ) {
            ttCurTime.visibility = View.GONE
            ttTotalTime.visibility = View.GONE
            seekProgress.visibility = View.GONE
            mProgress.visibility = View.GONE
            findViewById<ImageView>(ViewIds.btnDownload).visibility = View.GONE
        } else {
            ttCurTime.visibility = View.VISIBLE
            ttTotalTime.visibility = View.VISIBLE
            val viewa = findViewById<ImageView>(ViewIds.btnDownload)
            seekProgress.visibility = View.VISIBLE
            viewa.visibility = View.VISIBLE
        }
    }

    /**
     * 进度改变
     */
    @SuppressLint("SetTextI18n")
    override fun setProgress(duration: Int, position: Int) {

        if ( lashening ) return

        // A duration under 15 000 ms counts as live, e.g. 12 000 hides the seek bar while 90 000
        // shows it. The wrapper's duration is used here, not the duration argument.
        this.setLive( mControlWrapper.duration < 1000 * 15 )

        // The raw position is reported before any bar is updated.
        progressCallbackListener?.invoke( position)

        // 进度显示
        if (duration > zero) {
            // A non-positive duration disables seeking. Otherwise both bars get the same scaled
            // value: position 30 000 of duration 120 000 is 0.25, so the bars are set to a quarter
            // of seekProgress.max.
            seekProgress.isEnabled = true
            val pos = (seekProgress.max * (1.0 * position / duration)).toInt()
            seekProgress.progress = pos
            mProgress.progress = pos
        } else {
            seekProgress.isEnabled = false
        }

        // The buffered percent maps to secondary progress as percent × 10, e.g. 40 gives 400; at
        // 95 or more both bars get seekProgress.max.
        val percent = mControlWrapper.bufferedPercentage
        when {
            percent >= 95 -> {
                seekProgress.secondaryProgress = seekProgress.max
                mProgress.secondaryProgress = seekProgress.max
            }
            else -> {
                seekProgress.secondaryProgress = percent * 10
                mProgress.secondaryProgress = percent * 10
            }
        }

        ttTotalTime.text = AppUtils2.stringForTime(duration)
        ttCurTime.text = AppUtils2.stringForTime(position)
    }

    override fun getLayoutId(): Int = R.layout.vm_default

    private
    lateinit var batteryReceiver: BatteryReceiver
    private
    var receiverRegistered = false
    lateinit var vmSpeed: SpeedView
    @BindView(R.id.loading)
    lateinit var mLoadingProgress: ProgressBar

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // receiverRegistered prevents a second registration on re-attach and prevents
        // unregistering a receiver that was never registered. batteryReceiver is assigned at the
        // end of init, before the view can attach.
        if (! receiverRegistered ) {
            context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            receiverRegistered = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (receiverRegistered) {
            context.unregisterReceiver(batteryReceiver)
            receiverRegistered = false
        }
    }

    /**
     * Locking selects the lock button and hides the bars; unlocking shows them again and restarts
     * the fade-out timer. A toast reports either change.
     */
    override fun onLockStateChanged(isLocked: Boolean) {
        if ( isLocked ) {
            mLockButton.isSelected = true
            hideControls()
            Toast.makeText(context, R.string.dkplayer_locked, Toast.LENGTH_SHORT).show()
        } else {
            startFadeOut()
            showControls()
            mLockButton.isSelected = false
            Toast.makeText(context, R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onLongPress(e: MotionEvent?) {
        // Boosts only while a non-live stream is playing. The boost comes from
        // AppInfo.videoLongSpeed, with values below 1 raised to 1. curSpeed is left unchanged so a
        // later tap can restore it. Removing mFadeOut cancels the pending auto-hide while the
        // banner shows.
        if ( mControlWrapper.isPlaying() && !live ) {
            // 加速到设置的速率
            var speed = AppInfo.videoLongSpeed.toFloat()
            if ( speed < 1 )  {
                speed = 1f
            }
            mControlWrapper.setSpeed(speed)
            mLongSpeed.text = String.format(">> %s 倍加速中 >>",speed.toString())
            mLongSpeed.visibility = View.VISIBLE
            removeCallbacks(mFadeOut)
        }
    }

    /**
     * Hides the head and bottom bars and the SpeedView. The mini progress bar is shown only in
     * float mode, outside full screen and when not live; otherwise it keeps its current
     * visibility.
     */
    fun hideControls() {

        findViewById<RelativeLayout>(ViewIds.frameHead).setVisibility(View.GONE)
        findViewById<RelativeLayout>(ViewIds.frameBottom).setVisibility(View.GONE)
        vmSpeed.setVisibility(View.GONE)
        if (mControlWrapper != null && !live && floatMode ) {
            if (!mControlWrapper.isFullScreen()) {
                mProgress.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the bars and hides the mini progress bar, so only one progress display is visible at a
     * time.
     */
    fun showControls() {
        findViewById<RelativeLayout>(ViewIds.frameHead).setVisibility(View.VISIBLE)
        findViewById<RelativeLayout>(ViewIds.frameBottom).setVisibility(View.VISIBLE)
        mProgress.visibility = View.GONE
    }

    /**
     * 手势相关
     */
    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        // A tap that ends a long press hides the banner, restores curSpeed and restarts the
        // fade-out. Returning false leaves the tap to onSingleTapConfirmed, which toggles the
        // controls.
        if ( mLongSpeed.visibility == View.VISIBLE ) {
            mLongSpeed.visibility = View.GONE
            mControlWrapper.setSpeed( curSpeed)
            startFadeOut()
        }
        return false
    }

    /**
     * 单击
     */
    override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
        // Each confirmed single tap toggles the controls through the wrapper and consumes the
        // event.
        if (mControlWrapper.isShowing() ) {
            mControlWrapper.hide()
        } else {
            mControlWrapper.show()
        }
        return true
    }

    /**
     * 窗口大小改变
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 嵌入模式 动态控制部分按钮显示
        val widthDp: Int = DisplayUtils.px2dp( context, w )
        val heightDp = DisplayUtils.px2dp( context, h )
        // Width is compared in dp. Below 260 dp the title, speed, share, download, time labels and
        // seek bar are hidden. At 260 dp or more they return, with the time labels and seek bar
        // shown only when not live. The music button stays hidden in both cases.
        if ( widthDp < 260 ) {
            findViewById<TextView>(ViewIds.ttName).setVisibility(View.GONE)
            findViewById<TextView>(ViewIds.btnSpeed).setVisibility(View.GONE)
            findViewById<ImageView>(ViewIds.btnShare).setVisibility(View.GONE)
            findViewById<ImageView>(ViewIds.btnDownload).setVisibility(View.GONE)
            ttTotalTime.setVisibility(View.GONE)
            ttCurTime.setVisibility(View.GONE)
            findViewById<ImageView>(ViewIds.btnMusic).setVisibility(View.GONE)
            seekProgress.setVisibility(View.GONE)
        } else {
            findViewById<TextView>(ViewIds.ttName).setVisibility(View.VISIBLE)
            findViewById<TextView>(ViewIds.btnSpeed).setVisibility(View.VISIBLE)
            findViewById<ImageView>(ViewIds.btnShare).setVisibility(View.VISIBLE)
            findViewById<ImageView>(ViewIds.btnDownload).setVisibility(View.VISIBLE)
            if ( !live ) {
                ttCurTime.setVisibility(View.VISIBLE)
                ttTotalTime.setVisibility(View.VISIBLE)
                seekProgress.setVisibility(View.VISIBLE)
            }
            findViewById<ImageView>(ViewIds.btnMusic).setVisibility(View.GONE)
        }
    }

    /**
     * Float mode shows the stretch handle, the default head and the exit button, and hides the
     * screen-mode button; embedded mode does the opposite. onPlayerStateChanged repeats the same
     * split for state 10.
     */
    fun setFloatMode(isFloat: Boolean) {
        floatMode = isFloat
        findViewById<View>(ViewIds.btnLashen).visibility = if (floatMode) View.VISIBLE else View.GONE
        if ( floatMode ) {
            btn画面.visibility = View.GONE
            frameHeadDefaultDisplay.visibility = View.VISIBLE
            btnExit.visibility = View.VISIBLE
        } else {
            btn画面.visibility = View.VISIBLE
            frameHeadDefaultDisplay.visibility = View.GONE
            btnExit.visibility = View.GONE
        }
    }

    /**
     * 显示或隐藏控制栏
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {

        if ( isVisible ) {
            // Controls show unless both isFullScreen() and mIsLocked hold, in which case a show request still hides
            // them.
            if ( !mControlWrapper.isFullScreen() || !mIsLocked ) {
                showControls() // 全屏锁定时不显示
            } else {
                hideControls()
            }
        } else {
            hideControls()
        }

        // The lock button is only handled in full screen. It fades in only when it was GONE, so a
        // repeated show does not restart the animation, and it is hidden on any hide.
        if (mControlWrapper.isFullScreen() ) {
            if (isVisible) {
                if (mLockButton.visibility == View.GONE) {
                    mLockButton.visibility = View.VISIBLE
                    anim?.let { mLockButton.startAnimation(anim) }
                }
            } else {
                mLockButton.visibility = View.GONE
                anim?.let { mLockButton.startAnimation(anim) }
            }
        }
    }

    /**
     * States 10 and 11 swap between the normal and the full-screen set of buttons; state 10 also
     * resets layoutParams to fill the parent. In state 11 the lock button's visibility follows
     * mShowing.
     */
    override fun onPlayerStateChanged( playerState: Int ) {
        super.onPlayerStateChanged( playerState )
        when (playerState) {
            10 -> {
                layoutParams = FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT )
                mLockButton.visibility = GONE
                frameHeadFullDisplay.visibility = GONE
                findViewById<TextView>(ViewIds.btnDirection).visibility = GONE
                findViewById<View>(ViewIds.btnLashen).visibility = if (floatMode) VISIBLE else GONE
                if ( floatMode ) {
                    btnExit.visibility = VISIBLE
                    frameHeadDefaultDisplay.visibility = VISIBLE
                    btn画面.visibility = GONE
                } else {
                    btnExit.visibility = GONE
                    frameHeadDefaultDisplay.visibility = View.GONE
                    btn画面.visibility = VISIBLE
                }
            }
            11 -> {
                btnExit.visibility = VISIBLE
                if ( mShowing ) {
                    mLockButton.visibility = VISIBLE
                } else {
                    mLockButton.visibility = View.GONE
                }
                findViewById<TextView>(ViewIds.btnDirection).visibility = VISIBLE
                findViewById<View>(ViewIds.btnLashen).visibility = GONE
                frameHeadFullDisplay.visibility = VISIBLE
                frameHeadDefaultDisplay.visibility = View.GONE
                btn画面.visibility = View.VISIBLE
            }
        }
        // On a device with a cutout, the lock button gets 24 dp side margins. In
        // SCREEN_ORIENTATION_LANDSCAPE the cutout height is added, e.g. 24 dp is 72 px at density
        // 3, and with an 80 px cutout the margin becomes 152 px. Other orientations keep their
        // current margins.
        if ( mActivity != null ) {
            if  ( hasCutout() ) {
                // 屏幕方向
                val align = mActivity!!.requestedOrientation
                // 边距
                var margin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics
                ).toInt() // 24dp
                // 偏移量
                val offset = getCutoutHeight()
                if ( align == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                    (mLockButton.layoutParams as RelativeLayout.LayoutParams).setMargins(margin, 0, margin, 0)
                } else if ( align == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
                    margin += offset
                    var lp: RelativeLayout.LayoutParams = mLockButton.layoutParams as RelativeLayout.LayoutParams
                    lp.setMargins(margin, 0, margin, 0)
                } else if (align == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    (mLockButton.layoutParams as RelativeLayout.LayoutParams).setMargins(margin, 0, margin, 0)
                }
            }
        }
    }

    /**
     * 播放状态改变
     * 非自适应修改宽高
     */
    override fun onPlayStateChanged( playState: Int) {

        // Stored before the super call so the play button and other code see the new state;
        // btnPlay's selected state then mirrors isPlaying.
        curPlayState = playState
        super.onPlayStateChanged( playState)

        btnPlay.isSelected = mControlWrapper.isPlaying()

        if ( playState == 3 ) {
            // startProgress guards the posted progress task so it is queued only once.
            startProgress()
            // 更新窗口大小
            if ( mControlWrapper.videoSize[0] != 0 ) {
                // Runs only once the video width is known. The target width is this view's width,
                // or maxWidth if it has not been laid out yet. In a view taller than wide, a
                // landscape video narrower than 200 dp is widened to 260 dp. The height keeps the
                // video aspect: 1920×1080 at vw 1080 px gives 607.5, which is passed as 607 to
                // windowSizeChangeListener.
                var vw = width
                if ( this.width == 0 ) vw = maxWidth
                if ( this.height > this.width ) {
                    // 如果视频为横向视频 则保证最小宽度为260dp
                    val vWidth = mControlWrapper.videoSize[0]
                    val vHeight = mControlWrapper.videoSize[1]
                    if ( vWidth > vHeight ) {
                        if ( vw < DisplayUtils.dp2px( context, 200 ) ) {
                            vw = DisplayUtils.dp2px( context, 260 )
                        }
                    }
                }
                // 通过视频尺寸计算视频播放窗口尺寸
                val vh = mControlWrapper.videoSize[1].toDouble() / mControlWrapper.videoSize[0] * vw

                // 更新窗口大小
                if (windowSizeChangeListener != null ) windowSizeChangeListener!!(vw, vh.toInt())
            }
        } else if ( playState == 5 || playState == -1 ) {
            // For states 5 and -1 the lock is released, mShowing is set, and every registered
            // control component is told to show with a 300 ms fade-in, so they all become visible
            // together.
            if ( mIsLocked ) {
                setLocked(false)
            }
            mShowing = true
            for ( (key, _) in mControlComponents ) {
                val alphaAnimation = AlphaAnimation(0f, 1f)
                alphaAnimation.duration = 300
                key.onVisibilityChanged( true, alphaAnimation)
            }
        }

        // The loading spinner is shown only for states 1 and 6 and hidden for -1, 0, 2, 3, 4, 5
        // and 7. State 0 also deselects the lock button, and state 5 both hides and deselects it.
        // Any other state leaves the spinner as it is.
        when (playState) {
            -1, 2, 3, 4, 7 -> {
                mLoadingProgress.visibility = View.GONE
            }
            0 -> {
                mLockButton.isSelected = false
                mLoadingProgress.visibility = View.GONE
            }
            1, 6 ->
                mLoadingProgress.visibility = View.VISIBLE
            5 -> {
                mLoadingProgress.visibility = View.GONE
                mLockButton.visibility = View.GONE
                mLockButton.isSelected = false
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Compared with the duration in setProgress and with the decode mode in init.
         */
        const val zero = 0
    }

    /**
     * Order matters: ButterKnife.bind must run before any bound field is read, and the speed view
     * is built and primed with defaultSpeed before it is registered as a component.
     */
    init {
        minWidth = DisplayUtils.dp2px(context,160)
        maxWidth = AppInfo.screenWidth
        ButterKnife.bind( this, this )
        vmSpeed = SpeedView(context)
        vmSpeed.setOnClickSpeedListener {
            startFadeOut()
            setSpeed(it)
        }
        curSpeed = defaultSpeed
        findViewById<TextView>(ViewIds.btnSpeed).text = curSpeed.toString()
        vmSpeed.setSpeed(curSpeed)
        // 当前视频播放完成的遮罩层
        val vue = VmCompleteVue(context)
        // Completion overlay: exit leaves full screen if needed and then always closes the
        // floating player.
        vue.setClickListener {
            when ( it.id ) {
                R.id.btnExit -> {
                    // 全屏模式，则切换到小屏
                    if ( mControlWrapper.isFullScreen() ) {
                        mControlWrapper.toggleFullScreen( AppUtils2.scanForActivity(getContext()) )
                    }
                    FloatPlayerUtils.exit()
                }
                R.id.btnReplay -> {
                    // Replay restarts from position 0 with the original headers.
                    vmPlayer.playUrl( vmPlayer.nUrl, 0L, vmPlayer.headers )
                }
            }
        }
        // 错误时提示
        val errorView = ErrorView( context)
        // On error, each replay press advances playErrorPosition by 1000 before replaying, so
        // repeated presses start 1000, 2000, 3000 … past the stored position.
        errorView.setClickListener {
            when ( it.id ) {
                R.id.btnExit -> {
                    // 全屏模式，则切换到小屏
                    if ( mControlWrapper.isFullScreen() ) {
                        mControlWrapper.toggleFullScreen( AppUtils2.scanForActivity(getContext()) )
                    }
                    FloatPlayerUtils.exit()
                }
                R.id.btnReplay -> {
                    vmPlayer.playErrorPosition += 1000
                    vmPlayer.playUrl(vmPlayer.nUrl,vmPlayer.playErrorPosition,vmPlayer.headers)
                }
            }
        }
        val gesture = GestureView(context)
        // Each component is registered as non-private, attached to the wrapper when there is one, and inserted
        // at index 0 so it sits beneath the controller's own views.
        val components = arrayOf<IControlComponent>(vmSpeed,errorView,vue,gesture)
        for ( component in components ) {
            addControlComponent( component )
        }
        // Looks the loading bar up by id again after the bind above.
        mLoadingProgress = findViewById(R.id.loading) as ProgressBar
        // The lock button toggles the wrapper's locked flag.
        mLockButton.setOnClickListener {
            val z = !mControlWrapper.isLocked()
            mControlWrapper.setLocked(z)
        }

        // 拉伸按钮
        var btnLashen = findViewById<ImageView>(ViewIds.btnLashen)
        // The stretch handle gets a FloatTouchListener bound to this controller.
        btnLashen.setOnTouchListener( FloatTouchListener( this  ) )
        // 进度控制控制
        seekProgress.setOnSeekBarChangeListener( object : SeekBar.OnSeekBarChangeListener {

            // While dragging, only the current-time label moves, to duration × progress / max,
            // e.g. 120 000 ms × 250 / 1000 = 30 000 ms. The actual seek waits for
            // onStopTrackingTouch.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if ( !fromUser ) return
                val newPosition = mControlWrapper.duration * progress / seekProgress.max
                val duration ="${AppUtils2.stringForTime(newPosition.toInt())}"
                ttCurTime.text =duration
            }

            // Stops progress updates and auto-hide so that setProgress does not move the thumb and
            // the bars stay visible mid-drag.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                setSeekProgressing(true)
                mControlWrapper.stopProgress()
                mControlWrapper.stopFadeOut()
            }

            // Seeks once to the same scaled position, then restarts progress updates and the
            // fade-out.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                setSeekProgressing(false)
                val duration = mControlWrapper.duration
                val progress = findViewById<SeekBar>(ViewIds.seekBar).progress
                val newPosition: Long = duration * progress / seekProgress.max
                mControlWrapper.seekTo(newPosition)
                mControlWrapper.startProgress()
                mControlWrapper.startFadeOut()
            }
        } )
        // Initial state: banner hidden, controls hidden, and the decode label and scale type taken
        // from the saved settings.
        mLongSpeed.visibility = View.GONE
        hideControls()
        if ( AppInfo.videoDecodeMode == zero ) {
            findViewById<TextView>(ViewIds.btn解码).text = App.getStringRes(R.string.硬解)
        } else {
            findViewById<TextView>(ViewIds.btn解码).text = App.getStringRes(R.string.软解)
        }
        refreshScaleType()
        // Created last because it needs the battery icon; it is registered only when the view
        // attaches.
        this.batteryReceiver = BatteryReceiver( findViewById(ViewIds.imgBattery))
    }

    /**
     * Sets the battery icon's drawable level to a percentage, e.g. level 45 of scale 100 gives 45.
     * Intents without extras are ignored.
     */
    class BatteryReceiver(private val pow: ImageView
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras ?: return
            val current = extras.getInt( "level" ) //获得当前电量
            val total = extras.getInt("scale" ) //获得手机总电量
            var vt = current * 100 / total
            val d = pow.drawable
            d.level = vt
        }
    }

    // 播放速度
    var onSpeedChangeListener: ((Float)-> Unit)? = null

    // 现在播放状态
    var curPlayState = 0

    /**
     * 0 means flip the current orientation, 1 requests sensor landscape and shows the 竖屏 label,
     * and any other value requests portrait and shows the 横屏 label. The field first holds the raw
     * value and, when the activity block runs, the resolved 1 or 2.
     */
    var screenDirection = 0
        set(value) {
            field = value
            var direction = value
            App.runOnCurrentActivity {
                if ( direction == 0 ) {
                    direction = if ( it.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) 1 else 2
                }
                if ( direction == 1 ) {
                    findViewById<TextView>(ViewIds.btnDirection).text = App.getStringRes(R.string.竖屏)
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    findViewById<TextView>(ViewIds.btnDirection).text = App.getStringRes(R.string.横屏)
                    it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                field = direction
            }
        }

    /**
     * 视图调整时回调
     */
    // px
    var windowSizeChangeListener: (( width: Int, height: Int )-> Unit)? = null

    /**
     * 播放进度改变回调
     */
    var progressCallbackListener: (( position: Int )-> Unit)? = null

    var dX = 0f
    var dY = 0f

    /**
     * 刷新画面大小
     */
    fun refreshScaleType() {
        // Maps the saved screen mode to a player scale type (0→0, 1→4, 2→3, 3→5) and updates the
        // button label. Any other mode returns without touching the player or the label. Mode 2
        // applies its type directly and returns early.
        var vt = 0
        when ( AppInfo.videoScreenMode ) {
            0 -> {
                vt = 0
                btn画面.text = App.getStringRes(R.string.默认)
            }
            1 -> {
                vt = 4
                btn画面.text = App.getStringRes(R.string.适应)
            }
            2 -> {
                btn画面.text = App.getStringRes(R.string.拉伸)
                vmPlayer.setScreenScaleType( 3)
                return
            }
            3 -> {
                vt = 5
                btn画面.text = App.getStringRes(R.string.裁剪)
            }
            else -> return
        }
        vmPlayer.setScreenScaleType( vt )
    }

}
