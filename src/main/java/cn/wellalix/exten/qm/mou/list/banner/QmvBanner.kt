/*
 * Shows an auto-scrolling image carousel that is filled by a rule-driven fetch. getTitle builds
 * and styles the BannerViewPager from the item's attr JSON and returns an empty string on success
 * or the error text on failure. start registers a result listener, builds a parser tree with a
 * "list" root and one leaf per other rule key, then launches the fetch. Each "list" result appends
 * the entries that have an img value to nList and pushes the whole list to the banner on the
 * current activity. The page-click handler reads attr, which only getTitle assigns.
 */
package cn.wellalix.exten.qm.mou.list.banner

import android.content.Context
import android.view.View
import app.ui.AppUtils2.dp2px
import app.browser.ext.qm.util.QmHostUtils.resolveHostValue
import app.render.customview.CustomViewRenderer
import app.net.state.excludeKeys
import app.net.state.findChildren
import app.net.state.getValueByKey
import app.web.view.nex.NexListener
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.run.QmouRunListFrame
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.mbrowser.R
import com.zhpan.bannerview.BannerViewPager
import app.ui.AppUtils2

class QmvBanner(context: Context):QmouRunListFrame(context) {
    var banner: BannerViewPager<List<OItem>>?=null
    /**
     * Holds one field list per slide; the click handler indexes it by page position, so its order
     * must match the data passed to refreshData.
     */
    val nList = arrayListOf<List<OItem>>()
    lateinit var attr: QmBanner
    override fun getTitle(): String {
        return try {
            val dimen = App.getDimen(R.dimen.blockMargin)
            setPadding(dimen,dimen,dimen,dimen)
            attr = QmBanner().formJson(nItem.attr)
            banner = BannerViewPager(context)
            banner!!.setInterval(3000)
            banner!!.setAutoPlay(true)
            banner!!.setAdapter(CustomViewRenderer())
            // The position maps straight into nList, so slide i opens with entry i's fields merged
            // into the variables, aimed at attr.target.
            banner!!.setOnPageClickListener { view, position: Int ->
                openItem(
                    position,
                    nEvent.getName(),
                    mergeVars(nList[position],""),
                    attr.target
                )
            }
            banner!!.setIndicatorSliderGap(4)
            banner!!.setIndicatorSliderRadius(3)
            val normalColor = App.getColor(R.color.back2)
            val selectedColor = App.getColor(android.R.color.holo_red_dark)
            banner!!.setIndicatorSliderColor(normalColor, selectedColor)
            // Styles 1 and 3 use page style 4 and styles 0 and 2 use page style 0; styles 2 and 3
            // hide the indicator. Any other value keeps the pager's defaults, e.g. style 3 gives
            // page style 4 with no indicator.
            when(attr.style){
                0 -> { banner!!.setPageStyle(0);banner!!.setIndicatorVisibility(View.VISIBLE) }
                1 -> { banner!!.setPageStyle(4);banner!!.setIndicatorVisibility(View.VISIBLE) }
                2 -> { banner!!.setPageStyle(0);banner!!.setIndicatorVisibility(View.GONE) }
                3 -> { banner!!.setPageStyle(4);banner!!.setIndicatorVisibility(View.GONE) }
            }
            banner!!.create()
            // The pager is added as an observer of the current activity's lifecycle; the null
            // check skips this if banner is null when the callback runs.
            App.runOnCurrentActivity { activity ->
                banner?.let {
                    activity.lifecycle.addObserver(it)
                }
            }
            setView(banner!!)
            // layoutParams is read after setView because a view has none until something assigns
            // them; e.g. an attr.height of 160 becomes 160 dp converted to pixels.
            val layoutParams = banner?.layoutParams
            layoutParams?.height = dp2px(context, attr.height)
            ""
        } catch (e: Exception) {
            // A failure is returned as text rather than thrown, so a non-empty result means the
            // banner setup did not finish.
            e.toString()
        }
    }
    override fun start() {
        nNex.setResultListener(object :NexListener{
            override fun onError(item: NexParserItem, msg: String) {

            }
            override fun onResult(rulei: NexParserItem, spend: Long, result: NexResultItem) {
                when (rulei.sign) {
                    "list" -> {
                        if(result.node!=null) {
                            for (listItem in result.node!!) {
                                // only entries with a non-empty "img" value are shown
                                val img = listItem.node?.firstOrNull { e -> AppUtils2.isSame("img", e.sign) }?.word?:""
                                if (!AppUtils2.isEmpty(img)) {
                                    // Each child node becomes an OItem of its sign and word, so an
                                    // entry with img and title children yields two OItems.
                                    val mutableList = listItem.node?.map { v -> OItem(v.sign, v.word) }
                                    nList.add(mutableList!!)
                                }
                            }
                            // The whole accumulated list is passed each time, and it is applied on
                            // the current activity.
                            App.runOnCurrentActivity {
                                banner?.refreshData(nList)
                                banner?.startLoop()
                            }
                        }
                    }
                }
            }
            override fun onStateChange(state: State, msg: String) {
                this@QmvBanner.setNState(state)
            }

            override fun getVarHelper(): VarHelper = nVarHelper
        })
        // A missing list rule falls back to an empty list, so no leaf parsers are added below.
        var listRule = nItem.ins.findChildren("list")
        if(listRule==null){ listRule = arrayListOf() }
        val contentParserItems = NexParserItem(
            "list",
            listRule.getValueByKey("list")
        )
        contentParserItems.leaf = mutableListOf()
        // Every rule key except list becomes a leaf under the list root, with the value as text or
        // empty when null.
        for (item in listRule.excludeKeys("list") as ArrayList<OItem>) {
            contentParserItems.leaf!!.add(NexParserItem().apply {
                sign = item.a
                rule = item.v?.toString()?:""
            })
        }
        nNex.setParserItems(contentParserItems)
        // Parser items are set first so the fetch started here uses them; the host is resolved
        // with the current variables and event.
        nNex.start(resolveHostValue(nItem.host,nHost,nVarHelper,nEvent))
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
