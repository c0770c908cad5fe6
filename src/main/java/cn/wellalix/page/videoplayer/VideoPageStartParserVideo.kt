/*
 * Resolves the link url for sign into playable addresses by one of three routes, chosen from the
 * page's videoItem: the parser interface through nexHelper, the built-in webview parser, or
 * playing the link itself.
 */
package cn.wellalix.page.videoplayer

import android.view.View
import app.data.model.NamedUrl
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import androidx.appcompat.app.AppCompatActivity

/**
 * 将当前链接地址解析为视频地址
 */
class VideoPageStartParserVideo(val page:VideoPage, val sign:String, val url:String):(AppCompatActivity) -> Unit {

    override fun invoke(ctx: AppCompatActivity) {

        page.listItemCode.visibility = View.GONE

        // Start tips appear only when sign is the key currently being played.
        if(sign == page.playKey) {
            page.showParserTips(State.start, sign)
        }

        /**
         * 通过解析接口
         */
        if(page.videoItem != null && !org.apache.commons.lang3.StringUtils.isBlank(page.videoItem!!.e2VideoUrl)) {
            App.runOnSingleThread2 {
                if(page.nexHelper != null){
                    page.varHelper?.putEn("url",url)
                    // Results go to a ParserVideoNexListener built from this object, and the
                    // helper is configured before start so that the listener is in place for the
                    // first result.
                    page.nexHelper!!.setResultListener(ParserVideoNexListener(this))
                    page.nexHelper?.setParserItems(
                        NexParserItem("api",page.videoItem!!.e2VideoUrl).apply {
                            this.setLeaf(ArrayList())
                        })

                    if(page.videoItem!!.isWebPraser) {
                        // For web-parser items, the helper's existing NetItem (or a new one) has
                        // its url resolved against this link before starting.
                        val item = page.nexHelper!!.netItem?:NetItem()
                        item.url = UrlParser.resolveUrl(this.url,item.url)
                        page.nexHelper?.start(item)
                    }else{
                        page.nexHelper?.start(NetItem().also { it.url = this.url })
                    }
                }
            }
            return
        }

        /**
         * 通过内置网页解析
         */
        else if(page.videoItem != null && page.videoItem!!.isWebPraser && !UrlParser.isStreamLink(url)) {

            //内置网页解析链接
            page.startWebviewParser(sign,url)
        }


        /**
         * 直接解析链接，（非解析接口和内置网页）
         */
        else {
            val urlList = ArrayList<NamedUrl>()
            // The direct link becomes the only entry, named 0, which is also the name
            // WebParserEvents gives a first link of blank type.
            urlList.add(NamedUrl("0",url, null))
            page.playItemMap[sign] = urlList
            // Playback resumes at the saved curPlayPosition rather than from the start.
            val i = page.sql!!.curPlayPosition
            page.playItem(i)
        }

    }

}
