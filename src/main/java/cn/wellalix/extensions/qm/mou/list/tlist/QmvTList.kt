/*
 * Runtime view that fetches a list through nNex and shows each result node as a tag in a
 * TagListView. onStart parses nItem.attr into listAttr and creates mTab with its click and
 * long-click handlers. mTab is lateinit, so every later use needs onStart to have succeeded first.
 * onLoad registers the callback and then, in a task deferred with App.post, adds a "list" parser
 * with "name" and "url" leaves and starts the request. Completed nodes become tags. A tap runs
 * buildHostItem, which writes the tapped tag's values into the shared nVarHelper before the host
 * item is passed on.
 */
package cn.wellalix.extensions.qm.mou.list.tlist

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.AppUtils2 as UiUtils
import cn.wellalix.config.item.OItemUtils as InsUtils
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.utils.net.nex.helper.NexCallback as NexListener
import cn.wellalix.config.App
import cn.wellalix.config.item.OItems
import cn.wellalix.config.type.State
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.run.QmouRunListFrame
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import com.google.gson.Gson
import cn.wellalix.exten.qm.mou.list.tlist.QmTList

class QmvTList(context: Context) : QmouRunListFrame(context) {

    companion object {
        const val DEFAULT_POSITION = 0
    }

    lateinit var mTab: TagListView

    var listAttr: QmTList? = null

    /**
     * POSITION is 1-based: selected 2 writes "3". Values are written into the shared nVarHelper,
     * so each call overwrites what the previous tap set.
     */
    fun buildHostItem(selected: Int) : QrunMouHostItem {
        var hostItem = QrunMouHostItem()

        var data = mTab[selected]
        // If there is no tag at that index, an empty host item with no vars or net is returned.
        if(data != null) {
            nVarHelper.putEn("CODE",data.t ?: "")
            nVarHelper.putEn("POSITION",(selected + 1).toString())
            nVarHelper.putEn("name",data.name ?: "")
            nVarHelper.putEn("url",data.url ?: "")
            hostItem.vars = nVarHelper.nEnList

            hostItem.net = nNex.netItem

            if(hostItem.net != null) {
                 // The net item taken from nNex has its post field set to null before it is handed
                 // over.
                 hostItem.net?.post = null
            }

        }

        return hostItem
    }

    override fun onLoad() {
        super.onLoad()

        // Outside State.start, no callback is registered and no request is made.
        if(nState != State.start){
            return
        }

        // nex任务处理回调
        var call = object : NexListener {

            private val varHelper = nVarHelper

            override fun onComplete(item: NexParserItem, parser: Long, result: NexResultItem?) {

                // Only the top-level "list" parser makes tabs, one per child node. Missing name or
                // url leaves become "", and each tab gets its own node's word as t.
                if(item.sign == "list") {

                    // A result without nodes adds no tags.
                    if(result!!.node == null){
                        return
                    }

                    result.node!!.forEach { list ->

                        mTab.addItem(ListItem().apply {
                            // For example, a child node with word "a1" and a "name" leaf "Ep1" but
                            // no "url" leaf gives a tag with name "Ep1", url "" and t "a1".
                            name = list.node!!.find { "name" == it.sign }?.word ?: ""
                            url = list.node!!.find { "url" == it.sign }?.word ?: ""
                            t = list.word ?: ""
                        })

                    }
                }

            }

            override fun onFail(item: NexParserItem, res: String) {

            }

            override fun stateChange(netState: State, netWord: String) {

                // State is forwarded to the frame before the fail check, so every state change is
                // reported.
                onStateChange(netState, netWord)

                // The empty-list message is shown only once the request has failed.
                if(netState != State.fail) {
                    return
                }

                App.withActivity {
                    // 列表为空时显示提示信息
                    if(mTab.getList().size == 0) {
                        // The inflated page_error layout root is cast to TextView, and the
                        // request's message is shown as the error text.
                        var s = View.inflate(it, R.layout.page_error,null) as TextView
                        s.setText(netWord)
                        this@QmvTList.addView(s)
                    }
                }

            }

            override fun getVarHelper(): VarHelper {
                return varHelper
            }

        }
        nNex.inin(call)


        App.post {

            // baseUrl is set before the parsers are added and before start.
            nNex.baseUrl = QUtils.getBaseUrl(nHost)

            // Parser expressions come from the first ins group. Missing "list" and "name" values
            // become "", while the "url" value is passed through as returned.
            nNex.addParser(NexParserItem(
                "list",
                InsUtils.getValue((nItem.ins[0] as OItems).s,"list")?.toString() ?: ""
            ).apply {
                leaf = arrayListOf()
                leaf!!.add(NexParserItem(
                    "name",
                    InsUtils.getValue((nItem.ins[0] as OItems).s,"name")?.toString() ?: ""))
                leaf!!.add(NexParserItem(
                    "url",
                    InsUtils.getValue((nItem.ins[0] as OItems).s,"url")))
            })

            // start runs last, after the callback and the parsers are in place.
            nNex.start(
                QUtils.getNexHost(
                nItem.host,
                nHost,
                nVarHelper,
                nEvent))

        }

    }

    /**
     * Returns "" on success, or a message describing why setup failed.
     */
    override fun onStart() : String {

        var padding = UiUtils.dp2px(getContext(),5)
        setPadding(padding,padding,padding,padding)

        setBackgroundColor(App.getColor(R.color.back))

        try {
            // Any early return here happens before mTab is created, so it stays uninitialized.
            listAttr = Gson().fromJson(nItem.attr,QmTList::class.java)
            if(listAttr == null) {
                return "解析项目失败"
            }
        }catch (i: Exception) {
            return i.toString()
        }

        mTab = TagListView(context)
        mTab.applyStyle(R.layout.item_tag)
        mTab.setOnItemClickListener{ view, position, it ->
            nDownPositionX = UView.getX(view).toFloat()
            nDownPositionY = UView.getY(view).toFloat()
            // A null itemtarget is passed on as "".
            handleItemClick(position,nEvent.getSign(),buildHostItem(position),listAttr!!.itemtarget ?: "")
        }
        mTab.setOnItemLongClickListener { view, position, it ->
            nDownPositionX = UView.getX(view).toFloat()
            nDownPositionY = UView.getY(view).toFloat()
            showItemMenu(position,nEvent.getSign(),buildHostItem(position),listAttr!!.itemtarget ?: "")
        }
        addView(mTab)

        return ""
    }

    override fun setSelected(index: Int) {
        super.setSelected(index)
        // Keeps the tag highlight in step with the frame's selection.
        mTab.setSelected(index)
    }

}
