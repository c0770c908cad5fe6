/*
 * Shows a new playback speed on the speed button, updating it through App.runOnActivity.
 */
package cn.wellalix.frame.vue.videoplayer

import cn.wellalix.config.App

class DfSpeedListener(val playerView: VideoPlayerView) : (Float)->Unit {
    override fun invoke(f: Float) {
        App.runOnActivity {
            playerView.btnSpeed.text = String.format("倍速：%s", f.toString())
        }
    }

}
