/*
 * Plays a resolved address in an X5PlayView by filling the playvideo.html asset template and
 * loading it as HTML. The view is created once and reused, and progress reports from the page go
 * back to the player view.
 */
package cn.wellalix.frame.vue.videoplayer

import android.text.TextUtils
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.widget.X5PlayView
import cn.wellalix.page.videoplayer.item.VideoInfoType
import app.ui.FileUtils
import androidx.appcompat.app.AppCompatActivity

/**
 * X5内核播放器
 */
class X5PlayStarter(
    private val playerView: VideoPlayerView,
    private val url: String,
    private val startPosition: Long
) : (AppCompatActivity) -> Unit {

    override fun invoke(ctx: AppCompatActivity) {
        // Creating the view clears frameDf, so the X5 view is its only child.
        if (playerView.x5Player == null) {
            playerView.x5Player = X5PlayView(ctx)
            playerView.frameDf.removeAllViews()
            playerView.frameDf.addView(playerView.x5Player)
        }

        var html = FileUtils.readAsset(App.getAppContext(), "playvideo.html") ?: ""
        // Placeholders are filled with HTML-escaped values, so quotes or angle brackets in the
        // address or title cannot break the page markup.
        html = html.replace("xxxurlxxx", TextUtils.htmlEncode(url))
            .replace("xxxtitlexxx", TextUtils.htmlEncode(playerView.playItemName ?: ""))
            .replace("xxxheightxxx", "220")
        html = html.replace("#CURTIME#", (0).toString() ?: "")

        playerView.x5Player!!.let {
            it.videoListener = { type, data ->
                if (type == VideoInfoType.info_progress_change) {
                    // The page reports progress in seconds, while seekProgress takes milliseconds,
                    // e.g. 12 → 12000.
                    playerView.seekProgress(data * 1000L)
                }
            }
            it.setSpeed(AppInfo.videoSpeed)
            // The start position is converted to whole seconds: 90500 ms starts at 90.
            it.setStartProgress((startPosition/1000).toInt())
            it.onResume()
            it.loadData(html, "text/html", "utf-8")
            playerView.frameDf.visibility = View.VISIBLE
            playerView.frameInfo.visibility = View.GONE
        }
    }

}
