/*
 * Receives events from a VideoParserVue running for one play item, identified by sign, and stores
 * the links it finds in playerView.parserResultList under that sign. The first link for a sign
 * starts that item playing. Later links are appended and, while the item is still current, added
 * to listItemCode. Errors show a failure tip and, if the item is still current, offer a retry
 * through onStartParser. Both errors and release remove the parser view from frameWebParser.
 * onVideoFound does its work on a background thread and switches to the activity for UI changes.
 */
package cn.wellalix.frame.vue.videoplayer

import android.annotation.SuppressLint
import cn.wellalix.config.App
import cn.wellalix.config.type.State
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.VideoParserVue
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.wellalix.page.videoplayer.item.PlayUrlItem as ParserResult
import app.ui.StringUtils as StrUtils
import java.net.HttpURLConnection
import java.net.URL

/**
 * 网页解析器的回调：收集解析到的视频地址并更新解析提示。
 */
class ParserWebViewCallback(private val playerView: VideoPlayerView,
                            private val sign: String,
                            private val parser: VideoParserVue,
                            private val url: String,
) : VideoParserVue.ParserEvent {

    @SuppressLint("SetTextI18n")
    override fun onProgress(value: Int) {
    }

    /**
     * The fail tip is set at once; the retry dialog appears only if the user is still on this item
     * when the UI block runs.
     */
    override fun onError(errorMsg: String?) {
        playerView.showParserTips(State.fail, sign)
        App.runOnActivity {
            if (playerView.playItemSign == sign) {
                parser.stop()
                DiaUtils.text(null, "解析失败：${errorMsg ?: ""}\n，是否重试", App.getString(R.string.confirm), { which: Int ->

                    if (which == 0) {
                        // The old parser is killed before a new one starts for the same sign and
                        // url.
                        parser.kill()
                        playerView.onStartParser(sign, url)
                    }

                }, App.getString(R.string.cancel))
            }

            // The view is removed whether or not the item is still current.
            playerView.frameWebParser.removeView(parser)
        }
    }

    override fun onRelease() {

        playerView.frameWebParser.removeView(parser)

    }

    override fun onRequest(url: String) {
        //发送进度
        App.runOnActivity {
            playerView.showParserTips(State.ing, sign, url)
        }
    }



    override fun onVideoFound(link: String, type2: String, hander: Map<String, String>?) {

        if(link.isEmpty()) return

        var type = type2

        // The network type check below runs here, off the UI thread.
        App.runThread {

            try {
                // A list with entries means this is a later result for the sign.
                val list = playerView.parserResultList[sign]

                if(list != null && list.size > 0){

                    // When org.apache.commons.lang3.StringUtils.isBlank(type) holds, the type becomes the current list size, e.g.
                    // "2" for the third result.
                    if(org.apache.commons.lang3.StringUtils.isBlank(type)){
                        type = "" + list.size
                    }

                    // A link already stored for this sign is dropped.
                    for(r in list){
                        if(r.url == link){
                            //已经有了此项,丢弃
                            return@runThread
                        }
                    }
                }

                // For mp4, avi and wmv the link's Content-Type is fetched; only a type containing
                // video or text/html is kept, so image/png is dropped.
                when(type){
                    "mp4","avi","wmv" -> {

                        //类型检测
                        val connection = URL(link).openConnection()
                        val vtype: String = try {
                            connection.contentType
                        } finally {
                            (connection as? HttpURLConnection)?.disconnect()
                        }
                        //解析到的地址不是视频，丢弃
                        if(!vtype.contains("video") && !vtype.contains("text/html")){
                            return@runThread
                        }
                    }
                }

                if(list != null && list.size != 0){

                    // The same list is written back under its sign after the add.
                    list.add(ParserResult(type, link, hander))

                    //当前播放的
                    playerView.parserResultList[sign] = list

                    App.runOnActivity {
                        //单独更新到清晰列表
                        if(playerView.playItemSign == sign)
                            playerView.listItemCode.addItem(IListItem(type).apply {
                                this.url = link
                                t = playerView.playItemSign
                            })
                    }
                } else {

                    //第一次
                    if(org.apache.commons.lang3.StringUtils.isBlank(type))
                        // A blank-typed first result is labelled 0, which matches the list-size
                        // labels later results get.
                        type = "0"

                    val newList = ArrayList<ParserResult>()
                    newList.add(ParserResult(type, link, hander))
                    //当前播放的
                    playerView.parserResultList[sign] = newList

                    // Started only when the first result for this sign is stored.
                    parser.nStopTime.start(2, 5000)
                    App.runOnActivity {
                        if(playerView.playItemSign == sign)
                            // sign has the form list-position, as built in
                            // PlaySourceLongClickListener; for example, "1-3" plays list 1, item
                            // 3.
                            playerView.playItem(StrUtils.toInt(StrUtils.getLeft(sign,"-")), StrUtils.toInt(StrUtils.getRight(sign,"-")))

                    }
                }
            }catch (e:Exception){
                // Any failure, such as a bad URL or a failed connection, only prints the stack
                // trace and the link is not stored.
                e.printStackTrace()
            }


        }

    }
}
