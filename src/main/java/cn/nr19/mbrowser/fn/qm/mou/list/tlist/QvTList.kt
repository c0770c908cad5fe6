/*
 * Shows a tag list filled by a network extraction. onStart parses the item's JSON attributes and
 * builds the tag view with its click handlers. onLoad then, on a background thread, registers a
 * callback, builds a "list" rule with "name" and "url" leaves and starts the request. Each result
 * node becomes one tag through addItem, and getItemHost turns a tapped tag into variables and a
 * host for the click handlers. onStart must run before onLoad and before any click, because mTab
 * and nAttr are set there.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.tlist

import android.content.Context
import android.view.View

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper
import cn.nr19.mbrowser.core.net.nex.NexResultItem
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback
import cn.nr19.mbrowser.core.net.nex.jx.NexItem
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils
import cn.nr19.mbrowser.core.utils.MColor
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoListVue
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmUtils
import cn.nr19.mbrowser.view.main.pageview.PageUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import cn.nr19.u.view_list.i.IListItem
import cn.nr19.u.view_list.tag.TagListView

import com.google.gson.Gson

class QvTList(context: Context) : QoListVue(context) {
    /**
     * Parsed from nItem.attr in onStart; both click handlers read itemtarget from it with !!, so
     * they rely on onStart having parsed it.
     */
    private var nAttr: QMTList? = null
    lateinit var mTab: TagListView

    override fun onStart(): String {
        val d = Fun.dip2px(context, 5)
        setPadding(d,d,d,d)
        setBackgroundColor(MColor.fbg())
        try {
            nAttr  = Gson().fromJson(nItem.attr,QMTList::class.java)
            // A failure returns a message; the empty string returned at the end signals success.
            if ( nAttr == null ) return "解析项目失败"
        }catch (e:Exception){
            return e.toString()
        }

        mTab = TagListView(context).apply {
            inin(R.layout.item_tag)
            setOnItemClickListener(object :
                TagListView.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, item: IListItem) {
                    // Records the coordinates UView reports for the tapped tag before the click is
                    // dispatched.
                    nDownPositionX = UView.getX(view).toFloat();
                    nDownPositionY = UView.getY(view).toFloat();

                    // getItemHost also writes CODE, POSITION, name and url into nVarHelper as a
                    // side effect, so the variables match the tapped tag.
                    val host = getItemHost(position)
                    onClickItem(position, nEvent.sign,host,nAttr!!.itemtarget)
                }

            })
            setOnItemLongClickListener(object :
                TagListView.OnItemClickListener {
                override fun onItemClick(view: View, position: Int, item: IListItem) {
                    nDownPositionX = UView.getX(view).toFloat();
                    nDownPositionY = UView.getY(view).toFloat();

                    val host = getItemHost(position)
                    onLongClickItem(position, nEvent.sign,host,nAttr!!.itemtarget)
                }
            })
        }
        addView(mTab)
        return ""
    }

    override fun onLoad() {
        super.onLoad()
        // A fetch happens only when the state is start; in any other state the existing tags are
        // kept.
        if ( nState != State.start ) {
            return
        }

        // The rule setup and request run off the calling thread; the error branch wraps its view
        // change in App.run.
        App.thread {
            nNex.inin(object : NexCallback {
                override fun getVarHelper(): VarHelper {
                    return nVarHelper
                }

                override fun onFail(item: NexItem, msg: String) {

                }

                override fun stateCahange(state: State, msg: String?) {
                    onStateChange(state,msg)
                    when(state){
                        State.start->{

                        }
                        State.work->{

                        }
                        State.ok->{

                        }
                        State.err->{
                            App.run {
                                // The error view is added only when no tag has been loaded, so a
                                // failure after earlier results leaves the tags visible.
                                if ( mTab.list.size == 0 ) {
                                    addView(PageUtils.createErrView(it,msg))
                                }
                            }
                        }
                        State.no->{

                        }
                        else->{}
                    }
                    App.log("onStateChange",state,msg)
                }

                override fun onComplete(item: NexItem, cacheTime: Long, result: NexResultItem) {
                    // Only results of the "list" rule create tags; results with any other sign are
                    // ignored.
                    if ( item.sign == "list" ) {
                        if ( result.node == null ) {
                            return;
                        }
                        // Each node becomes one tag, with its own node's word as its code.
                        for( r in result.node ) {
                            addItem(r.word,r.node);
                        }
                    }
                }

            })

            nNex.baseUrl = QmUtils.getBaseUrl(nHost)
            // The list, name and url selectors are all read from the first entry of nItem.ins, so
            // ins needs at least one entry.
            val nxItem = NexItem("list", UText.to( QMouUtils.getValue(nItem.ins[0].s,"list") ) )
            nxItem.leaf = ArrayList()
            nxItem.leaf.add(NexItem("name", UText.to( QMouUtils.getValue(nItem.ins[0].s,"name") )))
            nxItem.leaf.add(NexItem("url", QMouUtils.getValue(nItem.ins[0].s,"url") ))
            nNex.putNexItem(nxItem);
            // The rule is registered with putNexItem before start, so the request has the rule to
            // apply.
            nNex.start(QmUtils.parserQMHost(nItem.host,nHost, nVarHelper,nEvent))
        }
    }

    /**
     * Builds one tag from a node's leaf results: name and url come from the "name" and "url"
     * leaves, and code is kept in t, which getItemHost later publishes as CODE.
     */
    fun addItem( code:String,  items: List<NexResultItem>) {
        val item = IListItem()
        item.name = NexUtils.getValue(items, "name")
        item.url = NexUtils.getValue(items, "url")

        item.t = code
        mTab.add(item);
    }

    override fun getName(positino: Int): String? {
        // An out-of-range position returns null instead of throwing.
        if ( positino < 0 || positino >= mTab.list.size )
            return null;

        return mTab.get(positino).name
    }

    /**
     * Publishes the tag's values as variables, with POSITION counted from one; for example,
     * position 0 gives POSITION "1". The host carries the accumulated variable list, the tag's url
     * and nNex's net settings, with their post field set to null.
     */
    override fun getItemHost(position: Int): QmHost {
        val host = QmHost()
        val item = mTab.get(position)
        // When get returns null, an empty QmHost is returned and no variables are written.
        if ( item != null ) {
            nVarHelper.putVariableResult("CODE", mTab.get(position).t)
            nVarHelper.putVariableResult("POSITION",UText.to(position + 1))

            nVarHelper.putVariableResult("name",item.name)
            nVarHelper.putVariableResult("url",item.url)

            host.vars = nVarHelper.resultList
            host.url = item.url
            host.net = nNex.nNet
            host.net?.post = null;
        }
        return host;
    }

    override fun setSelected(position: Int) {
        super.setSelected(position)
        mTab.setSelected(position)
    }

    /**
     * Clears only the tag view's selection.
     */
    override fun cancelSelect() {
        mTab.cancelSelected()
    }
}
