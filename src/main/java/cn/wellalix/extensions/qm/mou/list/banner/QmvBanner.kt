/*
 * Shows an image carousel whose pages come from a Nex parse run. onStart builds and styles the
 * BannerViewPager from the item's JSON attributes and returns an error string, or "" on success.
 * onLoad turns the item's "list" rules into a parser tree and starts the parse. OnLoadCallback
 * keeps only the entries that have an image, appends them to nList and pushes nList into the
 * banner. Page clicks read the same nList by position.
 */
package cn.wellalix.extensions.qm.mou.list.banner

import android.content.Context
import android.view.View
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.extensions.qm.run.QmouRunListFrame
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.nr19.mbrowser.R
import com.zhpan.bannerview.BannerViewPager
import app.net.state.excludeKeys
import app.net.state.findChildren
import app.net.state.getValueByKey
import cn.wellalix.extensions.qm.utils.QUtils
import app.render.customview.CustomViewRenderer as BannerItemAdapter
import cn.wellalix.utils.net.nex.helper.NexCallback
import app.ui.AppUtils2 as DisplayUtils
import java.util.ArrayList
import java.util.Objects
import cn.wellalix.exten.qm.mou.list.banner.QmBanner

class QmvBanner(context: Context) : QmouRunListFrame(context) {
    /**
     * Stays null until onStart runs; each later access goes through a safe call.
     */
    var banner: BannerViewPager<List<OItem>>? = null
    lateinit var attr: QmBanner
    /**
     * Holds one list of sign/word pairs per banner page. The index here is the page position
     * passed to the click listener.
     */
    val nList: ArrayList<List<OItem>> = ArrayList()

    /**
     * Any exception during setup is caught and returned as its text. A successful run returns the
     * empty string.
     */
    override fun onStart(): String {
        return try {
            val resources = App
            // 设置padding
            val padding: Int = resources.getDimen(R.dimen.blockMargin)
            setPadding(padding, padding, padding, padding)
            attr = QmBanner().formJson(nItem.attr)
            banner = BannerViewPager(getContext());
            banner?.let {
                // Pages advance every 3000 ms while auto play is on.
                it.setInterval(3000)
                it.setAutoPlay(true)

                it.setAdapter(BannerItemAdapter())
                // The clicked page's pairs are merged into the variables for the click, and
                // attr.target is passed along with them.
                it.setOnPageClickListener { _, position ->
                    handleItemClick(
                            position,
                            nEvent.getSign(),
                            mergeVarsWithCode(nList[position], ""),
                            attr.target
                    )
                }
                it.setIndicatorSliderGap(4)
                it.setIndicatorSliderRadius(3)

                // 自定义颜色
                val colorSelect: Int = resources.getColor(R.color.back2)
                val colorNormal: Int = resources.getColor(android.R.color.holo_red_dark)
                it.setIndicatorSliderColor(colorSelect, colorNormal)
                // 设置样式
                when (attr.style) {
                    0 -> {
                        it.setPageStyle(View.VISIBLE)
                        it.setIndicatorVisibility(View.VISIBLE)
                    }
                    1 -> {
                        it.setPageStyle(View.INVISIBLE)
                        it.setIndicatorVisibility(View.VISIBLE)
                    }
                    2 -> {
                        it.setPageStyle(View.VISIBLE)
                        it.setIndicatorVisibility(View.GONE)
                    }
                    3 -> {
                        it.setPageStyle(View.INVISIBLE)
                        it.setIndicatorVisibility(View.GONE)
                    }
                }
                // Runs after every setter above, so the finished configuration is the one applied.
                it.create()

                // 将轮播图交给当前页面
                resources.runWithActivity { activity ->
                    banner?.let { pager -> activity.lifecycle.addObserver(pager) }
                }
                setView(it)
                // The height is applied only if setView has left layout params on the pager.
                // attr.height is in dp, so 180 becomes 180 × density pixels.
                val layoutParams = it.layoutParams
                if (layoutParams != null) {
                    layoutParams.height = DisplayUtils.dp2px(getContext(), attr.height)
                }
            }
            ""
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * The callback is registered before the parser items are set and the parse is started.
     */
    override fun onLoad() {
             nNex.inin(OnLoadCallback())
        val list = findChildren(nItem.ins, "list") ?: ArrayList()
        val item0 = NexParserItem("list", getValueByKey(list, "list"))
        item0.leaf = ArrayList()
        val items = excludeKeys(list, "list")
        // Every key other than "list" becomes a child rule under the "list" root. Its sign is the
        // key's a value and its rule is the key's v value.
        for (item1 in items as ArrayList<OItem>) {
            val leaf = item0.leaf ?: throw NullPointerException()
            val item = NexParserItem()
            item.sign = item1.a
            // A null v gives an empty rule.
            item.rule = Objects.toString(item1.v, "")
            leaf.add(item)
        }
             nNex.setParserItems(item0)
             nNex.start(QUtils.getNexHost(nItem.host, nHost, nVarHelper, nEvent))
    }

    private inner class OnLoadCallback : NexCallback {
        private val varHelper: VarHelper = nVarHelper
        override fun onComplete(parser: NexParserItem, time: Long, result: NexResultItem?) {
            if ("list" == parser.sign) {
                // A result with no node list adds no pages and does not refresh the banner.
                val list = result!!.node ?: return
                for (item in list) {
                    // 只保留带图片的项
                    val img = item.node?.firstOrNull { "img" == it.sign }?.word ?: ""
                    if (!img.isEmpty()) {
                        val data: ArrayList<OItem> = ArrayList()
                        for (i2 in item.node!!) {
                            data.add(OItem(
                                i2.sign,
                                i2.word
                            ))
                        }
                        nList.add(data)
                    }
                }
                // The banner is refreshed and the loop restarted through runWithActivity.
                App.runWithActivity {
                    banner?.refreshData(nList)
                    banner?.startLoop()
                }
            }
        }

        /**
         * A failed parse leaves nList and the banner unchanged.
         */
        override fun onFail(parser: NexParserItem, info: String) {
        }

        override fun getVarHelper(): VarHelper {
            return varHelper
        }

        /**
         * State changes are forwarded to the enclosing view's onStateChange.
         */
        override fun stateChange(state: State, msg: String) {
            this@QmvBanner.onStateChange(state, msg)
        }
    }
}
