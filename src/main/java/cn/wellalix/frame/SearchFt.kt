/*
 * Drives the browser's search screen: a keyword field whose text decides whether the send button
 * reads cancel, open or search, plus a vertical pager of three lists (URL tips at 0, engines at 1,
 * listEngineQm at 2). Text changes update actionState, the button label and the visible page.
 * onSend then reads the button label to choose between loading a URL and running a search, and
 * records the keyword in search history. upEngine fills both engine lists off the main thread,
 * then selects the first engine through setSelectedEngine, which sets the selectedId and qmMode
 * that onSend reads.
 */
package cn.wellalix.frame

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.sql.SearchHistorySql
import cn.wellalix.exten.qm.item.QrunHostItem
import cn.wellalix.frame.search.SearchDataTipsView
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.wellalix.widget.vp.VerticalViewPager
import cn.nr19.mbrowser.R

import d.a.page.PageFragment

import app.ui.SoftKeyboardResizer
import app.ui.UrlParser
import app.ui.AppUtils2.toggleKeyboard
import app.ui.utils.pager.PagerItem
import app.ui.utils.pager.QmPagerAdapter

import app.ui.AppUtils2

import androidx.viewpager.widget.ViewPager

class SearchFt : PageFragment() {

    //Views
    lateinit var mRoot: View
    @BindView(R.id.btnClear)
    lateinit var btnClear: ImageView
    @BindView(R.id.btnSend)
    lateinit var btnSend: TextView
    @BindView(R.id.imgPic)
    lateinit var imgIcon: ImageView
    @BindView(R.id.tdKeyword)
    lateinit var tdKeyword: EditText
    @BindView(R.id.tipsViewPager)
    lateinit var tipsViewPager: VerticalViewPager
    @BindView(R.id.mHistory)
    lateinit var mHistory: SearchDataTipsView
    @BindView(R.id.mCopyTips)
    lateinit var mCopyTips: View

    /**
     * Built in onCreateView rather than bound. EngineItemClick reads them through its owner
     * reference, so they must exist before any list click.
     */
    lateinit var listEngine: ListView
    lateinit var listEngineQm: ListView
    lateinit var listUrlTips: ListView

    //选中的搜索
    var selectedId = 0
    //是否为群脉模式
    var qmMode = false
    /**
     *  0：内容为空
     *  1：内容为URL
     *  2：内容为搜索词
     */
    public var actionState = 0


