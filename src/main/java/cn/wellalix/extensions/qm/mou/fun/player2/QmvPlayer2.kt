/*
 * Turns a player module and the page that opened it into an E2VideoItem, then opens a video page
 * for it. The caller's variables supply the title and URL. The module's interface groups supply
 * the list, parsing and info rules. QUtils.getNexHost resolves the data source into either page
 * code or a network request. A missing list interface or data source stops the run with a message.
 */
package cn.wellalix.extensions.qm.mou.`fun`.player2

import app.browser.addWindow
import android.content.Context
import cn.wellalix.config.App
import cn.wellalix.config.ErrorListener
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

object QmvPlayer2 {

    /**
     * itemSign names the main JSON that the listener below reads. host may be null, and then the
     * name and URL stay unset.
     */
    fun run(ctx:Context,itemSign:String,mou: QmouItem, host: QrunMouHostItem?, isNewWindow:Boolean){
        val item = E2VideoItem()

        item.setQmSign(itemSign)
        item.setVars(mou.vars)

        if(host != null){
            item.setPrevVars(host.vars)
            item.setName(OItemUtils.getValue(host.vars,"name")?:"")
            item.setUrl(OItemUtils.getValue(host.vars,"url")?:"")

            // A URL that does not start with http is resolved against the host's request URL. An
            // empty URL first takes that request URL itself.
            if (!item.getUrl().startsWith("http") && host.net != null) {

                if (item.getUrl() == "") item.setUrl(host.net!!.url?:"")

                item.setUrl(UUrl.newUrl(item.getUrl(), host.net!!.url))
            }
        }

        // 选集设置
        val sortList = OItemUtils.get(mou.ins,"sort")?: ArrayList()
        // Fewer than three sort fields counts as no list interface, so a dialog is shown and
        // nothing opens.
        if(sortList.size < 3){
            DiaUtils.text("《${mou.sign}》未设定列表接口")
            return
        }
        item.setE2_list_catalog(UText.to(OItemUtils.getValue(sortList,"sort")))
        item.setE2_list_catalog_name(UText.to(OItemUtils.getValue(sortList,"s_name")))
        item.setE2_list_item(UText.to(OItemUtils.getValue(sortList,"list")))
        item.setE2_list_item_name(UText.to(OItemUtils.getValue(sortList,"name")))
        item.setE2_list_item_url(UText.to(OItemUtils.getValue(sortList,"url")))
        OItemUtils.get(mou.ins,"con")?.let {
            item.setWebParserPutScript(OItemUtils.getValue(it,"putjs")?:"")
            item.setPlayUrlRegex(OItemUtils.getValue(it,"playurl_regex")?:"")
        }
        OItemUtils.get(mou.ins,"api")?.let {
            item.setE2VideoUrl(OItemUtils.getValue(it,"videoUrl")?:"")
        }
        OItemUtils.get(mou.ins,"info")?.let {
            item.setE2_info(UText.to(OItemUtils.getValue(it,"info")))
        }


        // 嗅探支持
        try {
            // bxt true turns the web parser off. An attr that fails to parse is ignored and leaves
            // the item's default setting.
            val player = Gson().fromJson(mou.attr, QmPlayer::class.java)
            player?.let {
                item.setWebPraser(!player.bxt)
            }
        }catch (e:Exception){}



        // This check runs after the item is filled, so a module without a data source ends here
        // with a message.
        if (mou.host == null) {
            App.echo("播放器未定义数据源")
            return
        }

        val helper = VarHelper(object : ErrorListener() {})

        if(host != null) helper.putEns(host.vars)

        // getNexHost can return a String, used as page code, or a NetItem, used as the request.
        // Any other result is reported as an invalid data source.
        var nexHost = QUtils.getNexHost(mou.host!!, host, helper, object : OnQmRunListener {
            override fun getSign(): String {
                return itemSign
            }
            override fun getJson(): QmItemMainJson {
                return QmManager.readMainJson(itemSign) ?: QmItemMainJson()
            }
            override fun getVal(sign: String): String {
                return QmManager.readMainJson(itemSign)?.`val`?.get(sign)?:""
            }
            override fun getOnListItemClickListener(): OnQListItemClickListener? {
                return null
            }

            override fun getOnListItemLongClickListener(): OnQListItemClickListener? {
                return null
            }

            override fun enableBaseUrl(): Boolean {
                return true
            }
        })

        if(nexHost is String){
            item.setCode(nexHost)
        }else if(nexHost is NetItem){
            item.setNet(nexHost)
        }else{
            App.echo("播放器所定义数据源无效")
            return
        }


        // Opens the page in a new window or adds it to the current one, depending on isNewWindow.
        App.uiThread {
            if(isNewWindow) it.addWindow(VideoPage.createFromE2Item(item))
            else it.addPage(VideoPage.createFromE2Item(item))
        }

    }

}
