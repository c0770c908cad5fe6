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
import core.app.data.item.OItemUtils
import core.app.frame.qm.host.QmHostUtils
import core.app.frame.qm.view.banner.adapter.BannerItemAdapter
import core.app.utils.net.nex.callback.NexCallback
import app.ui.AppUtils2 as DisplayUtils
import java.util.ArrayList
import java.util.Objects
import cn.wellalix.exten.qm.mou.list.banner.QmBanner

class QmvBanner(context: Context) : QmouRunListFrame(context) {
    var banner: BannerViewPager<List<OItem>>? = null
    lateinit var attr: QmBanner
    val nList: ArrayList<List<OItem>> = ArrayList()

    override fun initView(): String {
        // Returns an empty string on success, or the exception text if any setup step throws.
        return try {
            val resources = App
            // 设置padding
            val padding: Int = resources.getDimen(R.dimen.blockMargin)
            setPadding(padding, padding, padding, padding)
            attr = QmBanner().formJson(nItem.attr)
            banner = BannerViewPager(getContext());
            banner?.let {
                it.h.a().a_4 = 3000
                it.n(true)

                it.j = BannerItemAdapter()
                it.d_3 = BannerViewPager.c { _, position ->
                    handleItemClick(
                            position,
                            nEvent.itemEvent(),
                            mergeVarsWithCode(nList[position], ""),
                            attr.target
                    )
                }
                it.h.a().m.b = 4
                it.h.a().m.c = 3

                // 自定义颜色
                val colorSelect: Int = resources.getColor(R.color.back2)
                val colorNormal: Int = resources.getColor(android.R.color.holo_red_dark)
                val indicatorStyle = it.h.a().m
                indicatorStyle.e = colorSelect
                indicatorStyle.f = colorNormal
                // 设置样式
                when (attr.style) {
                    0 -> {
                        it.p(View.VISIBLE)
                        it.o(View.VISIBLE)
                    }
                    1 -> {
                        it.p(View.INVISIBLE)
                        it.o(View.VISIBLE)
                    }
                    2 -> {
                        it.p(View.VISIBLE)
                        it.o(View.GONE)
                    }
                    3 -> {
                        it.p(View.INVISIBLE)
                        it.o(View.GONE)
                    }
                }
                it.i()

                // 将轮播图交给当前页面
                resources.runWithActivity { activity ->
                    banner?.let { pager -> activity.b_3.a(pager) }
                }
                view = it
                val layoutParams = it.layoutParams
                if (layoutParams != null) {
                    // attr.height is in dp, converted to px. It is applied only when layout params
                    // already exist, otherwise the height stays unchanged.
                    layoutParams.height = DisplayUtils.dp2px(getContext(), attr.height)
                }
            }
            ""
        } catch (e: Exception) {
            e.toString()
        }
    }

    override fun loadData() {
             nNex.setCallback(OnLoadCallback())
        // A missing "list" entry falls back to an empty list, giving a parser with no child rules.
        val list = OItemUtils.getList(nItem.ins, "list") ?: ArrayList()
        val item0 = NexParserItem("list", OItemUtils.getValue(list, "list"))
        item0.leaf = ArrayList()
        val items = OItemUtils.getItems(list, "list")
        for (item1 in items as ArrayList<OItem>) {
            // leaf was assigned just above, so this throw never happens.
            val leaf = item0.leaf ?: throw NullPointerException()
            val item = NexParserItem()
            item.sign = item1.a
            // A null rule value becomes an empty string.
            item.rule = Objects.toString(item1.v, "")
            leaf.add(item)
        }
             nNex.setParser(item0)
             nNex.load(QmHostUtils.buildRequest(nItem.host, nHost, nVarHelper, nEvent))
    }

    private inner class OnLoadCallback : NexCallback {
        private val varHelper: VarHelper = nVarHelper
        override fun onComplete(parser: NexParserItem, time: Long, result: NexResultItem) {
            // Only results from the parser signed "list" are turned into banner pages.
            if ("list" == parser.sign) {
                val list = result.node ?: return
                for (item in list) {
                    // 只保留带图片的项
                    val img = item.node?.firstOrNull { "img" == it.sign }?.word ?: ""
                    // Items without a non-empty "img" child are dropped, so positions in nList
                    // match the banner pages that click handling indexes.
                    if (!img.isEmpty()) {
                        val data: ArrayList<OItem> = ArrayList()
                        // Safe to assert here, because a non-empty img can only come from a
                        // non-null node.
                        for (i2 in item.node!!) {
                            data.add(OItem(
                                i2.sign,
                                i2.word
                            ))
                        }
                        nList.add(data)
                    }
                }
                // The banner is updated inside runWithActivity with the full accumulated nList.
                App.runWithActivity {
                    banner?.l(nList)
                    banner?.q()
                }
            }
        }

        override fun onFailure(parser: NexParserItem, info: String) {
        }

        override fun getVarHelper(): VarHelper {
            return varHelper
        }

        override fun onStateChange(state: State, msg: String) {
            this@QmvBanner.onStateChange(state)
        }
    }
}
