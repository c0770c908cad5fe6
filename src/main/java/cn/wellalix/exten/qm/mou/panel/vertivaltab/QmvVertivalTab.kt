/*
 * Hosts several child modules as vertical tabs: a list names each tab and a frame shows the view
 * of the selected module. getTitle must run first, since it inflates the layout and binds the
 * views that addTab and selectPage use. start reads a JSON list of tab specs on a worker thread,
 * then on the UI thread turns each spec into one or more addTab calls and shows the first tab.
 * Each addTab builds its child module from a deep copy of the host, so a tab's variable stays in
 * that copy when the clone succeeds.
 */
package cn.wellalix.exten.qm.mou.panel.vertivaltab

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.config.source.SourceConfig
import app.qm.view.QmBaseView
import app.ui.AppUtils2
import app.ui.utils.pager.PagerItem
import app.ui.substringAfter
import app.ui.substringBefore
import butterknife.BindView
import butterknife.ButterKnife
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.exten.qm.mou.list.list.QmvList
import cn.wellalix.exten.qm.run.OnStateChangeNoOp
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.apache.commons.lang3.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

// views of R.layout.qm_v_panel_vertivaltab, looked up by id
private val android.view.View.frameFrame get() = findViewById<android.widget.FrameLayout>(R.id.frameFrame)!!

/**
 * 外部模块 用于实现多页面切换
 */
class QmvVertivalTab(context: Context) : QmBaseView(context) {
    /**
     * Holds one PagerItem per tab, in the same order as the rows of mTabList, so a clicked row
     * position selects the page at that index; addTab appends to both only together.
     */
    private val tabPages : MutableList<PagerItem> = ArrayList()

    @BindView(R.id.mFrame)
    lateinit var mFrame: FrameLayout

    @BindView(R.id.mTabList)
    lateinit var mTabList: ListView
    /**
     * Marks the module killed and drops the page references; the frame's view and the list rows
     * are left as they are.
     */
    override fun kill() {
        state = State.kill
        tabPages.clear()
    }

    /**
     * Besides returning an empty title, this does the view setup: it inflates the layout, binds
     * the ButterKnife fields and routes list clicks to selectPage, so it has to run before any tab
     * is added or selected.
     */
    override fun getTitle(): String {
        View.inflate(context, R.layout.qm_v_panel_vertivaltab,this)
        //绑定ui
        ButterKnife.bind(this, this)
        mTabList.initAdapter(R.layout.qm_v_panpel_vertival_tab_item)
        if (mTabList.nAdapter != null) {
            mTabList.nAdapter!!.selectColor = App.getColor(R.color.kuanlv)
        }
        if (mTabList.nAdapter != null) {
            mTabList.nAdapter!!.defaultColor = App.getColor(R.color.text)
        }
        if (mTabList.nAdapter != null) {
            mTabList.nAdapter!!.setOnItemClickListener(object: BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                    selectPage(position)
                }
            })
        }
        return ""
    }

    /**
     * 在此模块中添加一个新标签分页
     * 如果添加失败则返回false
     * mouName 被创建模块名
     * tabName 此值为分页名称
     * varName 变量名
     * varValue 变量值
     */
    fun addTab(mouName: String, tabName: String,varName: String,varValue: String): Boolean {
        // Returns false, adding nothing, when no module item exists under the event's name for
        // mouName.
        val item = QmManager.readMouItem(nEvent.getName(), mouName)
        if (item != null) {
            var host  = nHost
            // When deepClone returns null the variable is written into nHost itself rather than
            // into a copy.
            val copy = AppUtils2.deepClone(host)
            if (copy != null) host = copy as QrunHostItem
            if(varName.isNotEmpty()){
                var list = host.vars
                val item2 = OItem(varName, varValue)
                if(list == null)list = ArrayList()
                // An existing entry matched by StringUtils.equals on the name takes the new value instead of
                // adding a second entry with the same name.
                var t = false
                for (item1 in list) {
                    if(StringUtils.equals(item1.a,item2.a)){
                        t = true
                        item1.v = item2.v
                        break
                    }
                }
                if(!t)   list.add(item2)
                host.vars = list
            }
            // The child gets this module's event and error listener but the possibly copied host.
            val mou = QmManager.createMou(context, childVue, item, host, nEvent, errorListener)
            if (mou is QmvList){
                mou.setTabChildMou(true)
            }
            // A null module returns false here, before either list changes, which keeps tabPages
            // and the rows aligned.
            tabPages.add(PagerItem(mou ?: return false,tabName))
            mTabList.addItem(ListItem(tabName))
            return true
        }
        return false
    }

    override fun start() {
        super.start()
        // Loading goes on only if the base start left the state at start.
        if (nState != State.start) return
        App.runThread {
            var ms : List<String> = ArrayList()
            try {
                var o: String? = null
                val ors = nItem.ors
                // Only the first option whose a equals "m" is read; its value is a JSON array of
                // strings, one spec per entry.
                if (ors != null && !StringUtils.isEmpty("m")) {
                    for (or in ors) {
                        if (or.a == "m") {
                            o = or.v
                            break
                        }
                    }
                }
                // A missing option leaves ms empty; malformed JSON is caught below with the same
                // result.
                val old: List<String>? = Gson().fromJson(o, object : TypeToken<List<String>>() {}.type)
                if (old != null) ms  = old
            } catch (e: Exception) { e.printStackTrace() }

            // With no specs the module fails instead of showing an empty panel.
            if (ms.size != 0) {
                App.runOnUi {
                    for (s in ms) {
                        val config = SourceConfig.parse(s)
                        //此值为空时使用tabName创建对应名称的模块即可
                        if (config.mou.length == 0) {
                            // With no module in the spec, the whole string serves as both the
                            // module name and the tab name.
                            addTab(s,s,"","")
                        } else {
                            //此值不为空时需要处理防止出现是变量情况
                            var content = nVarHelper.parserContent(config.body)
                            if (content == null) content = config.body
                            // Each line adds one tab of config.mou, named by what substringBefore
                            // returns for "=" and passing what substringAfter returns as the value
                            // of config.variable; lines with an empty name add nothing, so three
                            // lines with one nameless give two tabs.
                            for (s1 in content.split("\n").toTypedArray()) {
                                var key = substringBefore(s1, "=")
                                if (key == null) key = ""
                                if (key.length > 0) {
                                    var value = substringAfter(s1, "=")
                                    if (value == null) value = ""
                                    addTab(config.mou,key,config.variable,value)
                                }
                            }
                        }
                    }
                    //装载完成则进行切换分页到第一页
                    if(tabPages.size > 0){selectPage(DEFAULT_INDEX)}
                }
            } else {
                state = State.fail
                App.runThread(OnStateChangeNoOp)
            }
        }
    }




    /**
     * Callable from any thread: off the main thread it reposts itself to the UI thread and
     * returns. position must be a valid index into tabPages or get throws; switching from tab 2 to
     * tab 0 removes tab 2's view from the frame and adds tab 0's.
     */
    fun selectPage(position: Int){
        if(!AppUtils2.isMainThread()){
            App.runOnUi { selectPage(position) }
            return
        }
        mTabList.setSelected(position)
        mTabList.scrollToItem(position)
        frameFrame.removeAllViews()
        // frameFrame is looked up by id on every call and throws if the layout lacks that id.
        frameFrame.addView(tabPages.get(position).view)
    }

    fun setSwipeForward(forward: Boolean) {
    }

    fun setSwipeBack(back: Boolean) {
    }

    companion object {
        private const val DEFAULT_INDEX = 0
    }
}
