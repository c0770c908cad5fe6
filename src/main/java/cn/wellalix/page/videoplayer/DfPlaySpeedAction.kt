/*
 * Writes each reported playback speed into the speed button's label through the current activity.
 */
package cn.wellalix.page.videoplayer

import cn.wellalix.config.App

class DfPlaySpeedAction(
    val videoPage: VideoPage
):(Float)->Unit{
    override fun invoke(f: Float) {
            App.runOnCurrentActivity {
                videoPage.btnSpeed.text = String.format("倍速：%s", f.toString())
            }
    }
}
