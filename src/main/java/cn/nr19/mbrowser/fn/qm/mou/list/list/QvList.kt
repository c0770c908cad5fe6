/*
 * Shows a module's list of parsed results and handles paging. onStart parses the module's attr
 * JSON into a QMList config, builds the list view from it and sets up the nNex request engine.
 * onLoad resolves the data source and starts nNex. The nNex callback turns each result page into
 * rows, discarding empty or repeated pages. On completion it either shows a prev/jump/next footer
 * (when btNext is set) or drives the adapter's load-more. Clicks build a QmHost from the row's
 * variables. onStart must succeed before anything else runs, because most members dereference
 * nAttr with !!.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.R
import cn.nr19.browser.app.m.Out
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper
import cn.nr19.mbrowser.core.net.netbug.NetItem
import cn.nr19.u.utils.Fun
import cn.nr19.mbrowser.core.net.nex.NexResultItem
import cn.nr19.mbrowser.core.net.nex.helper.NexCallback
import cn.nr19.mbrowser.core.net.nex.jx.NexItem
import cn.nr19.mbrowser.core.utils.MColor
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListItem
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListUtils
import cn.nr19.mbrowser.fn.old.function.qz.qlist.QListView
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoListVue
import cn.nr19.mbrowser.fn.qm.mou.list.list.or.QMNListScreen
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmUtils
import cn.nr19.mbrowser.view.activity.BrowserActivity
import cn.nr19.mbrowser.widget.LoadingView
import cn.nr19.u.DiaTools
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

import java.util.ArrayList

/**
 * List module view built on QoListVue, using the inherited nItem, nHost, nVarHelper, nEvent, nNex
 * and nState.
 */
