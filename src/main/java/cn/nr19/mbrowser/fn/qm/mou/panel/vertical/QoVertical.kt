/*
 * A vertical module view that places child modules one under another. It uses a scroll container
 * only when it is not itself a child. onLoad resolves the names in the "m" output to modules and
 * gives each one a host that carries this view's variables, request and URL. It then adds each
 * child view that a QoHelper produces. onReload kills the children, clears the layout and loads
 * again.
 */
package cn.nr19.mbrowser.fn.qm.mou.panel.vertical

import android.content.Context
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.QoVue
import cn.nr19.mbrowser.utils.State
import cn.nr19.mbrowser.utils.qm.QMouUtils
import cn.nr19.mbrowser.utils.qm.QmManager
import cn.nr19.mbrowser.utils.qm.QoHelper

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 纵向模块（QoHelper 的类型 23）：子模块（ors 中 "m" 的名称数组，见 QMRVerticalPanel）自上而下排列。
 * 同一包中的 QvVertical 属于 cn.wellalix.utils.QmManager 一族（QmBaseView），不是 QoVue。
 */
class QoVertical(context: Context) : QoVue(context) {

    private lateinit var contentLayout: LinearLayout
    private val helpers = ArrayList<QoHelper>()

    override fun onStart(): String? {
        contentLayout = LinearLayout(context)
        contentLayout.orientation = LinearLayout.VERTICAL
        // A child vertical module adds its layout directly, without its own NestedScrollView.
        if (isChileVue()) {
            addView(contentLayout)
        } else {
            val scroll = NestedScrollView(context)
            scroll.addView(contentLayout)
            addView(scroll)
        }
        return null
    }

    override fun onLoad() {
        super.onLoad()
        // This runs only from the start state; onReload resets that state through super before it
        // calls here.
        if (nState != State.start) return

        val list: List<String>? = try {
            // A missing "m" entry or malformed JSON gives null, which leads to the err state
            // below.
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
            val mou = QmManager.getMou(nEvent.sign, name) ?: continue

            // 子模块继承此模块的变量、请求与地址
            val host = QmHost()
            host.vars = ArrayList(nVarHelper.resultList)
            host.net = nHost.net
            host.url = nHost.url

            val helper = QoHelper(context)
            helper.inin(true, mou, host, nEvent)
            val child = helper.getChild() ?: continue
            helpers.add(helper)
            // Children are added in the same order as their names in the list.
            contentLayout.addView(child)
        }
        // The state is no when every name was skipped or produced no view, and ok when at least
        // one child was added.
        onStateChange(if (helpers.isEmpty()) State.no else State.ok, null)
    }

    override fun onReload() {
        // This must come first: it puts the state back to start, or the onLoad call at the end
        // would return at once.
        super.onReload()
        // Old children are killed before their views are removed, and then the list is rebuilt
        // from scratch.
        for (h in helpers) h.onKill()
        helpers.clear()
        contentLayout.removeAllViews()
        onLoad()
    }

    override fun onKill() {
        super.onKill()
        // Each child is killed inside its own try, so one failure does not leave the rest running.
        // Errors are logged under this class's tag.
        for (h in helpers) {
            try {
                h.onKill()
            } catch (e: Exception) {
                App.log("QoVertical", e)
            }
        }
    }
}