    /**
     * Inflates and binds the views, wires the listeners, builds the three lists and the pager, and
     * finally starts upEngine. Every other method in the class assumes this has completed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.browser_search, null)
        ButterKnife.bind(this, mRoot)

        SoftKeyboardResizer(mRoot)

        // A tap on empty space closes the search screen only when the clickNullContentExitSearch
        // setting is on, which defaults to off.
        mRoot.setOnClickListener {
            if (AppUtils2.getBoolean("clickNullContentExitSearch", false)) {
                App.runOnBrowserActivity { it.hideSearch() }
            }
        }

        tdKeyword.addTextChangedListener(object : TextWatcher {
            // Runs on every edit, including setText from history, tips and the clear button. It
            // derives the button label and the page from the whole current text.
            override fun afterTextChanged(p0: Editable) {
                //隐藏复制提示
                if (mCopyTips.visibility == View.VISIBLE)
                    mCopyTips.visibility = View.GONE

                mHistory.visibility = View.VISIBLE

                // A failure while filtering the history view is only logged, so the rest of the
                // state update still runs.
                try {
                    mHistory.setKeyword(p0.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                //如果内容为空
                if (p0.toString().length < 1) {
                    actionState = 0
                    btnSend.text = App.getStringRes(R.string.cancel)
                    btnClear.visibility = View.GONE
                    resetTipsPage()
                    return
                }

                //如果内容为url
                if (UrlParser.isUrl(p0.toString()) || p0.startsWith("m:")) {
                    // Text that UrlParser accepts, or any text starting with m: such as
                    // "m:engine", counts as a URL. The tips page is then shown so that URL
                    // fragments can be appended.
                    actionState = 1
                    btnSend.text = App.getStringRes(R.string.open)
                    resetTipsPage()
                } else {
                    // Once the text has looked like a URL, actionState keeps 1 until the field is
                    // emptied, even when later edits are treated as search text. The button label,
                    // which onSend reads, still changes.
                    if (actionState != 1) {
                        actionState = 2
                    }
                    btnSend.text = App.getStringRes(R.string.search)
                    //切换到对应的引擎列表
                    tipsViewPager.currentItem = if (!qmMode) 1 else 2
                }
                btnClear.visibility = View.VISIBLE
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {}
        })


        // Sends on the Enter key's release only. Returning false also passes the event on to the
        // EditText.
        tdKeyword.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                onSend()
            }
            false
        }


        // pItem.t2 picks the action. For 0, the field is refilled from history and, when
        // clickRecord2Search is on (default on), sent if the trimmed text is non-empty. For 3 and
        // 4, search closes and a bookmark or history entry opens by id. Any other value does
        // nothing.
        mHistory.onItemClickListener = { pItem, position ->
            when (pItem.t2) {
                0 -> {    //历史搜索
                    // setText runs afterTextChanged first, so btnSend's label is already open or
                    // search by the time onSend compares it.
                    tdKeyword.setText(pItem.name)
                    tdKeyword.setSelection(tdKeyword.text.toString().length)
                    if (AppUtils2.getBoolean("clickRecord2Search", true)) {
                        val k = tdKeyword.text.toString()
                        if (k.trim().length >= 1) {
                            onSend()
                        }
                    }
                }
                3 -> {    //访问书签
                    App.runOnBrowserActivity { it.hideSearch() }
                    RecordUtils.openBookmark(pItem.id)
                }
                4 -> {    //访问历史
                    App.runOnBrowserActivity { it.hideSearch() }
                    RecordUtils.openHistory(pItem.id)
                }
            }
        }


        // All three lists share the same item layout and setup arguments. They differ only in
        // click mode and long-press handler, and listUrlTips has no long-press handler.
        listEngine = ListView(inflater.context)
        listEngine.setupAdapter(
                R.layout.item_engine,
                1,
                true
        )
        listEngine.nAdapter?.selectMode = true
        // Clicks in modes 0 and 1 call back into setSelectedEngine with load on.
        listEngine.nAdapter?.onItemClickListener = EngineItemClick(0, this)
        listEngine.nAdapter?.onItemLongClickListener = EngineItemLongClick.ENGINE_MANAGE
        listEngine.nAdapter?.selectedColor = App.getColor(R.color.select)
        listEngine.nAdapter?.textColor = App.getColor(R.color.text)


        listEngineQm = ListView(inflater.context)
        listEngineQm.setupAdapter(
                R.layout.item_engine,
                1,
                true
        )
        listEngineQm.nAdapter?.selectMode = true
        listEngineQm.nAdapter?.onItemClickListener = EngineItemClick(1, this)
        listEngineQm.nAdapter?.onItemLongClickListener = EngineItemLongClick.ENGINE_INFO
        listEngineQm.nAdapter?.selectedColor = App.getColor(R.color.select)
        listEngineQm.nAdapter?.textColor = App.getColor(R.color.text)


        listUrlTips = ListView(inflater.context)
        listUrlTips.setupAdapter(
                R.layout.item_engine,
                1,
                true
        )
        listUrlTips.nAdapter?.selectMode = true
        listUrlTips.nAdapter?.onItemClickListener = EngineItemClick(2, this)

        // Fixed fragments for the URL page. Tapping one inserts its name at the cursor through
        // EngineItemClick mode 2.
        listUrlTips.addItem(ListItem("http://"))
        listUrlTips.addItem(ListItem("https://"))
        listUrlTips.addItem(ListItem("/"))
        listUrlTips.addItem(ListItem("."))
        listUrlTips.addItem(ListItem("com"))
        listUrlTips.addItem(ListItem("cn"))


        val adapter = QmPagerAdapter()
        tipsViewPager.setAdapter(adapter)
        tipsViewPager.set禁止滑动(true)
        tipsViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Page 0 tints the icon with the name color and picks the qm or sousuo icon by qmMode.
            // Pages 1 and 2 use the select tint with a fixed icon each, so the icon follows the
            // visible list.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    App.getColor(R.color.name).let {
                        AppUtils2.setImageTint(imgIcon, it)
                    }
                    imgIcon.setImageResource(if (qmMode) R.mipmap.qm else R.mipmap.sousuo)
                } else {
                    App.getColor(R.color.select).let {
                        AppUtils2.setImageTint(imgIcon, it)
                    }
                    imgIcon.setImageResource(when (position) {
                        1 -> R.mipmap.sousuo
                        else -> R.mipmap.qm
                    })
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The order of adding fixes the page indexes: 0 for URL tips, 1 for engines, 2 for
        // listEngineQm. afterTextChanged, resetTipsPage and onClick all rely on these numbers.
        adapter.list.add(PagerItem(listUrlTips))
        adapter.notifyDataSetChanged()
        adapter.list.add(PagerItem(listEngine))
        adapter.notifyDataSetChanged()
        adapter.list.add(PagerItem(listEngineQm))
        adapter.notifyDataSetChanged()
        adapter.notifyDataSetChanged()

        mCopyTips.visibility = View.GONE
        // Copies the current text, then hides the keyboard and the search screen. A clipboard
        // failure is only logged, and the toast still shows.
        mCopyTips.setOnClickListener {
            val txt = tdKeyword.text.toString()
            try {
                val clipboard = requireBrowser().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setText(txt)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            toggleKeyboard(requireBrowser(), tdKeyword, true)
            App.runOnBrowserActivity { it.hideSearch() }
            App.toast("已复制")
        }
        // Starts on the URL tips page. upEngine then loads the engines asynchronously.
        resetTipsPage()
        upEngine()
        return mRoot
    }

    fun resetTipsPage() {
        tipsViewPager.currentItem = 0
    }

    /**
     * Chooses by btnSend's label, not by actionState. The open label resolves and loads the text
     * as a URL. The search label first offers long text to ExtendUtils.installCode and otherwise
     * searches with the selected engine. The cancel label skips both. Every path then hides the
     * copy tip and the search screen.
     */
    fun onSend() {
        val keyword = tdKeyword.text.toString()
        App.runOnBrowserActivity { activity ->
            toggleKeyboard(requireBrowser(), tdKeyword, true)
            if (btnSend.text.toString() == App.getStringRes(R.string.open)) {
                val uri = UrlParser.resolveUrl(keyword, null)
                Manager.loadUrl(uri)
            } else if (btnSend.text.toString() == App.getStringRes(R.string.search)) {
                // isExt is read as soon as installCode returns. Plain text comes back at once with
                // an empty type; a token's install result may come later (after its dialogs).
                // Keywords of two characters or fewer skip the install check.
                var isExt = keyword.length > 2
                if (isExt) {
                    ExtendUtils.installCode(keyword, { type: String, callback: String ->
                        ExtendUtils.showCallbackTips(type, callback)
                        // Only plain text, with an empty type, goes on to the search.
                        if (type == "") isExt = false
                    }, {
                        if (it != null) isExt = true
                    })
                }
                // In qmMode, selectedId is a QmSql row id. A found row with readable main JSON
                // loads its search target with the keyword as KEY. A missing row falls back to
                // Manager.searchSogou. A found row whose JSON is null starts nothing.
                if (!isExt) {
                    if (qmMode) {
                        val s = org.litepal.LitePal.find(QmSql::class.java, selectedId.toLong())
                        if (s != null) {
                            val json = QmManager.readMainJson(s.sign)
                            if (json != null) {
                                val item = QrunHostItem()
                                item.vars.add(OItem("KEY", keyword))
                                QmManager.loadTarget(s.sign, json.search, item)
                            }
                        } else {
                            Manager.searchSogou(keyword, false)
                        }
                    } else {
                        // Outside qmMode, selectedId is an Engine id taken from listEngine.
                        Manager.search(selectedId, keyword)
                    }

                    //记录搜索历史
                    val engineId = selectedId
                    // Skipped in noRecordMode. An existing entry with the same value only gets a
                    // new time and keeps its first searchEngineId. A new entry stores the engine
                    // id used now. History is written even when the qm branch started nothing.
                    if (!AppInfo.noRecordMode) {
                        val sql = org.litepal.LitePal.where("value=?", keyword).findFirst(
                                SearchHistorySql::class.java)
                        if (sql != null) {
                            sql.time = System.currentTimeMillis()
                            sql.save()
                        } else {
                            val sql1 = SearchHistorySql()
                            sql1.value = keyword
                            sql1.time = System.currentTimeMillis()
                            sql1.searchEngineId = engineId
                            sql1.save()
                        }
                    }
                }
            }

            // Also runs for the cancel label, so sending with empty text just closes the search
            // screen.
            mCopyTips.visibility = View.GONE
            activity.hideSearch()
        }
    }


