/*
 * Saves positive reported playback positions as the page record's current progress.
 */
package cn.wellalix.page.videoplayer

class DfPlayProgressAction(
    val videoPage: VideoPage
):(Int)->Unit{
    override fun invoke(it: Int) {
        if (it > 0) {
            videoPage.sql!!.curPlayProgress = it.toLong()
        }
    }
}
