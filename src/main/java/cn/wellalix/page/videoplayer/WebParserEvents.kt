package cn.wellalix.page.videoplayer

import android.annotation.SuppressLint
import app.data.model.NamedUrl
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.VideoParserVue
import cn.nr19.u.view.list.i.IListItem
import java.net.URL

class WebParserEvents(private val page:VideoPage, private val sign:String, private val videoParser: VideoParserVue, private val url:String): VideoParserVue.ParserEvent {

    @SuppressLint("SetTextI18n")
    override fun onProgress(progress: Int) {

    }

    override fun onRes(url: String) {
        page.runOnDialog {
            if (sign == page.currentSign) {
                page.showParserTips(State.ing, sign, url)
            }
        }
    }

    override fun onVideoUrl(link: String, type2: String, hander: Map<String, String>?) {
        if(org.apache.commons.lang3.StringUtils.isBlank(link)){return}
        var type = type2
        App.runOnSingleThread2 {
            try {
                var urlList = page.urlMap[sign]
                if (urlList != null && urlList.size > 0) {
                    if (org.apache.commons.lang3.StringUtils.isBlank(type)) {
                        // An untyped link is named by its index; with two entries already stored,
                        // it becomes "2".
                        type = urlList.size.toString() + ""
                    }
                    // A link already stored for this sign is ignored.
                    for (a in urlList) {
                        if (a.url == link) {
                            return@runOnSingleThread2
                        }
                    }
                }
                // For these types, a connection checks the content type first, and anything not
                // starting with "video" is dropped. A null content type throws here, is caught
                // below, and the link is lost.
                when(type){
                    "mp4","avi","wmv"->{
                        //使用URL获取响应头
                        val connection = URL(link).openConnection()
                        val vtype = connection.getContentType()
                        //判断是否为视频类型
                        if(!vtype.startsWith("video")){
                            return@runOnSingleThread2
                        }
                    }
                }
                // The first link starts the stop timer and plays from the current position, but
                // only if this sign is still current.
                if (urlList == null || urlList.size == 0) {
                    if (org.apache.commons.lang3.StringUtils.isBlank(type)) {
                        type = "0"
                    }
                    urlList = ArrayList<NamedUrl>()
                    urlList.add(NamedUrl(type, link, hander))
                    page.urlMap[sign] = urlList
                    videoParser.nStopTime.start(2, 5000)
                    page.runOnDialog {
                        if (page.currentSign == sign) {
                            //从当前播放位置开始播放
                            val i =
                                VideoPage.playerOf(page).curPlayPosition
                            page.playAt(i)
                        }
                    }
                } else {
                    // Later links are only appended and listed, not played.
                    urlList.add(NamedUrl(type, link, hander))
                    page.urlMap[sign] = urlList
                    page.runOnDialog {
                        if (page.currentSign == sign) {
                            val item = IListItem(type)
                            item.url = link
                            item.t = page.currentSign
                            page.listView().addItem(item)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onError(msg: String?) {
        // The state becomes fail even for a stale sign; the retry dialog shows only for the
        // current one.
        page.setState(State.fail,sign)
        page.runOnDialog {
            if (page.currentSign == sign) {
                videoParser.stop()
                DiaUtils.text("解析失败：" + (msg ?: "") + "\n，是否重试") { which: Int ->
                    if (which == 0) {
                        videoParser.kill()
                        page.retryParse(sign, url)
                    }
                }
            }
            // The parser view is removed whether or not the sign is current.
            page.frameWebParser.removeView(videoParser)
        }
    }

    override fun onRelease() {
        page.frameWebParser.removeView(videoParser)
    }

}
