/*
 * Builds a vertical stack of tag groups inside a QmouFrame. onStart parses nItem.attr into nAttr
 * and reads the url, list and name expressions from the first ins entry. onLoad then either adds
 * one group directly or fetches sort groups through nNex, whose "sort" completion calls addItem
 * once per node. addItem runs on the UI thread, turns the list expression into tags and records
 * each group in nChildeItem, which the lookup and selection methods index by group number. Tag
 * clicks build a host item through getItemHost, which writes into the shared nVarHelper.
 */
package cn.wellalix.extensions.qm.mou.list.slist2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.item.OItems
import cn.wellalix.config.type.State
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.run.QmouFrame
import cn.wellalix.extensions.qm.run.event.OnSListItemClickListener
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.E2ParserUtils
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexCallback
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl
import cn.nr19.utils.android.UView
import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.list.slist2.QmSList2

class QmvSList2(context: Context) :QmouFrame(context){

    lateinit var mRoot:LinearLayout
    lateinit var nAttr:QmSList2
    var nItemClickListener: OnSListItemClickListener? = null
    /**
     * Holds the url, list and name expressions; they stay empty until onStart fills them, and
     * addItem evaluates them for every group.
     */
    var nIns = TagIns()

    /**
     * Groups are appended in the order addItem's UI-thread blocks run, and the sort-index lookups
     * below read this list by that position.
     */
    val nChildeItem = mutableListOf<DataClass>()

