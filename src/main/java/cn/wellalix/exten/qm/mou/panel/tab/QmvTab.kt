/*
 * Builds a paged panel with one tab for each child module, or for each variable line of a module.
 * getTitle inflates the layout, attaches a QmPagerAdapter over the shared tabs list and links the
 * tab strip to the pager. start then works on App's single background thread: it reads the "m"
 * option as a JSON list of module strings and calls addItem for each entry. addItem copies the
 * host, injects a variable and, on the current activity, creates the module view and appends it to
 * tabs, the strip and the adapter. getTitle must run before any tab is added, because
 * mPagerAdapter is lateinit.
 */
package cn.wellalix.exten.qm.mou.panel.tab

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife

import app.qm.view.QmBaseView
import app.config.source.SourceConfig
import app.ui.AppUtils2
import app.util.text.StringHelper
import app.ui.utils.pager.PagerItem
import app.ui.utils.pager.QmPagerAdapter

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.exten.qm.mou.list.list.QmvList
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.slidingtab.SlidingTabLayout
import cn.wellalix.widget.vp.MViewPager
import cn.nr19.mbrowser.R

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.ui.AppUtils2 as TextOutline

class QmvTab(context: Context) : QmBaseView(context) {

    @BindView(R.id.pager)
    lateinit var mPager: MViewPager

    @BindView(R.id.tab)
    lateinit var mTab: SlidingTabLayout

    /**
     * Index of the last selected page, starting at 0; lets the listener ignore a reselection of
     * the same page.
     */
    private var currentPage = 0

    /**
     * Assigned only in getTitle; if addItem's activity block runs before that, reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPagerAdapter: QmPagerAdapter

    /**
     * Backing list shared with mPagerAdapter; addItem only appends to it, inside the activity
     * callback.
     */
    private val tabs = ArrayList<PagerItem>()

    /**
     * Returns an empty title; its real work is inflating and wiring the pager and tab strip.
     */
    override fun getTitle(): String {

        View.inflate(context, R.layout.qz_n_panel_tab, this)

        ButterKnife.bind(this, this)

        //禁用越界回弹
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER)

        //设置pager适配器
        mPagerAdapter = QmPagerAdapter(tabs)
        // The adapter holds tabs, so tabs appended later show up once notifyDataSetChanged is
        // called.
        mPager.adapter = mPagerAdapter
        mPager.setSlide(true)

        mPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                if (currentPage == position) return
                currentPage = position

                // Passes whether the selection is the first or last page; with 3 tabs, selecting
                // position 2 gives back false and forward true.
                setSwipeBack(position == 0)
                setSwipeForward(currentPage == tabs.size - 1)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Called after the adapter is set, so the strip is linked to a pager that already has its
        // adapter.
        mTab.setViewPager(mPager)

        return ""
    }

    override fun start() {
        super.start()
        // Anything but State.start after super.start() means no tabs are loaded.
        if (nState != State.start) return

        App.runOnSingleThread2 {
            var list: List<String>? = null
            try {
                // 从选项中取出子模块列表（键为 m）
                val ors = nItem.ors
                var m: String? = null
                if (ors != null && !TextOutline.isBlankText("m")) {
                    for (item in ors) {
                        if (item.a == "m") {
                            m = item.v
                            break
                        }
                    }
                }

                // If no "m" option is found, m stays null and Gson returns null; malformed JSON
                // throws and is caught. In both cases list stays null and the panel fails.
                list = Gson().fromJson<List<String>>(m, object : TypeToken<List<String>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A null list and an empty list both end in State.fail.
            if (list != null && list.isNotEmpty()) {
                for (mou in list) {
                    //获取指示源代码
                    val config = SourceConfig.parse(mou)
                    // An entry with no module name is used as the module name itself, with no
                    // variable injected.
                    if (config.mou.isEmpty()) {
                        addItem(mou, mou, "", "")
                        continue
                    }
                    // A null parse result falls back to the raw body.
                    val vars: String = nVarHelper.parserContent(config.body) ?: config.body
                    App.log("vars", vars)
                    App.log("tt", config.body)
                    // Each "name=value" line becomes one tab of the same module. For example,
                    // "hot=1" adds tab "hot" with config.variable set to "1". Lines with an empty
                    // name are skipped.
                    for (line in vars.split("\n")) {
                        val name: String = StringHelper.substringBefore(line, "=") ?: ""

                        if (name.isEmpty()) continue

                        val value = StringHelper.substringAfter(line, "=") ?: ""

                        // Every tab from this loop uses the same module and variable name and
                        // differs only in the value.
                        addItem(config.mou, name, config.variable, value)
                    }

                }
            } else {
                setNState(State.fail)
            }

        }
    }


    /**
     * Returns true as soon as the module item is read, even if createMou later yields no view and
     * no tab is added.
     */
    fun addItem(mouName: String, tabName: String, varName: String, varValue: String): Boolean {
        // If the module item cannot be read, nothing is added and false is returned; start
        // ignores that result.
        val mouItem: QmouItem? = QmManager.instance.readMouItem(nEvent.getName(), mouName)

        if (mouItem != null) {
            // Starts from the shared host and replaces it with a serialized copy when the copy
            // succeeds.
            var cVars: QrunHostItem = nHost

            // 复制一份宿主，复制失败则沿用原宿主
            val copy = AppUtils2.serializeCopy(cVars) as QrunHostItem?
            if (copy != null) cVars = copy

            //动态注入变量
            if (varName.isNotEmpty()) {
                //初始化当前扩展变量
                var vars: MutableList<OItem>? = cVars.vars

                //创建新变量
                val item = OItem(varName, varValue)

                if (vars == null) vars = ArrayList()

                //在变量集合中查找相同名称的变量，有相同变量则值覆盖
                //没有则新增一个变量
                var bool = false
                // Names are compared with sameText and only the first match is overwritten; with
                // vars [page=1], injecting page=2 gives [page=2], while sort=x is appended
                // instead.
                for (i in vars) {
                    if (TextOutline.sameText(i.a, item.a)) {
                        i.v = item.v
                        bool = true
                        break
                    }
                }

                if (!bool) {
                    vars.add(item)
                }

                cVars.vars = vars
            }


            // View creation and all changes to tabs and the strip happen on the activity, not on
            // the background thread.
            App.runOnCurrentActivity {

                val mou = QmManager.instance.createMou(
                    context,
                    childVue,
                    mouItem,
                    cVars,
                    nEvent,
                    errorListener
                )
                if (mou is QmvList)
                    mou.setTabChildMou(true)

                // A null module view returns from the lambda early, so no tab is added.
                val tabItem = PagerItem(mou ?: return@runOnCurrentActivity, tabName)

                // The list, the strip and then the adapter are updated in that order, so the
                // adapter count matches tabs.
                tabs.add(tabItem)
                mTab.addTab(tabName)
                mPagerAdapter.notifyDataSetChanged()

            }
            return true
        }
        return false
    }

    fun setSwipeBack(b: Boolean) {
    }

    fun setSwipeForward(b: Boolean) {
    }

    companion object {
        const val ZERO_INDEX = 0
    }
}