    /**
     * 选择搜索引擎
     * @param searchId  搜索引擎ID
     * @param isQmengine    否为群脉数据
     * @param load      是否立刻加载
     */
    fun setSelectedEngine(searchId: Int, isQmengine: Boolean, load: Boolean) {
        // qmMode is set before the empty-list check, so it changes even when the call returns
        // early.
        qmMode = isQmengine
        // Until upEngine has filled listEngine, every call returns here, for either kind of
        // engine.
        if (listEngine.getListSize() == 0) {
            return
        }

        if (!isQmengine) {
            // -1 is the setup item that upEngine appends. With load on, it opens m:engine instead
            // of being selected; with load off, it is ignored.
            if (searchId == -1) {
                if (load) {
                    Manager.loadUrl("m:engine")
                    App.runOnBrowserActivity { it.hideSearch() }
                }
                return
            }
            // 0 stands for the first listed engine: ids [5, 9, -1] give 5.
            selectedId = if (searchId == 0) {
                listEngine.getItem(0)!!.id
            } else {
                searchId
            }

            // The other list's highlight is cleared, so only one engine looks selected across both
            // pages.
            listEngineQm.clearSelection()
            // With load on and non-empty text, the search runs at once and the method returns
            // before any highlight is set. onSend hides the search screen anyway.
            if (load && !AppUtils2.isEmpty(tdKeyword.text.toString())) {
                onSend()
                return
            }
            listEngine.setSelectedById(selectedId)

        } else {
            // Ids for listEngineQm are used as given, with no handling of 0 or -1.
            selectedId = searchId
            listEngine.clearSelection()
            if (load && !AppUtils2.isEmpty(tdKeyword.text.toString())) {
                onSend()
                return
            }
            listEngineQm.setSelectedById(selectedId)
        }
    }


