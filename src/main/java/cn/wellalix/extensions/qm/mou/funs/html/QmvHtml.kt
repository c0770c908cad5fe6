/*
 * Opens an HTML rich-text module in the reader page: run fills a ReadItem with the module's head,
 * body and variables, resolves its data source through QUtils.getNexHost, and adds the page on the
 * UI thread. A missing or unusable source, or any exception, ends the call with a message and no
 * page.
 */
package cn.wellalix.extensions.qm.mou.funs.html

import app.browser.addWindow
import android.content.Context

import cn.wellalix.config.App
import cn.wellalix.config.ErrorListener
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.extensions.qm.event.OnQmRunListener
import cn.wellalix.exten.qm.item.QmItemMainJson
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.page.reader.ReadItem
import cn.wellalix.page.reader.ReaderPage
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.netbug.NetItem

import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.funs.html.QmHtml

object QmvHtml {
    fun run(ctx:Context,itemSign: String, mou: QmouItem, host: QrunMouHostItem?,isNewWindow:Boolean){
        val item = ReadItem()
        try {
            val data = Gson().fromJson(mou.attr, QmHtml::class.java)
            // A null parse result leaves body and head at their ReadItem defaults.
            data?.apply {
                item.body = data.body
                item.head = data.head
            }
            App.log("c")
            // Entries of ins under key "t" come first, then the module's own vars; a null lookup
            // adds nothing.
            item.inVars.addAll(OItemUtils.get(mou.ins,"t")?:arrayListOf())
            item.inVars.addAll(mou.vars)
            host?.apply {
                item.name = OItemUtils.getValue(vars,"name")?:""
                item.url = OItemUtils.getValue(vars,"url")?:""
                item.hostVars.addAll(vars)
            }

            // Checked after the item is filled, so a missing source shows a message and returns
            // without opening a page.
            mou.host?:run {
                App.echo("播放器未定义数据源")
                return
            }
            val evr = VarHelper(object : ErrorListener() {})
            //写入宿主变量
            host?.apply {
                // Host variables are written into the helper before getNexHost is called with it.
                evr.putEns(vars)
            }

            val runHost = QUtils.getNexHost(mou.host!!,host,evr,object :OnQmRunListener{

                override fun getJson(): QmItemMainJson {
                    return QmManager.readMainJson(itemSign)?: QmItemMainJson()
                }

                override fun getSign(): String {
                    return itemSign
                }

                override fun getVal(sign: String): String? {
                    // Rereads the stored main JSON for itemSign on each call; a null JSON, map or
                    // key yields an empty string.
                    return QmManager.readMainJson(itemSign)?.`val`?.get(sign)?: ""
                }

                override fun enableBaseUrl(): Boolean {
                    return true
                }

            })
            // Only a NetItem or String result is accepted; anything else, including null, aborts
            // with a message.
            when(runHost){
                is NetItem->{
                    item.net = runHost
                }
                is String->{
                    item.host = runHost
                }
                else->{
                    App.echo("播放器所定义数据源无效")
                    return
                }
            }

            App.uiThread {
                if (isNewWindow) it.addWindow(ReaderPage.newItem(item))
                else it.addPage(ReaderPage.newItem(item))
            }
        }catch (e:Exception){
            e.printStackTrace()
            DiaUtils.text(e.toString())
        }
    }
}
