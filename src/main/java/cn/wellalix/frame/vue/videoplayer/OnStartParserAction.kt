/*
 * Starts resolving a play item's address when run with an activity. Stream links, or any address
 * when directPlay is set, become the item's only parser result at once. Other addresses load in a
 * VideoParserVue web view added to frameWebParser, and ParserWebViewCallback receives what it
 * finds. Request headers come from the configured header text plus an optional JSON map after the
 * last @{ in the address.
 */
package cn.wellalix.frame.vue.videoplayer

import android.view.View
import cn.wellalix.config.type.State
import cn.wellalix.widget.VideoParserVue
import app.ui.StringUtils as StrUtils
import app.ui.UrlParser
import cn.wellalix.page.videoplayer.item.PlayUrlItem as ParserResultItem
import org.apache.commons.lang3.StringUtils
import androidx.appcompat.app.AppCompatActivity

/**
 * 开始解析视频
 * 使用 解析网页
 */
class OnStartParserAction(val playerView: VideoPlayerView,
                                              val sign: String,
                                              val url: String
) : (AppCompatActivity) -> Unit {

    override fun invoke(ctx: AppCompatActivity) {
        playerView.listItemCode.visibility = View.GONE
        // Tips are shown only when this item is the one currently selected for play.
        if (sign == playerView.playItemSign) {
            playerView.showParserTips(State.start, sign)
        }
        if (!UrlParser.isStreamLink(url) && !playerView.configs.directPlay) {
            if (StringUtils.isBlank(null)) {
                val parserWebView = VideoParserVue(playerView.context)
                parserWebView.inin()
                parserWebView.putJs = playerView.configs.putJs
                parserWebView.eqVideoUrlRegex = playerView.configs.eqVideoUrlRegex
                parserWebView.nParserEvent = ParserWebViewCallback(playerView, sign, parserWebView, url)
                var loadUrl = url
                val httpHeaders = HashMap<String, String>()
                // Full-width colons are turned into ASCII ones, so headers typed either way split
                // on ':'. Each line is one header.
                val txt = playerView.configs.headers.replace("：", ":")
                val headerList = txt.split("\n")
                for (item in headerList) {
                    val key = StrUtils.left(item, ":")  ?: continue
                    val value = StrUtils.right(item, ":")  ?: continue
                    if (!StringUtils.isEmpty(key)) {
                        httpHeaders[key] = value
                    }
                }
                // An address like page@{"Referer":"x"} carries extra headers. The brace is put
                // back before parsing, and these entries override configured headers with the same
                // key.
                val jsonStr = StrUtils.rightOfLast(loadUrl, "@{") //取@{后面的内容
                if (jsonStr != null) {
                    try {
                        val map = com.blankj.utilcode.util.GsonUtils.fromJson("{$jsonStr", com.blankj.utilcode.util.GsonUtils.getMapType(String::class.java, String::class.java)) as Map<String, String>
                        for (item in map) {
                            httpHeaders[item.key] = item.value
                        }
                        // The suffix is cut off only when parsing succeeds; otherwise the full
                        // address, @{ part included, is loaded.
                        loadUrl = StrUtils.leftOfLast(loadUrl, "@{") ?: loadUrl
                    } catch (ex: Exception) {}  // 不是json，不能解析
                }
                parserWebView.load(loadUrl, httpHeaders)
                playerView.frameWebParser.addView(parserWebView)
                playerView.frameWebParser.visibility = View.VISIBLE
            }
        } else {
            // 可直接播放的地址不解析网页，直接作为解析结果
            val list = ArrayList<ParserResultItem>()
            // The address itself is the single result, stored under this item's sign before code 0
            // is selected.
            list.add(ParserResultItem(url, url))
            playerView.parserResultList[sign] = list
            playerView.onChangePlayCode(0)
        }
    }

}
