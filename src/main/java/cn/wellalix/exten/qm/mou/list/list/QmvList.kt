/*
 * Runs a list module. getTitle parses the module's JSON attributes with Gson, builds the list view
 * and wires the parser. It returns an error text, or an empty string on success. start then
 * resolves the data source, fills any selected filter values into the request and hands it to
 * nNex. Parsed pages arrive in onResult on the UI thread and are appended unless they are empty or
 * a repeat. onStateChange then either draws the prev/next footer (btNext) or drives the adapter's
 * pull-up loading. getTitle has to succeed before start, because it creates mList, mNullView and
 * the footer views that start and the listeners use.
 */
package cn.wellalix.exten.qm.mou.list.list

import android.content.Context
import android.view.View
import android.widget.TextView
import app.browser.ext.qm.util.QmHostUtils
import app.net.state.excludeKeys
import app.net.state.findChildren
import app.net.state.getValueByKey
import app.net.state.toOItems
import app.web.view.nex.NexListener
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.mou.list.list.or.QMNListScreen
import cn.wellalix.exten.qm.run.QmouRunListFrame
import cn.wellalix.exten.qm.run.qlist.QListItem
import cn.wellalix.exten.qm.run.qlist.QListView
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson

/**
 * 普通列表模块（类型 1）：按模块的 list 规则解析数据源，列表展示，可选筛选器与分页按钮。
 */
class QmvList(context: Context) : QmouRunListFrame(context) {

    /**
     * Null until getTitle parses nItem.attr; the later !! reads depend on that parse having
     * produced a value.
     */
    var nAttr: QmList? = null
    lateinit var mList: QListView
    /**
     * Created only when the module has a non-empty screen setting; when it is null, both start
     * branches send the source unchanged.
     */
    private var mScreenView: QMNListScreen? = null
    private lateinit var mNullView: TextView
    /**
     * These footer views are initialized only when nAttr.btNext is true, and the onStateChange
     * code that touches them checks the same flag.
     */
    private lateinit var mNextPageBtView: View
    private lateinit var mNextPageViewCount: TextView
    private lateinit var mNextPageViewPrev: TextView
    private lateinit var mNextPageViewNext: TextView

    /** 标签集（分类列表）里本列表所在分类的名称 */
    var nameme: String = ""

    /** 作为 TAB 面板的子模块时不用上拉加载，翻页交给分页按钮 */
    private var tabChildMou = false

    fun setTabChildMou(b: Boolean) {
        tabChildMou = b
    }

    override fun getTitle(): String {
        return try {
            // 配置为空（解析得 null）时返回错误信息，否则返回空文本表示成功
            nAttr = Gson().fromJson(nItem.attr, QmList::class.java)
            if (nAttr == null) {
                "模块[" + nItem.sign + "] 配置已损坏"
            } else {
                // initListView creates mList, so it must run before addView(mList).
                initListView()
                addView(mList)
                initNex()
                ""
            }
        } catch (e: Exception) {
            // Any failure, including malformed JSON, is returned as the exception text instead of
            // being thrown.
            e.printStackTrace()
            e.toString()
        }
    }

    override fun start() {
        super.start()
        // 只在 start 状态下加载
        if (nState != State.start) return
        // Every start empties the list before the new request, including a rerun started by a
        // filter change.
        mList.clearItems()
        mNullView.text = "loading"
        // A result that is neither NetItem nor String matches no branch below, so no request is
        // made.
        val o = QmHostUtils.resolveHostValue(nItem.host, nHost, nVarHelper, nEvent)
        if (o == null) {
            nState = State.fail
            mNullView.text = "模块 [${nItem.sign}] 未设置数据源。"
            return
        }
        if (o is NetItem) {
            // 有筛选器时，先用各筛选项替换请求地址里的标签
            mScreenView?.let { o.url = it.fillSelectedValues(o.url) }
            nNex.start(o)
        } else if (o is String) {
            // Without a filter view the elvis falls back to the original string.
            nNex.start(mScreenView?.fillSelectedValues(o) ?: o)
        }
    }

