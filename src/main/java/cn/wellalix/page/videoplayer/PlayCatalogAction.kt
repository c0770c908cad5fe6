/*
 * Carries out the option picked from a play-list item's long-press menu. It works on that item's
 * url, resolved against the video record's url. Choice 0 shows the url, 1 loads it, 2 copies it,
 * and 3 drops its cached links and parses it again; any other index does nothing.
 */
package cn.wellalix.page.videoplayer

import android.content.ClipboardManager
import android.content.Context
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R

class PlayCatalogAction(
    val outer:PlayCatalogLongClickListener,
    val position: Int
):(Int)->Unit{
    /**
     * i is the picked menu index; position is the long-pressed row in listPlayList.
     */
    override fun invoke(i: Int) {
        val videoPage = outer.videoPage
        val link = videoPage.listPlayList.list[position].url
        val playerLink = videoPage.sql!!.url
        // A relative item link becomes absolute, with the record url as its base.
        val url = UrlParser.resolveUrl(link,playerLink)
        when(i){
            0->{
                DiaUtils.showMessage(url)
            }
            1->{
                Manager.loadUrl(url)
            }
            2->{
                val ctx: Context = App.getContext()
                try {
                    // A failed clipboard lookup is only printed, and the copy-complete toast is
                    // still shown.
                    val clipboard = ctx.getSystemService("clipboard") as ClipboardManager
                    clipboard.text = url
                }catch (e:Exception){
                    e.printStackTrace()
                }
                App.toast(App.getStringRes(R.string.tipsCopyComplete))
            }
            3->{
                // The sign uses the current catalog, so it matches only if that catalog is the one
                // shown.
                val cIndex = videoPage.sql!!.curCatalogPosition
                // The sign joins catalog index and item position, e.g. catalog 1, item 4 gives
                // "1-4". Its cached urls are dropped before it is parsed again.
                val sign = ""+cIndex+"-"+position
                videoPage.playItemMap.remove(sign)
                videoPage.startParserVideo(sign,url)
            }
        }
    }
}
