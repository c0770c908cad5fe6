/*
 * Plays a URL in the page's X5 player view by loading a bundled HTML template with the URL and
 * title filled in. The view is created and put into frameDf only on the first call and is reused
 * afterwards. Each run sets speed and start position, then shows frameDf and hides frameInfo.
 */
package cn.wellalix.page.videoplayer

import android.text.TextUtils
import android.view.View
import app.ui.FileUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.videoplayer.item.VideoInfoType
import cn.wellalix.widget.X5PlayView
import androidx.appcompat.app.AppCompatActivity

class StartX5PlayAction(private val page:VideoPage,private val url:String,private val startPosition:Long):(AppCompatActivity) -> Unit{
    override fun invoke(p1: AppCompatActivity) {
        if(page.x5Player == null){
            page.x5Player = X5PlayView(p1)
            page.frameDf.removeAllViews()
            page.frameDf.addView(page.x5Player)
        }
        val html = FileUtils.readFile(App.getContext(),"playvideo.html")
        val curTime = 0.toString()
        val player_html = (html?:"").replace("xxxurlxxx", TextUtils.htmlEncode(url))
            .replace("xxxtitlexxx", TextUtils.htmlEncode(page.playName))
            .replace("xxxheightxxx", "220")
            .replace("#CURTIME#",curTime)
        page.x5Player!!.run {
            videoListener = {t, params ->
                if (t == VideoInfoType.info_progress_change) {
                    // Progress params are taken as seconds and stored as milliseconds, e.g. 12
                    // becomes 12000.
                    page.sql!!.curPlayProgress = (params.toLong() *1000)
                }
            }
            setSpeed(AppInfo.videoSpeed)
            // startPosition is in milliseconds and the player takes whole seconds, e.g. 95500
            // becomes 95.
            setStartProgress((startPosition/1000).toInt())
            onResume()

            loadData(player_html,"text/html","utf-8")
        }
        page.frameDf.visibility = View.VISIBLE
        page.frameInfo.visibility = View.GONE
    }
}