    private fun initNex() {
        nNex.setResultListener(object : NexListener {
            override fun getVarHelper(): VarHelper = nVarHelper

            override fun onResult(item: NexParserItem, startTime: Long, result: NexResultItem) {
                // 会改动列表与适配器，放到界面线程
                App.runOnUi {
                    // 模块已销毁后到达的结果丢弃
                    if (nState == State.kill) return@runOnUi
                    // Load-more is reset before the page is checked, so an empty or repeated page
                    // also ends the spinner.
                    mList.nAdapter.loadMoreComplete()
                    val list = ArrayList<QListItem>()
                    result.node?.forEach { nr ->
                        if (nr.node == null) return@forEach
                        val i = QListItem()
                        i.type = nAttr!!.type
                        // toOItems is asserted non-null; a missing word becomes an empty code.
                        i.item = nr.node.toOItems()!!
                        i.code = nr.word ?: ""
                        list.add(i)
                    }
                    // 空页：不加任何项，标记为最后一页
                    if (list.size == 0) {
                        nNex.markLastPage()
                        return@runOnUi
                    }
                    // 新页最后一项与列表当前最后一项逐字段相同，视为重复页
                    var equal = false
                    // This needs at least as many shown items as the new page has. For example,
                    // with 20 shown and a new page of 20 whose last item matches field by field,
                    // the page counts as re-served and paging ends.
                    if (mList.items.size >= list.size) {
                        val bottom = mList.items[mList.items.size - 1]
                        val bottomNew = list[list.size - 1]
                        // Last items with different field counts are never equal, so the loop is
                        // skipped.
                        if (bottomNew.item.size == bottom.item.size) {
                            equal = true
                            for (i in bottom.item.indices) {
                                equal = bottom.item[i].a == bottomNew.item[i].a && bottom.item[i].v == bottomNew.item[i].v
                                if (!equal) break
                            }
                        }
                    }
                    if (equal) {
                        nNex.markLastPage()
                        return@runOnUi
                    }
                    // Only a non-empty, non-repeated page reaches this point, and it is appended
                    // after the existing items.
                    mList.items.addAll(list)
                    mList.nAdapter.notifyDataSetChanged()
                }
            }

            override fun onError(item: NexParserItem, msg: String) {
            }

            override fun onStateChange(state: State, msg: String) {
                // Each state is copied to the module first; the footer or load-more handling below
                // runs only on complete.
                this@QmvList.setNState(state)
                if (state != State.complete) return
                mNullView.text = App.getStringRes(R.string.loadNullContent)
                // 分页按钮视图只在 btNext 时创建
                if (nAttr!!.btNext) {
                    if (nNex.hasPrevPage()) {
                        mNextPageViewPrev.setOnClickListener {
                            // 上一页、下一页都先清空列表并去掉分页条
                            mList.clearItems()
                            mList.nAdapter.removeAllFooterView()
                            // Unlike the next button, this path leaves mNullView's text unchanged.
                            nNex.loadPrevPage()
                        }
                        mNextPageViewPrev.setTextColor(App.getColor(R.color.text))
                    } else {
                        mNextPageViewPrev.setTextColor(App.getColor(R.color.msg))
                        // Removing the listener makes the dimmed button do nothing.
                        mNextPageViewPrev.setOnClickListener(null)
                    }
                    if (nNex.hasNextPage()) {
                        mNextPageViewNext.setOnClickListener {
                            mList.clearItems()
                            mList.nAdapter.removeAllFooterView()
                            mNullView.text = "loading"
                            nNex.loadNextPage()
                        }
                        mNextPageViewNext.setTextColor(App.getColor(R.color.text))
                    } else {
                        mNextPageViewNext.setOnClickListener(null)
                        mNextPageViewNext.setTextColor(App.getColor(R.color.msg))
                    }
                    // 先去掉再加上，分页条只出现一次
                    mList.nAdapter.removeAllFooterView()
                    mList.nAdapter.addFooterView(mNextPageBtView)
                    // The counter shows nNex's current page index.
                    mNextPageViewCount.text = nNex.getPageIndex().toString()
                } else if (!childVue && !tabChildMou) {
                    mList.nAdapter.setEnableLoadMore(true)
                    mList.nAdapter.loadMoreComplete()
                    // loadMoreEnd(true) ends loading with the end-of-list view hidden.
                    if (!nNex.hasNextPage()) mList.nAdapter.loadMoreEnd(true)
                }
            }
        })

        // list 规则：list 为项目规则，next 为下一页规则，其余键为项目的字段
        val listRule = nItem.ins.findChildren("list") ?: arrayListOf()
        nNex.setNextRule(listRule.getValueByKey("next"))
        // With no list child, listRule is empty and the item rule becomes an empty string.
        val listParser = NexParserItem("list", listRule.getValueByKey("list") ?: "")
        listParser.leaf = mutableListOf()
        // Every other key becomes a leaf: a key title with rule X gives a leaf with sign title and
        // rule X, and a null value gives an empty rule.
        for (item in listRule.excludeKeys("list", "next")) {
            listParser.leaf!!.add(NexParserItem().apply {
                sign = item.a
                rule = item.v?.toString() ?: ""
            })
        }
        nNex.setParserItems(listParser)
    }

