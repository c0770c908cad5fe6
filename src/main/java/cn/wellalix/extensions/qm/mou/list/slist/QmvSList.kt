/*
 * Shows a vertical list of sections, one per entry of a "sort" network result, with each section
 * holding its own instance of a child module. onStart reads the module settings and finds the
 * child module. onLoad then sets up a callback on nNex and starts the request. Each result node
 * reaches addItem, which appends a view and a DataClass record. The getters and the selection
 * methods use a section's position in nChildeItem to reach its child frame.
 */
package cn.wellalix.extensions.qm.mou.list.slist

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.run.QmouFrame
import cn.wellalix.extensions.qm.run.QmouRunListFrame
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexCallback
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.list.slist.QmSList

class QmvSList(context: Context): QmouFrame(context) {

    /**
     * Settings parsed from nItem.attr in onStart; its childmou names the child module.
     */
    private var nAttr: QmSList? = null
    /**
     * Set only in onStart, so onLoad must not add sections before onStart has run.
     */
    private lateinit var mRoot: LinearLayout

    /**
     * Filled in the order addItem's UI-thread blocks run, so a section's index here is the sortPos
     * the public methods take.
     */
    private val nChildeItem = mutableListOf<DataClass>()

    /**
     * Stays null if the lookup fails; onLoad then does nothing.
     */
    private var nChileMou: QmouItem? = null

    /**
     * Pairs a created child frame with the title shown for its section.
     */
    class DataClass{
        var mode: QmouFrame?=null
        var name: String?=null
    }

    override fun onStart(): String {
        try {
            // If Gson throws on a bad attr, the catch below returns the error text. A null result
            // returns the first message instead.
            nAttr = Gson().fromJson(nItem.attr, QmSList::class.java)
            if (nAttr==null)
                return "解析模块失败"

            nChileMou = QmManager.getMou(nEvent.sign,nAttr!!.childmou)

            mRoot = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
            }

            val scroll = NestedScrollView(context).apply {
                addView(mRoot)
            }

            // Without a child module, the error view replaces the scroll container and the state
            // becomes fail. This keeps onLoad from running.
            if (nChileMou==null) {
                nState = State.fail
                addView(PageUtils.createErrView(context, "未设置子列表模块"))
            }else {
                addView(scroll)
            }

            return ""
        }catch (e: Exception){
            return "请检测对应的模块是否存在或可用\n\n$e"
        }
    }

    override fun onLoad() {
        super.onLoad()
        // Loads only while the state is still start, which excludes the fail set above.
        if (nState!=State.start)
            return

        if (nChileMou==null)
            return

        nNex.inin(object : NexCallback {
            private val varHelper = this@QmvSList.nVarHelper
            override fun stateChange(state: State, msg: String) {
                this@QmvSList.onStateChange(state, msg)
            }

            override fun onComplete(item: NexParserItem, cacheTime: Long, result: NexResultItem) {
                if (item.sign=="sort") {
                    val res = result.node?: return

                    var i = 0
                    for (node in res){

                        var name = ""
                        node.node?.let {
                            // The title is taken only when the node has exactly one child.
                            // Otherwise the fallback is used, so index 0 gives "item01" and index
                            // 2 gives "item21".
                            if (it.size==1)
                                name = it[0].word?:""
                        }
                        if (J.empty(name))
                            name = "item${i}1"

                        // Both the node's word, which becomes the CODE variable, and the title go
                        // to addItem.
                        addItem(i, node.word?:"",name)

                        i++
                    }
                }
            }

            override fun onFail(item: NexParserItem, msg: String) {

            }

            override fun getVarHelper(): VarHelper {
                return varHelper
            }

        })

        // Rules come from the "a" group of nItem.ins. An empty sort rule falls back to ".all()",
        // and s_name is passed as a leaf of the sort item.
        val ins = OItemUtils.get(nItem.ins, "a")?: mutableListOf()
        var sort = UText.to(OItemUtils.getValue(ins, "sort"))
        if (J.empty(sort))
            sort = ".all()"

        val sName = UText.to(OItemUtils.getValue(ins, "s_name"))
        val item = NexParserItem("sort", sort)

        item.leaf = mutableListOf()
        item.leaf!!.add(NexParserItem("s_name", sName))

        nNex.nexItem = item

        nNex.start(QUtils.getNexHost(nItem.host, nHost, nVarHelper, nEvent))
    }

    private fun addItem(index: Int, name: String, sName: String){
        // Runs on the UI thread because it builds views and calls mRoot.
        App.uiThread {
            val view = View.inflate(context, R.layout.qm_vue_mou_dls, null)
            view.findViewById<View>(R.id.hidediv).setOnClickListener {
                UView.hide(it, view.findViewById<View>(R.id.frame))
            }

            val title = UView.getTextView(view, R.id.name)
            title.text = sName



            val host = QrunMouHostItem()
            host.vars = mutableListOf()
            // Each child gets its own copy of the current variables, plus CODE and url set with
            // putItem. The net object is shared with this frame.
            nVarHelper.nEnList.forEach { host.vars.add(OItem(it.a, it.v)) }
            host.vars = OItemUtils.putItem(host.vars, OItem("CODE",name))
            host.vars = OItemUtils.putItem(host.vars, OItem("url",QUtils.getBaseUrl(nHost)))
            host.net = nNex.nNet
            val item = DataClass()
            item.mode = QmManager.createView(context, true, nChileMou!!, host, nEvent, errorListener)
            item.name = sName
            nChildeItem.add(item)

            try {

                (view.findViewById<View>(R.id.frame) as FrameLayout).addView(item.mode?:PageUtils.createErrView(context, "数据不对"))
            }catch (e: Exception){

            }

            mRoot.addView(view)
        }

    }

    fun getSortName(sort: Int): String?{
        return if (nChildeItem.size>sort&&sort>-1){
            nChildeItem[sort].name
        }else
            null
    }
    //获取名称
    fun getItemName(sortPos: Int, itemPos: Int) : String?{
        // Returns null for an out-of-range sortPos or when the child is not a QmouRunListFrame.
        return if (nChildeItem.size>sortPos&&sortPos>-1){
            val sort = nChildeItem[sortPos]
            if (sort.mode is QmouRunListFrame){
                (sort.mode as QmouRunListFrame).getName(itemPos)
            }else
                null
        }else
            null
    }
    //获取地址
    fun getHost(sortPos: Int, itemPos: Int) : QrunMouHostItem?{
        return if (nChildeItem.size>sortPos&&sortPos>-1){
            val sort = nChildeItem[sortPos]
            if (sort.mode is QmouRunListFrame){
                (sort.mode as QmouRunListFrame).getItemHost(itemPos)
            }else
                null
        }else
            null
    }

    fun selectItem(sortPos: Int, itemPos: Int){
        // Every section's selection is cleared before the new one is set, so at most one item is
        // selected across all sections. An out-of-range sortPos clears nothing.
        if (itemPos<0||sortPos<0)
            return
        if (nChildeItem.size>sortPos&&sortPos>=0){
            cancelSelect()
            val sort = nChildeItem[sortPos]
            if (sort.mode is QmouRunListFrame){
                (sort.mode as QmouRunListFrame).setSelected(itemPos)
            }
        }
    }

    fun cancelSelect(){
        for (item in nChildeItem) {
            if (item.mode is QmouRunListFrame){
                (item.mode as QmouRunListFrame).cancelSelect()
            }
        }
    }

}
