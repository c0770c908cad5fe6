package cn.wellalix.page.videoplayer

import android.view.View
import app.ui.FileUtils
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.videoplayer.item.VideoInfoType
import cn.wellalix.widget.X5PlayView
import androidx.appcompat.app.AppCompatActivity

class StartX5Play1(private val page:VideoPage,private val url:String,private val startPosition:Long):(AppCompatActivity) -> Unit{
    override fun invoke(p1: AppCompatActivity) {
        if(page.x5Play == null){
            page.x5Play = X5PlayView(p1)
            page.x5Container().removeAllViews()
            page.x5Container().addView(page.x5Play)
        }
        val html = FileUtils.readFile(App.getContext(),"playvideo.html")
        val curTime = 0.toString()
        val player_html = (html?:"").replace("xxxurlxxx", url)
            .replace("xxxtitlexxx", page.title)
            .replace("xxxheightxxx", "220")
            .replace("#CURTIME#",curTime)
        page.x5Play!!.run {
            setVideoListener {t, params ->
                if (t == VideoInfoType.info_progress_change) {
                    page.getPlayer().setCurPlayProgress((params.toLong() *1000))
                }
            }
            setSpeed(AppInfo.videoSpeed)
            setStartProgress((startPosition/1000).toInt())
            onResume()

            loadData(player_html,"text/html","utf-8")
        }
        page.x5Container().visibility = View.VISIBLE
        page.frameInfo.visibility = View.GONE
    }
}
