/*
 * Shows a module's parsed results as a row of tags and opens a tag through the configured target.
 * getTitle parses nItem.attr into listAttr and builds mTab with its click and long-click handlers.
 * It returns a non-empty error text instead when parsing fails. start installs a result listener
 * and runs nNex with a "list" rule whose leaves are "name" and "url". Each node from the "list"
 * result becomes a tag. A click fills host vars from that tag before handing it to openItem or
 * onLongClickItem. mTab is assigned only in getTitle, so getTitle has to run first.
 */
package cn.wellalix.exten.qm.mou.list.tlist

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.AppUtils2 as U
import app.browser.ext.qm.util.QmHostUtils
import app.web.view.nex.NexListener
import app.net.state.getValueByKey
import app.net.state.putItem
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.exten.qm.run.QmouRunListFrame
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import com.google.gson.Gson

class QmvTList: QmouRunListFrame {

    companion object{
        val defaultIndex = 0
    }

    /**
     * Stays null until getTitle parses the attributes.
     */
    var listAttr:QmTList? = null
    /**
     * Assigned only in getTitle, and only after attribute parsing succeeds.
     */
    lateinit var mTab: TagListView

    constructor(context: Context) : super(context)

    /**
     * Writes into the shared host object itself, so each call overwrites the previous tag's vars
     * and returns that same host. POSITION is 1-based: index 2 gives "3". If the list holds null
     * at index, host is returned unchanged.
     */
    fun buildHostItem(index: Int): QrunHostItem{
        return mTab.getList()[index]?.let {
            host.apply {
                vars = vars.putItem(OItem("CODE",it.t))
                vars = vars.putItem(OItem("POSITION",(index+1).toString()))
                vars = vars.putItem(OItem("name",it.name))
                vars = vars.putItem(OItem("url",it.url))
            }
        }?:host
    }

    override fun getTitle(): String {

        U.dp2px(context,5).let { setPadding(it,it,it,it) }
        setBackgroundColor(App.getColor(R.color.back))

        try {
            // Returning text here reports the failure as the title. A null parse result gives a
            // fixed message, and no tag view is built.
            listAttr = Gson().fromJson(nItem.attr,QmTList::class.java)?:return "解析项目失败"
        }catch (e:Exception){
            return "$e"
        }

        mTab = TagListView(context).apply {
            applyStyle(R.layout.item_tag)
            setOnItemClickListener { itemView, position, item ->
                this@QmvTList.nDownPositionX = UView.getX(itemView).toFloat()
                this@QmvTList.nDownPositionY = UView.getY(itemView).toFloat()
                val hostItem = buildHostItem(position)
                // listAttr is set here, since getTitle returns before this listener exists when
                // parsing fails.
                openItem(position,nEvent.getName(),hostItem,listAttr!!.itemtarget ?: "")
            }
            setOnItemLongClickListener { itemView, position, item ->
                this@QmvTList.nDownPositionX = UView.getX(itemView).toFloat()
                this@QmvTList.nDownPositionY = UView.getY(itemView).toFloat()
                val hostItem = buildHostItem(position)
                onLongClickItem(position,nEvent.getName(),hostItem,listAttr!!.itemtarget ?: "")
            }
        }
        addView(mTab)
        // An empty title means setup succeeded.
        return ""
    }

    override fun setSelected(i: Int) {
        super.setSelected(i)
        // Keeps the tag highlight in step with the frame's selection.
        mTab.setSelected(i)
    }

    override fun start() {
        super.start()

        // Continues only if super.start left the state at State.start.
        if(nState != State.start)return

        nNex.setResultListener(object : NexListener {
            override fun getVarHelper(): VarHelper = nVarHelper

            override fun onError(item: NexParserItem, msg: String) { }

            override fun onResult(
                item: NexParserItem,
                time: Long,
                result: NexResultItem
            ) {
                // Only the "list" sign adds tags; results with any other sign are ignored.
                when(item.sign){
                    "list" -> {
                        // Every item gets its own node's word as t. name and url come
                        // from the first child with that sign, or "" if there is none.
                        result.node?.forEach {
                            mTab.addItem(ListItem().apply {
                                t = it.word?:""
                                val n = it.node!!
                                name = n.firstOrNull { "name" == it.sign }?.word?:""
                                url = n.firstOrNull { "url" == it.sign }?.word?:""
                            })
                        }
                    }
                }
            }

            override fun onStateChange(state: State, msg: String) {
                // Mirrors the parser state onto the frame before any error handling.
                this@QmvTList.setNState(state)
                // error state: show the error page while nothing is listed
                if (state.ordinal == 6) {
                    App.runOnActivity { ctx ->
                        if(mTab.getList().size == 0){
                            val errorView = View.inflate(ctx,R.layout.page_error,null) as TextView
                            errorView.text = msg
                            this@QmvTList.addView(errorView)
                        }
                    }
                }
            }

        })
        App.runOnUi {
            nNex.baseUrl = QmHostUtils.getHostUrl(nHost)
            // Rule expressions come from the first ins entry under the keys "list", "name" and
            // "url". A missing "list" or "name" becomes "". The leaf signs are the ones matched
            // when tags are built.
            nNex.setParserItems(NexParserItem("list",nItem.ins[0].s.getValueByKey("list")?.toString() ?: "").apply {
                leaf = ArrayList()
                leaf!!.add(NexParserItem("name", nItem.ins[0].s.getValueByKey("name")?.toString() ?: ""))
                leaf!!.add(NexParserItem("url", nItem.ins[0].s.getValueByKey("url")))
            })
            // The host value is resolved against nHost, the vars and the event before parsing
            // starts, after baseUrl and the rules are set.
            nNex.start(QmHostUtils.resolveHostValue(nItem.host, nHost, nVarHelper, nEvent))
        }

    }


}
