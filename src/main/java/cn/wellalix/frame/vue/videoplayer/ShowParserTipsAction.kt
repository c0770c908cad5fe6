/*
 * Updates the ttItemCode tip line for one parse state when run with an activity. start shows the
 * given tips; ing shows a waiting message and starts the shared tick timer; complete and fail stop
 * it, and fail leaves an error message. parserTipsText holds the text that the timer listener
 * reuses.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.wellalix.config.type.State
import app.ui.AppUtils2 as DisplayUtils
import app.ui.TickTimer
import androidx.appcompat.app.AppCompatActivity

/**
 * 显示解析提示
 */
class ShowParserTipsAction (
    val playerView: VideoPlayerView,
    val state: State,
    val sign: String,
    val tips: String?
    ) : (AppCompatActivity) -> Unit {

    override fun invoke(ctx: AppCompatActivity) {
        playerView.ttItemCode.layoutParams.height = DisplayUtils.dp2px(ctx, 30)
        when (state) {
            State.start -> {
                // start is ignored once the play-code list has entries.
                if (playerView.listItemCode.list.size > 0) {
                    return
                }
                playerView.parserTipsText = tips
                playerView.ttItemCode.text = tips
            }
            State.complete -> {
                playerView.parserTipsText = null
                playerView.parserTimer?.stop()
            }
            State.fail -> {
                playerView.parserTipsText = "解析视频地址失败，点击播放项目可再次解析，建议长按播放项目后《网页打开》查看网页情况。"
                playerView.ttItemCode.text = playerView.parserTipsText
                playerView.parserTimer?.stop()
            }
            State.ing -> {
                playerView.parserTipsText = "正在解析视频，请稍等"
                playerView.ttItemCode.text = playerView.parserTipsText
                // The timer is created once per player view and reused. Its listener keeps this
                // first action, so that action's sign governs all later ticks.
                if (playerView.parserTimer == null) {
                    playerView.parserTimer = TickTimer()
                    playerView.parserTimer?.listener = ParserTimerListener(this)
                }
                playerView.parserTimer?.start(0, 1000)
            }
            else -> {}
        }
    }

}