    private fun initListView() {
        mList = QListView(context)
        // A tap opens the item with its merged variables and the module's target.
        mList.nAdapter.setOnItemClickListener { _, _, i ->
            openItem(i, nEvent.getName(), getItemHost(i), nAttr!!.target)
        }
        mList.nAdapter.setOnItemLongClickListener { _, _, i ->
            // 长按菜单显示在按下的位置
            nDownPositionX = mList.nDownPositionX
            nDownPositionY = mList.nDownPositionY
            onLongClickItem(i, nEvent.getName(), getItemHost(i), nAttr!!.target)
            true
        }
        mNullView = View.inflate(context, R.layout.page_error, null) as TextView
        mNullView.text = "loading"
        mList.nAdapter.setEmptyView(mNullView)
        // setupLayout reads nAttr, which getTitle sets before calling this method.
        mList.setupLayout(nAttr!!)

        // 设置了筛选器则显示在列表头部
        val screen = OItemUtils.getValue(nItem.ors, "screen")
        if (!screen.isNullOrEmpty()) {
            mScreenView = QMNListScreen(context)
            // Picking a filter tab reruns start, which clears the list and reloads with the new
            // selections.
            mScreenView!!.addScreenTabs(screen) { start() }
            // 显示空视图时也保留筛选器
            mList.nAdapter.setHeaderAndEmpty(true)
            mList.nAdapter.addHeaderView(mScreenView)
        }

        if (nAttr!!.btNext) {
            // 分页按钮代替上拉加载
            mList.nAdapter.setEnableLoadMore(false)
            mNextPageBtView = View.inflate(context, R.layout.qz_n_list_nextpage_button, null)
            mNextPageViewCount = mNextPageBtView.findViewById(R.id.btJump)
            mNextPageViewPrev = mNextPageBtView.findViewById(R.id.btPrev)
            mNextPageViewNext = mNextPageBtView.findViewById(R.id.btNext)
        } else {
            mList.nAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                if (!nNex.hasNextPage()) {
                    // 没有下一页时，不足 10 项则隐藏结尾提示
                    mList.nAdapter.loadMoreEnd(mList.getItemCount() < 10)
                } else if (!nNex.loadNextPage()) {
                    // 没有发出请求时复位，以便能再次触发
                    mList.nAdapter.loadMoreComplete()
                }
            }, mList)
            // This matches the check in onStateChange: pull-up loading stays off for a child view
            // or a TAB child.
            mList.nAdapter.setEnableLoadMore(!childVue && !tabChildMou)
        }
    }

    /** 点击项的宿主：当前变量加上该项的字段，CODE 为该项的源文本 */
    fun getItemHost(position: Int) = mergeVars(mList.items[position].item, mList.items[position].code)

    /**
     * Reads mList, so this is valid only after getTitle has succeeded.
     */
    override fun getSize(): Int = mList.getItemCount()
}
