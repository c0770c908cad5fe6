/*
 * Each tick of the parser timer prefixes the tip with the tick's second count while the selected
 * item has no parser result yet. After six seconds the tip changes to longer guidance.
 */
package cn.wellalix.frame.vue.videoplayer

import android.annotation.SuppressLint
import app.ui.TickTimer

class ParserTimerListener(val action: ShowParserTipsAction) : TickTimer.TickListener {

    @SuppressLint("SetTextI18n")
    override fun onTick(second: Int) {
        if (action.sign == action.playerView.playItemSign
            && action.playerView.parserResultList[action.sign] == null
            && action.playerView.parserTipsText != null) {
            action.playerView.ttItemCode.text = " $second " + action.playerView.parserTipsText
        }
        // From tick 7 onward the tip text is replaced, and the new text shows from the next tick.
        if (second > 6) {
            action.playerView.parserTipsText = "若长时间无法取到真实地址，建议长按播放项目选择网页打开查看详细情况，若网站含视频但这里并没解析到，请修改轻站真实地址匹配配置。"
        }
    }

    override fun onFinish() {

    }

}
