/*
 * An abstract base for list views built on QoVue, giving subclasses shared item click handling,
 * long-click handling and reverse-order indexing. A click goes to a set listener, or else to
 * QmManager.loadQm with its last argument false. A long click goes to a set listener, or else
 * opens a small menu of five actions at the stored touch-down position. Subclasses supply
 * getItemHost and override the size, name, selection and list members.
 */
package cn.nr19.mbrowser.fn.qm.mou

import android.content.Context
import android.content.DialogInterface

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListItem
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.run.event.OnQListItemClickListener
import cn.nr19.mbrowser.utils.Manager
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmManager
import cn.nr19.u.DiaTools
import cn.nr19.u.event.OnIntListener
import cn.nr19.u.item.OItemUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UUrl
import cn.nr19.u.view_list.i.IListItem

abstract class QoListVue(context: Context): QoVue(context) {

    /**
     * Touch-down coordinates that only onLongClickItem reads, to place its popup menu; subclasses
     * should record them before a long click is handled.
     */
    protected var nDownPositionX = 0f
    protected var nDownPositionY = 0f
    /**
     * When set, this listener replaces the default click handling entirely.
     */
    var nListItemClickEvent:OnQListItemClickListener? = null
    var nOnItemLongClickListener:OnQListItemClickListener? = null
    var isDesc = false
    fun setOnItemClickListener(listener: OnQListItemClickListener?) {
        nListItemClickEvent = listener
    }
    fun setOnItemLongClickListener(listener: OnQListItemClickListener?) {
        nOnItemLongClickListener = listener
    }

    /**
     * A set listener gets position, host and target, and the method returns; otherwise loadQm runs
     * with false, while menu choice 0 on long click passes true.
     */
    open fun onClickItem(position: Int, itemSign: String?, host:QmHost?,target: String?) {
        nListItemClickEvent?.let {
            it.onClick(position,host,target)
            return
        }
        QmManager.loadQm(context,itemSign,target,host,false)
    }
    open fun onLongClickItem(position: Int, itemSign: String?, host:QmHost,target: String?){
        nOnItemLongClickListener?.let {
            it.onClick(position,host,target)
            return
        }
        // The chosen label's index arrives as which, in the order the labels are listed at the end
        // of this call, so reordering labels means reordering the when branches.
        DiaTools.redio_mini(context,nDownPositionX,nDownPositionY, object :
            OnIntListener {
            override fun i(which: Int) {
                // Read once per choice from the host vars key "url" and shared by branches 1, 3
                // and 4.
                val url = QMouUtils.getValue(host.vars,"url")
                when(which){
                    0 ->{
                        QmManager.loadQm(context,itemSign,target,host,true)
                    }
                    1 ->{
                        if(!url.isNullOrEmpty()){
                            Manager.load(url!!)
                        }else {
                            App.echo("打开失败，链接为空")
                        }
                    }
                    2 ->{
                        //详细信息
                        val s = StringBuilder()
                        host.vars.forEach {
                            // Each var becomes its name and value joined by a full-width colon,
                            // followed by a blank line.
                            s.append(it.a).append("：").append(it.v).append("\n\n")
                        }
                        DiaTools.text(context,null,s.toString(),"确定","源码", object : DiaTools.OnClickListener {
                            override fun onClick(which: Int, dialog: DialogInterface?) {
                                // The second button shows the "CODE" var in a further dialog whose
                                // second button copies it.
                                if(which==1){
                                    val code = OItemUtils.getValue(host.vars,"CODE")
                                    DiaTools.text(context,null,code,"确定","复制源码", object : DiaTools.OnClickListener {
                                        override fun onClick(which: Int, dialog: DialogInterface?) {
                                            if(which==1){
                                                App.echo("复制完毕")
                                                Fun.system_copy(context,code)
                                            }
                                        }
                                    })
                                }
                            }
                        })
                    }
                    3 ->{
                        if(!url.isNullOrEmpty()){
                            // Copies through the application context rather than the view context.
                            Fun.system_copy(App.getCtx(),url!!)
                            App.echo("已复制置剪辑版")
                        }else{
                            App.echo("URL为空")
                        }
                    }
                    4 ->{
                        // Any exception from opening the URL is caught and reported through
                        // App.echo.
                        try {
                            UUrl.open(context,url)
                        }catch(e:Exception){
                            App.echo("没有可用软件")
                        }
                    }
                }

            }
        },"新窗口打开","浏览框打开","详细数据","复制链接","调用其它软件开启")
    }
    abstract fun getItemHost(position: Int): QmHost
    open fun desc(b: Boolean) {
        isDesc = b
    }
    /**
     * Mirrors the index when descending: with getSize 10, index 0 maps to 9 and index 9 to 0;
     * ascending returns the index unchanged.
     */
    open fun getIndex(index: Int): Int {
        if (isDesc) {
            return getSize() - 1 - index
        }
        return index
    }
    /**
     * Returns 0 unless a subclass overrides it; getIndex depends on it for descending order.
     */
    open fun getSize(): Int {
        return 0
    }
    fun get(position: Int): QListItem? {
        return null
    }
    open fun getName(positino: Int): String? {
        return null
    }
    open fun setSelected(position:Int) {
    }
    open fun setSelected2(position:Int) {
    }
    open fun cancelSelect() {
    }
    open fun getList(): List<IListItem> {
       return  ArrayList()
    }
}
