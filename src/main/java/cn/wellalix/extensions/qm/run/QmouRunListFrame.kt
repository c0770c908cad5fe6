/*
 * Builds the shared behaviour for list views of run items: what happens on a tap or long press,
 * plus empty defaults that subclasses override. Taps and long presses go first to listeners
 * registered on nEvent. Without a listener, a tap loads the target through QmManager and a long
 * press opens a five-entry popup menu. getHost and mergeVarsWithCode build a QrunMouHostItem from
 * nVarHelper's variables and nNex's network item, and the menu actions read that item's vars.
 */
package cn.wellalix.extensions.qm.run

import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.QmManager
import cn.nr19.u.view.list.i.IListItem

import app.ui.AppUtils2 as Clipboard
import app.ui.AppUtils2 as TextKit

/**
 * 用于实现多个列表视图公共接口
 * 点击事件、长按事件及选中状态
 */
abstract class QmouRunListFrame(context: Context): QmouFrame(context) {
    /**
     * Touch-down coordinates used as the popup menu's anchor in showItemMenu; this class only
     * reads them, so they stay 0 unless assigned.
     */
    var nDownPositionX:Float = 0F
    var nDownPositionY:Float = 0F

    /**
     * Default size 0 and an empty list; list subclasses override these.
     */
    open fun getSize():Int = 0
    open fun getList():List<IListItem>?{return ArrayList()}
    fun setDesc(p:Boolean){}
    open fun setSelected(i:Int){}
    open fun setSelected2(i:Int){}
    /**
     * A registered long-click listener takes precedence and suppresses the menu; otherwise pos in
     * the callback is the index into the five menu entries below.
     */
    open fun showItemMenu(position:Int,itemSign:String,host: QrunMouHostItem,target:String){
        if(nEvent.getOnListItemLongClickListener() != null){
            nEvent.getOnListItemLongClickListener()!!.onClick(position,host,target)
            return
        }else{
            val x = nDownPositionX
            val y = nDownPositionY
            DiaUtils.redio_mini(
                x, y,
                dataList = arrayOf(
                    "新窗口打开",
                    "浏览框打开",
                    "详细数据",
                    "复制链接",
                    "调用其它软件开启"
                ).map { IListItem(it)}.toList(),
                listener = { pos ->
                    val url = host.vars?.let {
                        // url is the value of the first var whose key is exactly "url", or null
                        // when no such entry exists.
                        if(TextKit.isEmptyText("url")) null else it.find { it.a == "url" }?.v
                    }
                    when(pos){
                        0->{
                            // Entry 0 does the same as the default tap in handleItemClick.
                            QmManager.loadTarget(itemSign,target,host)
                        }
                        1->{
                            if(url == null || url.isEmpty()){
                                App.toast("打开失败，链接为空")
                            }else{
                                // Entry 1 opens the url inside the app and reports an error when
                                // it is null or empty.
                                Manager.loadUrl(url)
                            }
                        }
                        2->{
                            // Lists every var as "key：value" followed by a blank line, e.g. vars
                            // a=1 and b=2 give "a：1\n\nb：2\n\n".
                            val info = StringBuilder().let { str ->
                                host.vars.forEach {
                                    str.append(it.a).append("：").append(it.v).append("\n\n")
                                }
                                str.toString()
                            }
                            DiaUtils.text("源码", info, "确定") { bt ->
                                when(bt){
                                    // Button 1 opens a second dialog showing the CODE var, or an
                                    // empty string when there is none.
                                    1->{
                                        val code = host.vars?.let {
                                            if(TextKit.isEmptyText("CODE")) null else it.find { it.a == "CODE" }?.v
                                        } ?: ""
                                        DiaUtils.text("复制源码", code, "确定") { bt1 ->
                                            if(bt1 == 1){
                                                App.toast("复制完毕")
                                                Clipboard.copy(context,code)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        3->{
                            if(url == null || url.isEmpty()){
                                App.toast("URL为空")
                            }else{
                                // Entry 3 copies the url using the application context rather than
                                // the view's context.
                                Clipboard.copy(App.context(),url)
                                App.toast("已复制置剪辑版")
                            }
                        }
                        4->{
                            try {
                                // A null url, or one shorter than 5 characters, silently does
                                // nothing. When no app can handle the ACTION_VIEW intent,
                                // startActivity throws and the catch shows a toast.
                                if(url!=null&&url.length>=5){
                                    context.startActivity(
                                        Intent().apply {
                                            action = Intent.ACTION_VIEW
                                            data = Uri.parse(url)
                                        }
                                    )
                                }
                            }catch (e:Exception){
                                App.toast("没有可用软件")
                            }
                        }
                    }
                })
        }
    }
    open fun handleItemClick(
        position:Int,
        itemSign:String,
        host: QrunMouHostItem,
        target:String
    ){
        // A registered click listener replaces the default target loading entirely.
        if(nEvent.getOnListItemClickListener() != null){
            nEvent.getOnListItemClickListener()?.onClick(position,host,target)
        }else {
            QmManager.loadTarget(itemSign,target,host)
        }
    }
    /**
     * Starts from a fresh getHost snapshot, replaces the first var whose key matches each incoming
     * key (compared with sameText) or appends it, then does the same for the CODE entry. For
     * example, host [url=a] merged with [url=b, t=c] gives [url=b, t=c, CODE=code].
     */
    fun mergeVarsWithCode(vars: List<OItem>, code:String): QrunMouHostItem {
        val host = getHost()
        m@ for(value in vars){
            val list = host.vars ?: ArrayList()
            for(i in list){
                if(TextKit.sameText(i.a, value.a)){
                    list[list.indexOf(i)] = value
                    // Skips the append once a match has been replaced, so a key is never
                    // duplicated.
                    continue@m
                }
            }
            list.add(value)
        }
        val item = OItem()
        item.a = "CODE"
        item.v = code
        val list = host.vars ?: ArrayList()
        for(i in list){
            if(TextKit.sameText(i.a, item.a)){
                list[list.indexOf(i)] = item
                return host
            }
        }
        list.add(item)
        return host
    }
    //获取参数与网络信息
    fun getHost():QrunMouHostItem{
        // vars is cleared first, then filled with the current nVarHelper.nEnList entries, so each
        // call reflects the latest variables.
        return QrunMouHostItem().also {
            it.vars.clear()
            it.vars.addAll(nVarHelper.nEnList)
            it.net = nNex.netItem
            // it.net holds the same object as nNex.netItem, so clearing post here also clears it on
            // nNex.netItem.
            it.net?.post = null
        }
    }
}
