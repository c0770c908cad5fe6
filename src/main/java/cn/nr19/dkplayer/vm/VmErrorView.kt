/*
 * Provides an error overlay for the player controller that stays hidden until the reported play
 * state becomes an error, then comes to the front, and hides again when the state returns to idle.
 * Its replay and exit buttons both hide the overlay and hand the clicked view to clickListener,
 * which tells them apart by id.
 */
package cn.nr19.dkplayer.vm

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

import cn.wellalix.R

import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView

//播放出错提示
class VmErrorView : LinearLayout, IControlComponent {

    /**
     * Shared by both buttons; it receives the clicked view and is skipped while null.
     */
    var clickListener: ((View)->Unit)? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        visibility = View.GONE
        LayoutInflater.from(context).inflate(R.layout.vm_error, this, true)

        findViewById<View>(R.id.btnReplay).setOnClickListener {
            visibility = View.GONE

            clickListener?.invoke(it)
        }

        findViewById<View>(cn.nr19.mbrowser.R.id.btnExit).setOnClickListener {
            visibility = View.GONE

            clickListener?.invoke(it)
        }


        //吞掉点击事件，防止触发底层的点击
        isClickable = true
    }

    private var mControlWrapper: ControlWrapper? = null
    private var mDownX = 0F
    private var mDownY = 0F

    override fun onPlayerStateChanged(playerState: Int) {

    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View? {
        return this
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation) {

    }

    override fun onPlayStateChanged(playState: Int) {
        // Other states leave visibility untouched, so after an error the overlay stays up until
        // idle arrives or a button is pressed.
        when (playState) {
            VideoView.STATE_IDLE -> {
                visibility = View.GONE
            }
            VideoView.STATE_ERROR -> {
                bringToFront()
                visibility = View.VISIBLE
            }
        }
    }

    override fun setProgress(duration: Int, position: Int) {

    }

    override fun onLockStateChanged(isLock: Boolean) {

    }
}