    /**
     * Rebuilds both lists on App.runOnListThread from the database. Engines come in position
     * order, followed by a setup item with id -1; listEngineQm gets the QmSql rows that pass the
     * searchMou filter. Then, on the current activity, it saves the first engine's id as the
     * default and selects it without loading.
     */
    fun upEngine() {
        App.runOnListThread {
            //加载搜索引擎
            listEngine.clearList()
            val engines = org.litepal.LitePal.order("position asc").select("id", "name", "icon").find(Engine::class.java)
            for (engine in engines) {
                val item = ListItem(engine.getId().toInt(), engine.getName())
                listEngine.addItem(item)
            }

            //添加管理
            val item = ListItem()
            item.id = -1
            item.imgId = R.mipmap.ic_setup
            listEngine.addItem(item)


            //加载群脉Engine
            listEngineQm.clearList()
            // In SQL, rows whose searchMou is NULL also fail this != test, so only rows with a
            // non-empty value are kept.
            val qmSqls = org.litepal.LitePal.select("id", "name").where("searchMou != ''").find(QmSql::class.java)
            for (qmSql in qmSqls) {
                val item1 = ListItem(qmSql.getId().toInt(), qmSql.getName())
                listEngineQm.addItem(item1)
            }

            App.runOnCurrentActivity {
                //以列表第一项更新默认搜索引擎
                if (listEngine.getList().size > 0) {
                    val toolItem = listEngine.getItem(0)
                    val defaultId = if (toolItem != null) toolItem.id else 0
                    if (defaultId != AppInfo.defaultSearchEngine) {
                        AppInfo.defaultSearchEngine = defaultId
                        AppUtils2.putInt("defaultSerachEngine", defaultId)
                    }
                    // Load is off, so a refresh never starts a search. It also resets qmMode to
                    // false.
                    setSelectedEngine(if (listEngine.getItem(0) != null) listEngine.getItem(0)!!.id else 0, false, false)
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * The icon cycles through the pages. From 0 it goes to 1. From 1 it goes to 2 when
     * listEngineQm has items, otherwise back to 0. From 2 it returns to 1 only in qmMode with more
     * than one character of non-URL text, otherwise to 0.
     */
    @OnClick(R.id.btnClear, R.id.btnSend, R.id.imgPic)
    fun onClick(view: View) {
        when (view.id) {
            R.id.btnClear -> {
                // Empties the field. The watcher then sets the cancel label, hides btnClear and
                // shows the URL tips.
                tdKeyword.setText(null)
            }
            R.id.btnSend -> {
                onSend()
            }
            R.id.imgPic -> {
                when (tipsViewPager.currentItem) {
                    0 -> { // url --> engine
                        tipsViewPager.currentItem = 1
                    }
                    1 -> { // engine
                        if (listEngineQm.getListSize() > 0) {
                            tipsViewPager.currentItem = 2
                        } else {
                            tipsViewPager.currentItem = 0
                        }
                    }
                    2 -> { // qmengine
                        if (qmMode && tdKeyword.text.length > 1 && !UrlParser.isUrl(tdKeyword.text.toString())) {
                            tipsViewPager.currentItem = 1
                        } else {
                            //返回url面板
                            tipsViewPager.currentItem = 0
                        }
                    }
                }
            }
        }
    }

}
