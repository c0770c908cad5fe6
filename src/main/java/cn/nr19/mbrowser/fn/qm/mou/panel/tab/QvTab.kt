/*
 * A tab module view. onStart inflates the tab layout and attaches a pager adapter over the tabs
 * list. onLoad reads the child module names and builds each child through a QoHelper with an
 * inherited host. It adds one page and one tab for each child that produced a view. The final
 * state is err when no names are set, no when every child was skipped, and ok otherwise. onKill
 * stops every child helper and logs each failure, so one bad child cannot stop the rest.
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.tab

import android.content.Context
import android.view.View

import app.ui.utils.pager.PagerItem
import app.ui.utils.pager.QmPagerAdapter

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoVue
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmManager
import cn.nr19.mbrowser.utils.qm.QoHelper
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.wellalix.widget.vp.MViewPager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 标签模块：子模块（ors 中 "m" 的名称数组，见 QMRTabPanel）各占一页，标签栏切换。
 */
class QvTab(context: Context) : QoVue(context) {

    lateinit var mTab: SlidingTabLayout
    lateinit var mPager: MViewPager

    /**
     * The backing list of the pager adapter. Pages appear by appending here and then notifying the
     * adapter.
     */
    private val tabs = ArrayList<PagerItem>()
    /**
     * Kept so that onKill can reach every child that was built.
     */
    private val helpers = ArrayList<QoHelper>()
    private lateinit var mPagerAdapter: QmPagerAdapter

    override fun onStart(): String? {
        View.inflate(context, R.layout.qz_n_panel_tab, this)
        QvTab_ViewBinding(this, this)
        mPager.overScrollMode = View.OVER_SCROLL_NEVER
        mPagerAdapter = QmPagerAdapter(tabs)
        mPager.adapter = mPagerAdapter
        mTab.setViewPager(mPager)
        return null
    }

    override fun onLoad() {
        super.onLoad()
        // This runs only from the start state, so a repeated onLoad after a load does nothing
        // until onReload resets the state.
        if (nState != State.start) return

        // 子模块名称
        val list: List<String>? = try {
            // A missing "m" entry or malformed JSON ends as null. For example, ["a","b"] gives two
            // names.
            Gson().fromJson<List<String>>(QMouUtils.getItem(nItem.ors, "m")?.v,
                object : TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            null
        }
        if (list.isNullOrEmpty()) {
            onStateChange(State.err, "未设置子模块")
            return
        }

        for (name in list) {
            // A name that does not resolve to a module is skipped without an error.
            val mou = QmManager.getMou(nEvent.sign, name) ?: continue

            // 子模块继承此模块的变量、请求与地址
            val host = QmHost()
            // The list is copied, so the child's host.vars is a separate list from this view's
            // results.
            host.vars = ArrayList(nVarHelper.resultList)
            host.net = nHost.net
            host.url = nHost.url

            val helper = QoHelper(context)
            // true marks the child as a sub-module; QoVertical uses that flag to leave out its own
            // scroll container.
            helper.inin(true, mou, host, nEvent)
            // A helper without a view is dropped and is not kept for onKill.
            val child = helper.getChild() ?: continue
            helpers.add(helper)
            tabs.add(PagerItem(child, name))
            mTab.addTab(name)
        }
        // The adapter is notified once, after all pages are added.
        mPagerAdapter.notifyDataSetChanged()
        onStateChange(if (tabs.isEmpty()) State.no else State.ok, null)
    }

    override fun onKill() {
        super.onKill()
        for (h in helpers) {
            try {
                h.onKill()
            } catch (e: Exception) {
                App.log("QvTab", e)
            }
        }
    }
}