    class TagIns{
        var url = ""
        var list = ""
        var name = ""
    }
    class DataClass{
        var name:String?= null
        var tab:TagListView?= null
        var view:View?= null
    }
    override fun onStart():String {
        try {
            // Returns an empty string on success and the exception text otherwise, for example
            // when ins is empty or its first entry is not an OItems.
            nAttr = Gson().fromJson(nItem.attr,QmSList2::class.java)
            mRoot = LinearLayout(context)
            mRoot.orientation = LinearLayout.VERTICAL
            (nItem.ins[0] as OItems).s.forEach {
                when(it.a){
                    "url"-> nIns.url = UText.to(it.v)
                    "list"-> nIns.list = UText.to(it.v)
                    "name"-> nIns.name = UText.to(it.v)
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
        nNex.inin(object : NexCallback {
            override fun getVarHelper(): VarHelper = nVarHelper

            // Network state changes are forwarded to the frame; onFail does nothing, so a failed
            // fetch simply adds no groups.
            override fun stateChange(state: State, msg: String) {
                this@QmvSList2.onStateChange(state, msg)
            }

            override fun onComplete(item: NexParserItem, cacheTime: Long, result: NexResultItem?) {
                if (item.sign == "sort") {
                    // A "sort" result is assumed non-null, and a result without nodes adds no
                    // groups.
                    if (result!!.node == null) return
                    result.node!!.forEachIndexed { i, child ->
                        // a single child node gives the sort name, otherwise a numbered one
                        val word = if (child.node != null && child.node!!.size == 1) child.node!![0].word else "P" + (i + 1)
                        // The child's word becomes the group code, or empty if null; e.g. node
                        // index 2 with no single-child name is titled "P3".
                        addItem(i, child.word ?: "", word ?: "P" + (i + 1))
                    }
                }
            }

            override fun onFail(item: NexParserItem, msg: String) {
            }
        })
        // The callback is registered on every call, but the fetch or direct add only happens while
        // the state is start.
        if(nState != State.start) return
        val ins = (nItem.ins[0] as OItems).s
        val sort = UText.to(OItemUtils.getValue(ins,"sort"))
        val def = UText.to(OItemUtils.getValue(ins,"s_name"))
        // Without a sort expression there is exactly one group, at index 0, with an empty code and
        // s_name as its title.
        if(J.empty(sort)){
            addItem(0,"",def)
        }else{
            // The s_name leaf carries the default name; results come back to onComplete tagged
            // with sign "sort".
            val n = NexParserItem("sort",sort)
            n.leaf = mutableListOf()
            n.leaf!!.add(NexParserItem("s_name",def))
            nNex.setParserItems(n)
            nNex.start(QUtils.getNexHost(nItem.host,nHost,nVarHelper,nEvent))
        }
    }


    private fun addItem(index:Int,code:String,name:String){
        App.uiThread {
            val view = View.inflate(context, R.layout.qm_vue_mou_dls, null)
            view.findViewById<View>(R.id.hidediv).setOnClickListener { v -> UView.hide(v,view.findViewById<View>(R.id.frame)) }

            UView.getTextView(view,R.id.name).text = name
            val h = QrunMouHostItem()
            h.vars = mutableListOf()
            nVarHelper.nEnList.forEach { h.vars.add(OItem(it.a, it.v)) }
            h.vars = OItemUtils.putItem(h.vars, OItem("CODE",code))
            h.vars = OItemUtils.putItem(h.vars, OItem("url",QUtils.getBaseUrl(this.nHost)))
            h.net = nNex.netItem

            //添加标签
            val tab = TagListView(context)
            tab.applyStyle(R.layout.item_tag)
            // With no nItemClickListener set, the click falls back to QmManager.loadTarget with
            // the same host and itemtarget.
            tab.setOnItemClickListener { _, pos, _ ->
                nItemClickListener?.onClick(index,pos, getItemHost(tab,pos),nAttr.itemtarget) ?: QmManager.loadTarget(nEvent.getSign(),nAttr.itemtarget, getItemHost(tab,pos))
            }
            //get list
            val list = E2ParserUtils.list(code,nIns.list,nVarHelper,errorListener) ?: return@uiThread errorListener.onFial("未定义接口变量","未定义接口变量 [列表] ","")
            list.forEach {
                //name url
                val n = E2ParserUtils.text(it,nIns.name,nVarHelper,errorListener)
                val u = E2ParserUtils.text(it,nIns.url,nVarHelper,errorListener)
                // Each tag URL is resolved against nNex.baseUrl.
                val url = UUrl.newUrl(u, nNex.baseUrl)
                tab.addItem(ListItem(n,url))
            }

            view.findViewById<FrameLayout>(R.id.frame).addView(tab)



            val d = DataClass()
            d.name = name
            d.view = view
            d.tab = tab
            nChildeItem.add(d)

            mRoot.addView(view)
        }
    }


    fun getItemHost(tab:TagListView,position:Int):QrunMouHostItem{
        val item = tab.get(position)!!
        val item2 =  QrunMouHostItem()
        // These values go into the shared nVarHelper, so they remain visible to later expression
        // evaluations.
        nVarHelper.putEn("name",item.name ?:"")
        nVarHelper.putEn("url",item.url ?:"")
        nVarHelper.putEn("CODE",item.t ?:"")
        // POSITION is one-based: the tag at position 0 is stored as "1".
        nVarHelper.putEn("POSITION", UText.to(position + 1))

        item2.vars = nVarHelper.nEnList
        item2.net = nNex.netItem
        // post is cleared on the net item returned by nNex.netItem before the host is handed out.
        item2.net?.post = null
        return item2
    }

    fun getSortName(sort:Int):String?{
        // Valid sort indexes are 0 to size minus 1; anything else returns null.
        return if(nChildeItem.size > sort && sort > -1) nChildeItem[sort].name else null
    }
    fun getItemName(sort:Int,position: Int):String?{
        if(nChildeItem.size > sort && sort > -1){
            val tab = nChildeItem[sort]?.tab
            // Returns null when the group has no tag list or the position is negative.
            if(tab == null || tab.getList().size < position || position < 0) return null
            return tab[position]?.name
        }else{
            return null
        }
    }
    fun getItem(sort:Int,position: Int):ListItem?{
        if(nChildeItem.size > sort && sort > -1){
            val tab = nChildeItem[sort]?.tab
            // The position is not range-checked here; tab.get decides what an out-of-range
            // position returns.
            return tab?.get(position)
        }else{
            return null
        }
    }

    var curSelectItemPosition = 0
    var curSelectSortPosition = 0

    fun selectItem(sort:Int,pos:Int){
        // Out-of-range input changes nothing; valid input first clears every group so only one tag
        // is selected across all groups.
        if(nChildeItem.size > sort && sort >= 0 && pos >= 0){
            nChildeItem.forEach {
                it.tab?.cancelSelected()
            }
            val tab = nChildeItem[sort]?.tab
            if(tab != null){
                tab?.setSelected(pos)
                curSelectSortPosition = sort
                curSelectItemPosition = pos
            }
        }
    }
    /**
     * Clears the visible selection only; curSelectSortPosition and curSelectItemPosition keep
     * their last values.
     */
    fun cancelSelect(){
        nChildeItem.forEach {
            it.tab?.cancelSelected()
        }
    }


}
