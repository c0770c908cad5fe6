/*
 * Receives the webview parser's callbacks for one sign and link, and turns found video links into
 * entries of page.playItemMap. The first accepted link is stored as a new list and played if sign
 * is still the current key. Later links are appended and added to the listItemCode view. On an
 * error a fail tip is shown and a retry is offered, and both error and release detach the parser
 * view from frameWebParser.
 */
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

    override fun onRequest(url: String) {
        page.runIfAdded {
            if (sign == page.playKey) {
                page.showParserTips(State.ing, sign, url)
            }
        }
    }

    override fun onVideoFound(link: String, type2: String, hander: Map<String, String>?) {
        // Blank links are dropped before any thread work.
        if(org.apache.commons.lang3.StringUtils.isBlank(link)){return}
        var type = type2
        App.runOnSingleThread2 {
            try {
                // toMutableList copies the stored list, so additions become visible only when the
                // copy is written back under sign.
                var urlList = page.playItemMap[sign]?.toMutableList()
                if (urlList != null && urlList.size > 0) {
                    if (org.apache.commons.lang3.StringUtils.isBlank(type)) {
                        // A blank type is named after the current count, so with two stored links
                        // the new one becomes 2.
                        type = urlList.size.toString() + ""
                    }
                    for (a in urlList) {
                        // A link that is already present is ignored, so repeated detections add no
                        // duplicates.
                        if (a.url == link) {
                            return@runOnSingleThread2
                        }
                    }
                }
                // For mp4, avi and wmv types the link is opened and kept only if its Content-Type
                // begins with video; other types skip this check.
                when(type){
                    "mp4","avi","wmv"->{
                        //使用URL获取响应头
                        val connection = URL(link).openConnection()
                        val vtype = try { connection.getContentType() } finally { (connection as? java.net.HttpURLConnection)?.disconnect() }
                        //判断是否为视频类型
                        if(!vtype.startsWith("video")){
                            return@runOnSingleThread2
                        }
                    }
                }
                if (urlList == null || urlList.size == 0) {
                    if (org.apache.commons.lang3.StringUtils.isBlank(type)) {
                        type = "0"
                    }
                    urlList = ArrayList<NamedUrl>()
                    urlList.add(NamedUrl(type, link, hander))
                    page.playItemMap[sign] = urlList
                    videoParser.nStopTime.start(2, 5000)
                    page.runIfAdded {
                        if (page.playKey == sign) {
                            //从当前播放位置开始播放
                            val i =
                                page.sql!!.curPlayPosition
                            page.playItem(i)
                        }
                    }
                } else {
                    // Later links only extend the stored and visible lists; playback is not
                    // restarted.
                    urlList.add(NamedUrl(type, link, hander))
                    page.playItemMap[sign] = urlList
                    page.runIfAdded {
                        if (page.playKey == sign) {
                            val item = IListItem(type)
                            item.url = link
                            item.t = page.playKey
                            page.listItemCode.addItem(item)
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // Any failure, such as an unreachable link during the Content-Type check, is
                // printed and the link is dropped.
                e.printStackTrace()
            }
        }
    }

    override fun onError(msg: String?) {
        // The fail state is passed on for any sign (showParserTips drops a stale one); the retry
        // dialog shows only for the current one.
        page.showParserTips(State.fail,sign)
        page.runIfAdded {
            if (page.playKey == sign) {
                videoParser.stop()
                DiaUtils.text("解析失败：" + (msg ?: "") + "\n，是否重试") { which: Int ->
                    if (which == 0) {
                        videoParser.kill()
                        page.startWebviewParser(sign, url)
                    }
                }
            }
            // The view is removed for any sign, whether current or not.
            page.frameWebParser.removeView(videoParser)
        }
    }

    override fun onRelease() {
        page.frameWebParser.removeView(videoParser)
    }

}
