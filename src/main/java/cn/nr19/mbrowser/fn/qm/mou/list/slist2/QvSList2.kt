/*
 * Builds a view of grouped tag lists, where each group's source text is parsed with E2 expressions
 * into clickable title and link tags. onStart must run first: it parses the attribute JSON into
 * nAttr, creates mRoot and reads the list, name and url expressions into nIns. onLoad then either
 * adds one group directly or fetches groups through nNex and adds one group per returned node.
 * Each group is built on the UI thread and recorded in nChildeItem, which the selection and lookup
 * methods index by group position. A tag click passes a host from getItemHost to the listener set
 * through setItemClickListener, or to QmManager when no listener is set.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.slist2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.R
import cn.nr19.browser.app.m.Out
import cn.nr19.mbrowser.core.e2script.E2ParserUtils
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper
import cn.nr19.mbrowser.core.net.nex.NexResultItem
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback
import cn.nr19.mbrowser.core.net.nex.jx.NexItem
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoVue
import cn.nr19.mbrowser.fn.qm.mou.run.event.OnSListItemClickListener
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmManager
import cn.nr19.mbrowser.utils.qm.QmUtils
import cn.nr19.u.item.OItem
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl
import cn.nr19.utils.android.UView
import cn.nr19.u.view_list.i.IListItem
import cn.nr19.u.view_list.tag.TagListView

import com.google.gson.Gson

/**
 * 列表模组
 */
class QvSList2 : QoVue {

    /**
     * Holds three E2 expressions from ins[0], all empty until onStart fills them. list splits a
     * group's code into entries, and name and url extract each entry's title and link.
     */
    private var nIns = TagIns()
    private lateinit var mRoot: LinearLayout
    private lateinit var nAttr: QMSList2
    /**
     * Holds groups in the order their UI-thread runnables built them. A group whose list parsing
     * fails is never added, so after such a failure the positions here can lag behind the index
     * passed to addItem.
     */
    private val nChildeItem = ArrayList<DataClass>()

    // 当前选择项目及栏目
    var curSelectSortPosition = 0  // 这里规定从0开始
    var curSelectItemPosition = 0  // 这里规定从0开始

    // 默认点击事件
    private var nItemClickListener: OnSListItemClickListener? = null

    constructor(context: Context): super(context)

    /**
     * Returns an empty string on success and the exception text on failure, so a bad attribute
     * JSON or a missing ins entry is reported instead of thrown. Entries with a null key are
     * skipped, and unknown keys are ignored.
     */
    override fun onStart(): String? {
        try {
            nAttr = Gson().fromJson(nItem.attr,QMSList2::class.java)
            mRoot = LinearLayout(context)
            mRoot.orientation = LinearLayout.VERTICAL

            // 名解析
            nItem.ins[0].s.forEach {
                when(it.a ?: return@forEach){
                    "list" ->{
                        nIns.list = UText.to(it.v)
                    }
                    "name" ->{
                        nIns.name = UText.to(it.v)
                    }
                    "url" ->{
                        nIns.url = UText.to(it.v)
                    }
                }
            }

            addView(mRoot)

            return ""
        }catch (e:Exception){
            return e.toString()
        }
    }

    override fun onLoad() {
        super.onLoad()
        nNex.inin(object : NexCallback{
            override fun stateCahange(state: State, msg: String?) {
                onStateChange(state, msg)
            }

            // A failed request adds no group. State messages still arrive through stateCahange.
            override fun onFail(item: NexItem, msg: String) {

            }

            override fun onComplete(item: NexItem, cacheTime: Long, result: NexResultItem) {
                when(item.sign){
                    "sort" ->{
                        // A result with no nodes adds no group.
                        if(result.node == null) return
                        var i = 0
                        result.node.forEach {
                            // The group title is the only child's word; otherwise, or when that
                            // word is missing, it is a 1-based label, so the third node becomes "P3".
                            addItem(i, it.word, if(it.node != null && it.node.size == 1){
                                it.node[0].word ?: "P${i+1}"
                            }else{
                                "P${i+1}"
                            })
                            i++
                        }
                    }
                }
            }

            override fun getVarHelper(): VarHelper {
                return nVarHelper
            }

        })
        // Only a fresh start builds groups. In any other state the callback is registered but no
        // request is sent.
        if(nState != State.start) return
        // 名解析
        val sort = nItem.ins[0].s
        val sort_text = UText.to(QMouUtils.getValue(sort,"sort"))
        val sort_name = UText.to(QMouUtils.getValue(sort,"s_name"))
        // Without a sort expression the view holds a single group with an empty code, titled by
        // s_name. E2 list parsing then runs on that empty code.
        if(J.empty(sort_text)){
            addItem(0,"",sort_name)
            return
        }
        // The s_name expression goes with the sort request as a leaf. onComplete looks for a
        // single child word on each returned node to use as the group title.
        val sortItem = NexItem("sort",sort_text)
        sortItem.leaf = ArrayList()
        sortItem.leaf.add(NexItem("s_name", sort_name))
        nNex.putNexItem(sortItem)
        nNex.start(QmUtils.parserQMHost(nItem.host, nHost, nVarHelper, nEvent))
    }

