/*
 * Drives the parsing tips line on the video page from one parser state, setting its height to 30
 * dp on each call. A start shows a waiting text and starts a one-second TickTimer that is kept on
 * the page. A complete or stop state halts that timer. A fail state shows the given tips only
 * while no item codes are listed.
 */
package cn.wellalix.page.videoplayer

import app.ui.AppUtils2
import app.ui.TickTimer
import cn.wellalix.config.type.State
import androidx.appcompat.app.AppCompatActivity

class ParserTipsAction(
    val videoPage: VideoPage,
    val state: State,
    val sign: String,
    val tips: String
):(AppCompatActivity) -> Unit{
    override fun invoke(it: AppCompatActivity) {
        videoPage.ttItemCode.layoutParams.height =
            AppUtils2.dp2px(it,30)
        when(state){
            State.fail->{
                // A failure is not shown once any item codes exist, so the listed codes stay
                // visible.
                if(videoPage.listItemCode.list.size > 0){
                    return
                }
                videoPage.tipsText = tips
                videoPage.ttItemCode.text = tips
            }
            State.start->{
                videoPage.tipsText = "正在解析视频，请稍等"
                videoPage.ttItemCode.text = videoPage.tipsText
                //启动计时器
                if(videoPage.disposable == null){
                    // The timer is created only once per page and is reused on later starts.
                    videoPage.disposable = TickTimer()
                    videoPage.disposable?.listener = ParserTipsTickListener(this)
                }
                try {
                    // If starting throws, the error is only printed and the waiting text stays
                    // shown.
                    videoPage.disposable?.start(0, 1000)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            State.complete->{
                // Only tipsText is cleared here; the text already shown in ttItemCode is left as
                // it was.
                videoPage.tipsText = null
                videoPage.disposable?.stop()
            }
            State.stop->{
                videoPage.tipsText = "解析视频地址失败，点击播放项目可再次解析，建议长按播放项目后《网页打开》查看网页情况。"
                videoPage.ttItemCode.text = videoPage.tipsText
                videoPage.disposable?.stop()
            }
            else->{}
        }
    }
}
