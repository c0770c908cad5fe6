/*
 * Seeks the player view to positive progress values; others are ignored.
 */
package cn.wellalix.frame.vue.videoplayer

class DfProgressListener(val playerView: VideoPlayerView) : (Int)->Unit {

    override fun invoke(i: Int) {
        if (i > 0) {
            playerView.seekProgress(i.toLong())
        }
    }

}
