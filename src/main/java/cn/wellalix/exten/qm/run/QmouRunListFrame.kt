/*
 * Abstract base for list-style Qm views that turns the frame's current state into QrunHostItem
 * objects and routes item clicks. getHost snapshots the variable helper's list and the net item.
 * mergeVars layers given variables and a CODE entry onto that snapshot. openItem and
 * onLongClickItem pass the host to the event's listeners when they are set. Otherwise openItem
 * loads the target through QmManager, and onLongClickItem shows a five-option popup at the last
 * recorded down position.
 */
package cn.wellalix.exten.qm.run

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ui.AppUtils2 as CommonUtils
import app.qm.view.QmBaseView
import app.ui.AppUtils2
import app.util.JsonUtils
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.Manager
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem

abstract class QmouRunListFrame: QmBaseView {

    /**
     * Default hooks for subclasses: a size of zero and selection calls that do nothing.
     */
    open fun getSize(): Int = 0

    open fun setSelected(index: Int) {
    }

    open fun setSelected2(index: Int) {
    }

    fun setDesc(isDesc: Boolean) {

    }

    /**
     * By default this returns a new empty mutable list, not null.
     */
    open fun getList(): List<IListItem>? {
        return mutableListOf()
    }

    constructor(context: Context) : super(context)

    /**
     * The variables are deep-cloned as a list of OItem, so later edits to the returned host do not
     * reach nEnList.
     */
    fun getHost(): QrunHostItem {
        val item = QrunHostItem()
        item.vars = AppUtils2.deepClone(
            nVarHelper.nEnList,
            JsonUtils.listTypeOf(
                OItem::class.java
            )
        )
        if (nNex.netItem != null){
            // The net item is copied and only the copy's post is cleared, so the live nNex.netItem
            // keeps its post data.
            item.net = CommonUtils.cloneObject(nNex.netItem) as NetItem
            item.net?.post = null
        }else{
            nNex.netItem = null
        }

        return item
    }

    /**
     * Starts from a fresh getHost snapshot and, for each given variable, overwrites the value of
     * the first existing entry whose name matches by AppUtils2.isEqual, or appends a deep clone.
     * The same is then done for a "CODE" entry holding code. Example: host [url=a], vars [url=b,
     * page=2], code "c" gives [url=b, page=2, CODE=c].
     */
    fun mergeVars( vars:List<OItem>, code: String): QrunHostItem {
        var host = getHost()

        vars.forEach { or->
            var list = host.vars
            val o = AppUtils2.deepClone(or,OItem::class.java)
            // A host without variables gets a new list before the first merge, so added entries
            // are kept on the host.
            if (list == null){
                list = ArrayList()
                host.vars = list
            }
            var merge = false
            for (v in list) {
                if (AppUtils2.isEqual(v.a,o.a)){
                    v.v = o.v
                    merge = true
                    break
                }
            }
            if (!merge){
                list.add(o)
            }
        }

        var item = OItem()
        item.a = "CODE"
        item.v = code

        var list = host.vars
        // This list is assigned back at the end, so a new list created here is not lost.
        if (list == null){
            list = ArrayList()
        }
        var merge = false
        for (v in list) {
            if (AppUtils2.isEqual(v.a,item.a)){
                v.v = item.v
                merge = true
                break
            }
        }
        if (!merge){
            list.add(item)
        }
        host.vars = list
        return host
    }

    /**
     * itemSign is only used by the QmManager fallback; a click listener receives just isNewWin,
     * host and target.
     */
    open fun openItem(isNewWin:Int, itemSign: String, host:QrunHostItem, target:String){
        if (nEvent.getClickListener() != null){
            nEvent.getClickListener()?.onAction(isNewWin,host,target)
        }else{
            QmManager.loadTarget(itemSign,target,host)
        }

    }

    /**
     * Read as the popup anchor when a long click has no action listener; both start at zero.
     */
    var nDownPositionX: Float = 0F
    var nDownPositionY: Float = 0F

    open fun onLongClickItem(isNewWin:Int, itemSign: String, host:QrunHostItem, target:String){
        // An action listener, when present, replaces the popup entirely.
        if (nEvent.getActionListener() != null){
            nEvent.getActionListener()!!.onAction(isNewWin,host,target)
        }else{
            val x = nDownPositionX
            val y = nDownPositionY
            val dataList = arrayListOf(
                App.getStringRes(R.string.新窗口打开),
                App.getStringRes(R.string.网页打开),
                App.getStringRes(R.string.详细数据),
                App.getStringRes(R.string.name_copy_url),
                App.getStringRes(R.string.唤醒其它软件)
            )
            App.runOnCurrentActivity(RadioMiniAction(dataList, { sel->
                    var rhost = host
                    val urlVars = rhost.vars
                    val url: String? = if (urlVars != null && !AppUtils2.isEmpty("url")) urlVars.firstOrNull { it.a == "url" }?.v else null

                    // sel is the index in dataList: 0 opens the target, 1 loads the URL, 2 shows
                    // details, 3 copies the URL, 4 hands the URL to another app.
                    when(sel){
                        0->{
                            QmManager.loadTarget(itemSign,target,host)
                        }
                        1->{ //网页打开
                            if (url == null || url.length == 0){
                                App.toast("打开失败，链接为空")
                            }else{
                                Manager.loadUrl(url);
                            }
                        }
                        // The details text lists each variable as "name：value" followed by a blank
                        // line. The dialog's second button (result 1) opens a second dialog with
                        // the CODE variable, or an empty string, and that dialog's result 1 copies
                        // it.
                        2->{ // 详细信息
                            val sb = StringBuilder()
                            rhost.vars.forEach {
                                sb.append("${it.a}：${it.v}").append("\n\n")
                            }

                            App.runOnCurrentActivity(TextOptions(null,sb.toString(),"确定",{
                                if (it == 1){
                                    val codeVars = rhost.vars
                                    var code: String = (if (codeVars != null && !AppUtils2.isEmpty("CODE")) codeVars.firstOrNull { e -> e.a == "CODE" }?.v else null) ?: ""
                                    App.runOnCurrentActivity(TextOptions(null,code,"确定", {
                                        aInt: Int ->
                                        if (aInt == 1){
                                            App.toast("复制完毕")
                                            CommonUtils.copyText(context, code)
                                        }
                                    },"复制源码"))
                                }
                            },"源码"))
                        }
                        3->{
                            if (url == null || url.length == 0){
                                App.toast("URL为空")
                            }else{
                                CommonUtils.copyText(App.getContext(),url)
                                App.toast("已复制置剪辑版")
                            }
                        }
                        4->{
                            try {
                                // URLs shorter than five characters are ignored without any
                                // message. Any exception from parsing or starting the VIEW intent,
                                // such as no app able to handle it, shows a toast instead.
                                if (url != null && url.length >= 5){
                                    val uri = Uri.parse(url)
                                    val intent = Intent()
                                    intent.action = "android.intent.action.VIEW"
                                    intent.data = uri
                                    context.startActivity(intent)
                                }
                            }catch (e:Exception){
                                App.toast("没有可用软件")
                            }
                        }
                    }
                }, null, 120, x, y))
        }
    }


}
