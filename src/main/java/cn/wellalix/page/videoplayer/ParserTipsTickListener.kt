/*
 * On each timer tick, shows the tick count and the page's tip text in ttItemCode, but only while
 * sign is still the page's playKey and playItemMap has no entry for it yet.
 */
package cn.wellalix.page.videoplayer

import android.annotation.SuppressLint
import app.ui.TickTimer

class ParserTipsTickListener(
        private val parent: ParserTipsAction
): TickTimer.TickListener{
    @SuppressLint("SetTextI18n")
    override fun onTick(time: Int) {
        parent.videoPage.runIfAdded {
            if(parent.sign == parent.videoPage.playKey) {
                if(parent.videoPage.playItemMap[parent.sign] == null) {
                    if( parent.videoPage.tipsText != null )
                        parent.videoPage.ttItemCode.text = " $time ${parent.videoPage.tipsText}"
                }
            }
            // This runs after the text is set, so the longer hint first shows on the next tick.
            if( time > 6 ) {
                parent.videoPage.tipsText = "若长时间无法取到真实地址，建议长按播放项目选择网页打开查看详细情况，若网站含视频但这里并没解析到，请修改轻站真实地址匹配配置。"
            }
        }
    }

    override fun onFinish() {

    }
}
