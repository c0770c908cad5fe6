/*
 * Builds an E2VideoItem from a player module's settings and the calling host's variables, then
 * opens it as a video page. The host's name and url seed the item, and a url not starting with
 * "http" is rebuilt from the host's net url. The "sort", "con", "api" and "info" groups of mou.ins
 * fill the list, script, play and info fields, and mou.attr decides web parsing. QUtils.getNexHost
 * then turns mou.host into either source code or a NetItem. Only after that does the page open on
 * the UI thread, so any early return shows nothing but a message.
 */
package cn.wellalix.extensions.qm.mou.funs.player2

import app.browser.addWindow
import android.content.Context

import cn.wellalix.config.App
import cn.wellalix.config.ErrorListener
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.extensions.qm.event.OnQmRunListener
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.run.event.OnQListItemClickListener
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.videoplayer.item.E2VideoItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl

import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.funs.player2.QmPlayer

object QmvPlayer2 {

    fun run(
        ctx: Context,
        itemSign: String,
        mou: QmouItem,
        host: QrunMouHostItem?,
        isNewWindow: Boolean
    ) {
        var item = E2VideoItem()
        item.qmSign = itemSign
        item.vars = mou.vars

        if (host !=null) {
            item.prevVars = host.vars;
            item.name = OItemUtils.getValue(host.vars, "name") ?: ""
            item.url = OItemUtils.getValue(host.vars, "url") ?: ""

            var net = host.net

            if (!item.url.startsWith("http") && net !=null){
                if (item.url == ""){
                    item.url = net.url ?: ""
                }
                item.url = UUrl.newUrl(item.url,net.url)
            }
        }


        // A missing "sort" group becomes an empty list, so it fails the size check below just like
        // a group with one or two entries.
        var l = OItemUtils.get(mou.ins, "sort") ?: ArrayList<OItem>()

        if (l.size<3){
            DiaUtils.text("《${mou.sign}》未设定列表接口")
            return
        }

        // The five keys are read without checking each one, so a group of three or more entries
        // may still leave some of these fields to UText.to with a null value.
        item.e2_list_catalog = UText.to(OItemUtils.getValue(l,"sort"))
        item.e2_list_catalog_name = UText.to(OItemUtils.getValue(l,"s_name"))
        item.e2_list_item = UText.to(OItemUtils.getValue(l,"list"))
        item.e2_list_item_name = UText.to(OItemUtils.getValue(l,"name"))
        item.e2_list_item_url = UText.to(OItemUtils.getValue(l,"url"))

        OItemUtils.get(mou.ins, "con")?.let {
            item.webParserPutScript = OItemUtils.getValue(it,"putjs") ?: ""
            item.playUrlRegex = OItemUtils.getValue(it,"playurl_regex") ?: ""
        }

        OItemUtils.get(mou.ins, "api")?.let {
            item.e2VideoUrl = OItemUtils.getValue(it,"videoUrl") ?: ""
        }

        OItemUtils.get(mou.ins, "info")?.let {
            item.e2_info = UText.to(OItemUtils.getValue(it,"info"))
        }

        try {
            // A parse failure is swallowed, and isWebPraser keeps its default. Otherwise bxt true
            // turns web parsing off and bxt false turns it on.
            var pl = Gson().fromJson<QmPlayer>(mou.attr,QmPlayer::class.java)
            pl?.let {
                item.isWebPraser = if (it.bxt) false else true
            }
        }catch (e:Exception){}


        // This check runs after the item is filled, so a module without a data source does that
        // work and then stops before any page opens.
        if (mou.host==null){
            App.echo("播放器未定义数据源")
            return
        }

        // The helper is seeded with the host's variables so getNexHost can use them.
        var helper = VarHelper(object:ErrorListener(){})
        if (host !=null){
            helper.putEns(host.vars)
        }

        // The listener falls back to an empty QmItemMainJson when none is stored, and getVal
        // returns "" for a missing json or key. Both list click listeners are null.
        var res = QUtils.getNexHost(
            mou.host!!,
            host,
            helper,
            object:OnQmRunListener{
                override fun getSign(): String {
                    return itemSign
                }
                override fun getJson(): QmItemMainJson {
                    return QmManager.readMainJson(itemSign) ?:  QmItemMainJson();
                }
                override fun getVal(sign: String): String {
                    return QmManager.readMainJson(itemSign)?.let {
                        it.getVal().get(sign) ?: ""
                    } ?: ""
                }
                override fun enableBaseUrl(): Boolean {
                    return true
                }

                override fun getOnListItemClickListener(): OnQListItemClickListener? {
                    return null
                }

                override fun getOnListItemLongClickListener(): OnQListItemClickListener? {
                    return null
                }

            })

        // A String result becomes the item's code and a NetItem becomes its request. Any other
        // result, null included, aborts with a message.
        if (res is String) {
            item.code = res
        }else if (res is NetItem){
            item.net = res
        }else{
            App.echo("播放器所定义数据源无效")
            return
        }

        // The page is added on the UI thread. isNewWindow picks a new window over a page in the
        // current one.
        App.uiThread {
            if (isNewWindow) {
                it.addWindow(VideoPage.createFromE2Item(item))
            } else {
                it.addPage(VideoPage.createFromE2Item(item))
            }
        }
    }

}