    private fun addItem(index:Int,code:String,name:String){
        // The group is built inside a runnable passed to App.uiThread because it creates and
        // attaches views. Groups queued from onComplete are therefore added later, in the order
        // they were queued.
        App.uiThread(Runnable {

            val view = View.inflate(context, R.layout.e2_dls_item,null)
            // The hidediv control passes itself and the group's frame to UView.hide.
            view.findViewById<View>(R.id.hidediv).setOnClickListener {
                UView.hide(it,view.findViewById(R.id.frame))
            }

            UView.getTextView(view ,R.id.name).text = name
            
            val host = QmHost()
            host.vars = ArrayList()
            host.vars.add(OItem("CODE",code))
            host.net = nNex.nNet
            host.url = nHost.url
            if(host.net != null){
                host.url = host.net.url
            }

            val tab = TagListView(context)
            tab.inin(R.layout.item_tag)
            tab.setOnItemClickListener(object : TagListView.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int, item: IListItem?) {

                    // 如果存在默认点击事件,那么调用默认点击事件,
                    nItemClickListener?.run {
                        // index is the group position given to addItem, and position is the tag's
                        // place within that group.
                        this.onClick(index,position,getItemHost(tab,position),nAttr.itemtarget)
                    } ?:run {
                        // 如果不存在默认点击事件,那么调用通用点击事件
                        QmManager.loadQm(context,nEvent.sign, nAttr.itemtarget,getItemHost(tab,position),false)
                    }

                }
            })

            val data = E2ParserUtils.list(code,nIns.list,nVarHelper)
            // A failed parse logs the list expression and the code, then returns before the group
            // is attached or recorded.
            if(data == null){
                Out.out(-1,"标签集${nItem.sign}","读取列表失败 \n\nE2：",nIns.list,code)
                return@Runnable
            }
            data!!.forEach {
                // 使用E2解析内容
                val title = E2ParserUtils.text(it,nIns.name,nVarHelper)
                // The extracted url text is combined with nNex.baseUrl through UUrl.newUrl.
                val url = UUrl.newUrl(E2ParserUtils.text(it,nIns.url,nVarHelper),nNex.baseUrl)
                tab.add(IListItem(title, url))
            }

            val frame = view.findViewById<View>(R.id.frame) as FrameLayout
            frame.addView(tab)

            val dc = DataClass()
            dc.name = name
            dc.view = view
            dc.tab = tab
            nChildeItem.add(dc)

            mRoot.addView(view)
        })
    }

    /**
     * Writes name, url, CODE and POSITION into the shared nVarHelper, where they stay set for
     * later parsing, and uses its whole resultList as the host variables. POSITION is 1-based, so
     * tag 0 gives "1". Returns null when the tab has no item at that position.
     */
    fun getItemHost(tab : TagListView, position : Int) : QmHost? {
        val item = tab.get(position)
        item?.let {
            val host = QmHost()
            // 四个固定变量
            nVarHelper.putVariableResult("name", item.name)
            nVarHelper.putVariableResult("url", item.url)
            nVarHelper.putVariableResult("CODE", tab.get(position).t)
            nVarHelper.putVariableResult("POSITION", UText.to(position + 1))

            host.vars = nVarHelper.resultList
            host.url = item.url
            host.net = nNex.nNet
            // post is cleared on the net object attached to the host before the host is returned.
            host.net?.post = null
            return host
        }
        return null
    }

    fun getSortName(sort:Int):String?{
        return if(nChildeItem.size > sort && sort > -1){
            nChildeItem[sort].name
        }else{
            null
        }
    }

    /**
     * Both indexes are range-checked. The result is null when either index is out of range or the
     * group has no tab.
     */
    fun getItemName(sort:Int, position:Int):String?{
        if(nChildeItem.size > sort && sort > -1){
            nChildeItem[sort].tab?.run {
                if(this.list.size > position && position > -1){
                    return this.get(position).name
                }
            }
        }
        return null
    }

    /**
     * 获取Item
     */
    fun getItem(sortPos:Int,itemPos:Int):IListItem?{
        // Only the group index is checked here. itemPos goes to tab.get without a check.
        if(nChildeItem.size > sortPos && sortPos > -1){
            return nChildeItem[sortPos].tab!!.get(itemPos)
        }
        return null
    }

    /**
     * 选择项目
     */
    fun selectItem(sortPos:Int,pos:Int){
        // Selection is first cleared in every group, so at most one tag stays selected across all
        // groups. The current positions change only when the target group has a tab.
        if(nChildeItem.size > sortPos && sortPos >= 0 && pos >= 0){
            nChildeItem.forEach {
                it.tab?.run{
                    this.cancelSelected()
                }
            }
            nChildeItem[sortPos].tab?.run{
                this.setSelected(pos)
                curSelectSortPosition = sortPos
                curSelectItemPosition = pos
            }
        }
    }

    /**
     * Leaves curSelectSortPosition and curSelectItemPosition unchanged.
     */
    fun cancelSelect(){
        nChildeItem.forEach {
            it.tab?.run {
                this.cancelSelected()
            }
        }
    }

    /**
     * 设置默认点击事件
     */
    fun setItemClickListener(qn:OnSListItemClickListener?){
        nItemClickListener = qn
    }

    class DataClass(){
        var view: View? = null
        var name: String? = null
        var tab: TagListView? = null
    }

    class TagIns{
        var name = ""
        var list = ""
        var url = ""
    }

}