class QvList @SuppressLint("ViewConstructor")
constructor(context: Context):QoListVue(context) {

    /**
     * Created only when the module's ors carry a non-empty "screen" value; when present, onLoad
     * runs the request URL through it.
     */
    private var mScreenView: QMNListScreen? = null
    /**
     * Stays null until onStart parses nItem.attr; later code uses nAttr!! and relies on that parse
     * having succeeded.
     */
    var nAttr: QMList? = null
    /**
     * Replaced by a fresh QListView in ininListView, before onStart adds it to the layout.
     */
    var mList: QListView = QListView(context)
    var mNullView: LoadingView = LoadingView(context)
    /**
     * The footer views are assigned only when nAttr.btNext is true, and they are read only inside
     * btNext branches.
     */
    lateinit var mNextPageViewCount:TextView
    lateinit var mNextPageViewPrev:TextView
    lateinit var mNextPageViewNext:TextView
    lateinit var mNextPageBtView:View

    /**
     * Returns an empty string on success; otherwise it returns a message, including the text of
     * any caught exception.
     */
    override fun onStart(): String {
        try {
            nAttr = Gson().fromJson(nItem.attr,QMList::class.java)
            return if(nAttr==null){
                "模块["+nItem.sign+"] 配置已损坏"
            }else{
                ininListView()
                addView(mList)
                ininNex()
                ""
            }
        }catch (e:Exception){
            e.printStackTrace()
            return e.toString()
        }
    }

    /**
     * Runs only in State.start; any other state leaves the current rows untouched.
     */
    override fun onLoad() {
        super.onLoad()
        if(nState != State.start){
            return
        }

        mList.clear()
        mNullView.setTips("loading")
        // The resolved host may be a NetItem or a String; a null result ends loading with an error
        // state.
        val o = QmUtils.parserQMHost(nItem.host,nHost,nVarHelper,nEvent)?:run {
            onStateChange(State.err,"模块 [${nItem.sign}] 未设置数据源。")
            return
        }

        // A NetItem is first passed through the screen's upUrl so the filter choices apply; a
        // value of any other type starts nothing.
        if(o is NetItem){
            nNex.start(if(mScreenView!=null){
                mScreenView!!.upUrl(o)
            }else{
                o
            })
        }else if(o is String){
            nNex.start(o)
        }
    }

    fun ininNex(){
        nNex.inin(object : NexCallback{
            override fun getVarHelper(): VarHelper {
                return nVarHelper
            }

            // Work is posted to the UI thread and skipped if the view was killed meanwhile.
            override fun onComplete(item: NexItem, cacheTime: Long, result: NexResultItem) {
                App.uiThread(Runnable {
                    if(nState== State.kill){
                        return@Runnable
                    }
                    mList.nAdapter.nHeaders = nNex.nHeaders
                    mList.nAdapter.loadMoreComplete()
                    val list = ArrayList<QListItem>()
                    // Result entries without a node are skipped; each kept entry becomes one row
                    // of the configured type, with word stored as its code.
                    for(nr in result.node){
                        if(nr.node==null){
                            continue
                        }
                        val i = QListItem()
                        i.type = nAttr!!.type
                        i.item = QListUtils.toNexResults2OItem(nr.node)
                        i.code = nr.word
                        list.add(i)
                    }

                    // An empty page sets nNex.PN to -1 and adds no rows.
                    if(list.size==0){
                        nNex.PN = -1
                        return@Runnable
                    }

                    //判断重复
                    var equal = false
                    // Repeat check: when the list already holds at least as many rows as the new
                    // page, the last old row is compared with the last new row field by field.
                    // Example: 20 rows shown, a new page of 10 whose last row has the same 3
                    // fields with equal a and v, so equal stays true and the page is dropped.
                    if(mList.list.size>=list.size){
                        val bottom = mList.get(mList.list.size-1)
                        val bottomNew = list[list.size-1]
                        // If either last item has no fields or their field counts differ, the
                        // page is not a repeat.
                        if(bottom.item!=null&&bottomNew.item!=null&&bottomNew.item!!.size == bottom.item!!.size){
                            equal = true
                            for (i in bottom.item!!.indices){
                                // equal is overwritten on each field, so the first mismatch leaves
                                // it false and ends the loop.
                                equal = UText.eq3(bottom.item!![i].a,bottomNew.item!![i].a) && UText.eq3(bottom.item!![i].v,bottomNew.item!![i].v)
                                if(!equal){
                                    break
                                }
                            }
                        }
                    }
                    if(equal){
                        nNex.PN = -1
                        return@Runnable
                    }

                    if(list.size==0){
                        mList.nAdapter.loadMoreEnd()
                    }
                    // New rows are appended to the existing ones, then the list is refreshed.
                    mList.list.addAll(list)
                    mList.re()
                })
            }

            override fun onFail(item: NexItem, msg: String) {

            }

            // Every state is forwarded to onStateChange; only State.complete also updates the
            // paging UI through the activity.
            override fun stateCahange(states: State, msg: String?) {
                onStateChange(states,msg)
                if(states == State.complete){
                    App.run(object : App.OnRunnable{
                        override fun run(activity: BrowserActivity) {
                            // From here an empty list shows the no-content text instead of the
                            // loading tip.
                            mNullView.setText(activity.getString(R.string.loadNullContent))
                            if(nAttr!!.btNext){
                                // Each paging button gets a listener and normal text color when
                                // that direction is available; otherwise its listener is removed
                                // and it is greyed.
                                if(nNex.canPrev()){
                                    mNextPageViewPrev.setOnClickListener {
                                        // Rows and footer are cleared before moving, and the
                                        // footer is added again on the next completion.
                                        mList.clear2()
                                        mList.nAdapter.removeAllFooterView()
                                        nNex.prev()
                                    }
                                    mNextPageViewPrev.setTextColor(MColor.text())
                                }else{
                                    mNextPageViewPrev.setTextColor(MColor.msg())
                                    mNextPageViewPrev.setOnClickListener(null)
                                }
                                if(nNex.canNext()){
                                    mNextPageViewNext.setOnClickListener {
                                        mList.clear2()
                                        mList.nAdapter.removeAllFooterView()
                                        mNullView.setTips("loading")
                                        nNex.next()
                                    }
                                    mNextPageViewNext.setTextColor(MColor.text())
                                }else{
                                    mNextPageViewNext.setOnClickListener(null)
                                    mNextPageViewNext.setTextColor(MColor.msg())
                                }
                                // The jump dialog opens with the current page position; empty
                                // input is ignored and other input is parsed with UText.toInt.
                                mNextPageViewCount.setOnClickListener {
                                    DiaTools.input_num(context,"跳转",UText.to(nNex.pnPosition),object : DiaTools.OnDiaListener{
                                        override fun enter(msg: String?, diaClassName: String?) {
                                            if(J.empty(msg)) return
                                            val num = UText.toInt(msg)
                                            mList.clear2()
                                            mList.nAdapter.removeAllFooterView()
                                            nNex.jump(num)
                                        }
                                    })
                                }
                                // Removing before adding keeps exactly one footer copy.
                                mList.nAdapter.removeAllFooterView()
                                mList.nAdapter.addFooterView(mNextPageBtView)
                                mNextPageViewCount.text = UText.to(nNex.pnPosition)
                            }else{
                                App.log("d",isChileVue(),nNex.canNext())
                                // Load-more is driven only for top-level views; within this branch
                                // the setEnableLoadMore argument evaluates to true.
                                if(!isChileVue()){
                                    mList.nAdapter.setEnableLoadMore(!isChileVue())
                                    mList.nAdapter.loadMoreComplete()
                                    if(!nNex.canNext()){
                                        mList.nAdapter.loadMoreEnd(true)
                                    }
                                }
                            }
                        }
                    })
                }
            }

        })

        // The base URL is set only when the event enables it.
        if(nEvent.enableBaseUrl()){
            nNex.baseUrl = QmUtils.getBaseUrl(nHost)
        }

        // The module's "list" instruction supplies the next, prev and tail expressions and the
        // item parse rule.
        val ins = QMouUtils.getInsValue(nItem.ins,"list")
        nNex.nNextE2 = UText.to(QMouUtils.getValue(ins, "next"))
        nNex.nPrevE2 = UText.to(QMouUtils.getValue(ins, "prev"))
        nNex.nTailE2 = UText.to(QMouUtils.getValue(ins, "tail"))
        val jxItem = QMouUtils.getJxItem(QMouUtils.getItem(ins,"list"))
        // Without a parse rule the error is reported and nNex is left with no item to parse.
        if(jxItem==null){
            Out.out(-2,nItem.sign+" list err","1005",null)
            return
        }
        // Leaf rules are rebuilt from every entry that getOItemsB returns for "next" and "list".
        jxItem.leaf = ArrayList()
        for(i in QMouUtils.getOItemsB(ins, "next","list")){
            jxItem.leaf.add(QMouUtils.getJxItem(i))
        }
        nNex.putNexItem(jxItem)
    }

    private fun ininListView(){
        mList = QListView(context)
        mList.nAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int) {
                // A click passes the position, the event sign, a host built from that row, and the
                // configured target.
                onClickItem(i,nEvent.sign,getItemHost(i),nAttr!!.itemtarget)
            }
        })
        mList.nAdapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int): Boolean {
                val po = getItemHost(i)
                // Touch coordinates are copied from the list before onLongClickItem runs;
                // returning true consumes the long press.
                nDownPositionX = mList.nDownPositionX
                nDownPositionY = mList.nDownPositionY
                onLongClickItem(i,nEvent.sign,po,nAttr!!.itemtarget)
                return true
            }
        })
        mNullView.setTips("加载中")
        mList.nAdapter.setEmptyView(mNullView)
        // Layout comes from the config's row and flow values.
        mList.inin(nAttr!!.row,nAttr!!.flow)

        //如果设置了筛选器则显示筛选器
        if(nItem.ors!=null){
            val ob = QMouUtils.getValue(nItem.ors, "screen")
            if(!J.empty(ob)){
                mScreenView = QMNListScreen(context)
                // A tap on the screen view calls onLoad, which reruns the request with the new
                // filter only while the state is start.
                mScreenView!!.inin(ob,object : QMNListScreen.Listener{
                    override fun click() {
                        onLoad()
                    }
                })
                // Keeps the screen header visible even when the empty view is shown.
                mList.nAdapter.setHeaderAndEmpty(true)
                mList.nAdapter.addHeaderView(mScreenView)
            }
        }

        // Button paging disables scroll load-more and inflates a footer with jump, prev and next
        // buttons.
        if(nAttr!!.btNext){
            mList.nAdapter.setEnableLoadMore(false)
            mNextPageBtView = View.inflate(context, R.layout.qz_n_list_nextpage_button,null)
            mNextPageViewCount = mNextPageBtView.findViewById(R.id.btJump)
            mNextPageViewPrev = mNextPageBtView.findViewById(R.id.btPrev)
            mNextPageViewNext = mNextPageBtView.findViewById(R.id.btNext)
        }else{
            mList.nAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
                override fun onLoadMoreRequested() {
                    if(nAttr!!.btNext){
                        mList.nAdapter.loadMoreEnd(true)
                    }else{
                        if(!nNex.canNext()){
                            // With no next page, the list is ended; the flag is true when fewer
                            // than 10 rows are shown, which in BaseQuickAdapter hides the
                            // end-of-list view.
                            mList.nAdapter.loadMoreEnd(mList.size()<10)
                        }else{
                            val r = nNex.next()
                            // If next() reports that nothing started, the load-more spinner is
                            // reset.
                            if(!r){
                                mList.nAdapter.loadMoreComplete()
                            }
                        }
                    }
                }
            },mList)
            mList.nAdapter.setEnableLoadMore(!isChileVue())
        }
    }

    /**
     * Adds the row's fields and its code (as CODE) to nVarHelper, then uses the helper's results
     * as the host variables, with url read from them. The net is whatever Fun.clone returns for
     * nNex.nNet, with post cleared on that returned object.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun getItemHost(position: Int): QmHost {
        nVarHelper.addVariableResults(mList.get(position).item)
        nVarHelper.putVariableResult("CODE",mList.get(position).code)
        val host = QmHost()
        host.vars = nVarHelper.resultList
        host.net = Fun.clone(nNex.nNet) as NetItem?
        host.url = QMouUtils.getValue(host.vars,"url")
        host.net?.post = null
        return host
    }

    /**
     * Reload runs the parent's reload first, then loads again; onLoad still proceeds only in
     * State.start.
     */
    override fun onReload() {
        super.onReload()
        onLoad()
    }
}
