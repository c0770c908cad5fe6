/*
 * Hosts an MWebKt web view in which the user taps page elements to build CSS-based extraction
 * expressions for a list of DataItem entries received as JSON. The web view's element-select
 * callback fills selectedElementParts. Slot 0 holds the picked element's code, shown as raw text
 * or as an HTML or JSON tree in CodeFormatListView, depending on the mode letter on btnType. Edit
 * actions open DiaInputE2Code with text from buildCssExpression, and the confirmed text is stored
 * in the chosen DataItem's value. On finish the whole list is serialized back as the "data" extra
 * with result code 14.
 */
package cn.wellalix.activity

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import app.touch.CssSelectorUtil
import app.touch.SwipeTouchListener
import app.fileselect.adapter.TipNode
import app.fileselect.adapter.JsonHighlighter.htmlChildren
import app.fileselect.adapter.JsonHighlighter.parseJson
import app.ui.AppUtils2
import app.ui.AppUtils2 as ClipboardUtils
import cn.nr19.utils.android.UView
import app.ui.UrlParser
import app.ui.findFirstGroups
import app.ui.truncateTo
import app.web.listener.WebEventListener

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.DataItem
import cn.wellalix.page.web.MWebKt
import cn.wellalix.page.web.c.OnElementSelectCallbackListener
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RedioMiniDialog
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.DiaInputE2Code
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem

import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

import org.jsoup.Jsoup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar

/**
 * CSS 定位工具
 * 基于 MWebKt 元素选择
 */
 class CssToolsActivity : me.imid.swipebacklayout.lib.app.SwipeBackActivity() {
    /**
     * Toggles element-pick mode; setElementDebugMode recolors it to show whether the mode ended up
     * on.
     */
    @BindView(R.id.btnSelect)
    lateinit var btnSelect: TextView

    /**
     * Visible only while page progress is between 2 and 99.
     */
    @BindView(R.id.mProgress)
    lateinit var mProgress: ProgressBar

    /**
     * Created in onCreate and added to frameWebview; every click handler dereferences it, so none
     * may run before onCreate.
     */
    lateinit var mWeb:MWebKt


    /**
     * Shows the name of the DataItem being edited; its touch listener also makes it the drag
     * handle that resizes frameElement.
     */
    @BindView(R.id.ttItemName)
    lateinit var ttItemName:TextView

    /**
     * Index into dataItems of the item that receives dialog input; every write goes through
     * getOrNull, so an out-of-range index writes nothing.
     */
    private var selectedIndex = DEFAULT_INDEX
    /**
     * Checked by the ttItem click handler, which returns early while it is true; onDown and onUp
     * both reset it.
     */
    private var touchDragging = false
    /**
     * Time of the last touch-down on ttItemName, used to hold off dragging for 350 ms.
     */
    private var touchDownTime = 0L


    /**
     * Created lazily on the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // 缓存findViewById结果
    private fun findViewCached(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        // A missing key and a stored null both read as null, so ids that findViewById could not
        // resolve are looked up again on every call.
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    /**
     * Written by the web view's element-select callback at index pos. Slot 0 is the picked
     * element's code, mirrored into ttSelectCode. Slot 3 is read as the parent's tag text when
     * building parent selectors; jumpToParentElement clears it before asking the page for the
     * parent.
     */
    private val selectedElementParts = arrayOfNulls<String>(4)
    /**
     * Replaced by the Gson-decoded "data" extra in onCreate; stays empty when no extra is passed.
     */
    private var dataItems: List<DataItem> = ArrayList()
    /**
     * CSS selector chain for the open dialog; each step up to a parent prepends "parentSelector >
     * " to it.
     */
    private var currentPath = ""

    companion object {
        /**
         * The first item is selected when the list loads.
         */
        private const val DEFAULT_INDEX = 0
    }



    /**
     * ButterKnife routes taps on all these ids here once ButterKnife.bind has run in onCreate.
     */
    @OnClick(
        R.id.btnBack,
        R.id.btnEdit,
        R.id.btnMore,
        R.id.btnPatent,
        R.id.btnSelect,
        R.id.btnType,
        R.id.ttItem,
        R.id.ttTitle
    )
    fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnSelect -> {
                // The requested state may not stick, because setElementDebugMode keeps whatever
                // ininElementDebugMode reports.
                setElementDebugMode(!mWeb.isElementDebugState)
            }
            R.id.btnEdit -> {
                // When the tree list is visible and has a selected row, editing starts from that
                // node; otherwise it starts from the raw selection in slot 0.
                val list = findViewCached(R.id.listSelectElement) as CodeFormatListView
                val select = list.getItem(list.curSelectPosition)?.root
                if (list.visibility == View.VISIBLE && select != null){
                     showCodeInputDialog(select,false)
                }else {
                    val d = DiaInputE2Code(this)
                    // Starts the path from the picked element's own selector; with nothing picked,
                    // buildSelector receives an empty string.
                    currentPath = CssSelectorUtil.buildSelector(selectedElementParts[0] ?: "")
                    val s = currentPath
                    d.listener = object : DiaInputE2Code.OnInputListener {
                        override fun onInput(value: String) {
                            // The confirmed text becomes the chosen item's value; nothing is
                            // stored if the list is empty or the index is out of range.
                            dataItems.getOrNull(selectedIndex)?.value = value
                        }

                        // 返回上一级
                        override fun onBack() {
                            // With no parent text recorded there is nothing to prepend, so the tap
                            // is ignored.
                            selectedElementParts[3] ?: return
                            // For example, if buildSelector returns "div.list" and the path is
                            // "a.x", the path becomes "div.list > a.x".
                            currentPath =
                                "${CssSelectorUtil.buildSelector(selectedElementParts[3].orEmpty())} > $currentPath"
                            d.setInputText(buildCssExpression(currentPath))
                            // Clears slot 3 and asks the page for the parent element; the callback
                            // later refills the slots for the next step up.
                            jumpToParentElement()
                        }
                    }
                    d.show(buildCssExpression(s))
                }
            }
            R.id.btnMore -> {
                // The popup menu is anchored at the tapped button.
                val x = UView.getX(v)
                val y = UView.getY(v)

                val ss:Array<String> = arrayOf(getString(R.string.url),
                    App.getStringRes(R.string.shuaxin),
                    App.getStringRes(R.string.houtui),
                    App.getStringRes(R.string.qianjin),
                    App.getStringRes(R.string.copy),
                    " U A ")
                // The `which` index follows the order of ss: url, refresh, back, forward, copy,
                // UA.
                App.runOnCurrentActivity(RedioMiniDialog(ss.map { IListItem(it) },{ which ->
                    when(which){
                        0 -> showUrlDialog(mWeb.url)
                        1 -> {
                            mWeb.reload()
                            // Pick mode is switched off after a reload.
                            setElementDebugMode(false)
                        }
                        2 -> mWeb.goBack()
                        3 -> mWeb.goForward()
                        4 -> {
                            // The URL is copied only when it is non-empty.
                            if (AppUtils2.isEmpty(mWeb.url)) App.toast("未打开网址")
                            else ClipboardUtils.copyToClipboard(this,mWeb.url)
                        }
                        // The new user agent takes effect through the reload that follows.
                        5 -> DiaUtils.showSimpleInput("UA","UA ") { td0, _ ->
                            mWeb.settings.userAgentString = td0
                            mWeb.reload()
                        }
                    }
                },null,120,x,y))
            }
            R.id.ttTitle -> {
                showUrlDialog(mWeb.url)
            }
            R.id.btnPatent -> {
                // The first tap turns pick mode on; later taps walk up to the parent element.
                if(!mWeb.isElementDebugState) setElementDebugMode(true) else jumpToParentElement()
            }
            R.id.btnType -> {
                val x = UView.getX(v)
                val y = UView.getY(v)
                // Every choice first shows the list and hides the raw text; switchCodeType then
                // sets visibility for its mode, so "源代码" (T) makes the raw text visible again.
                App.runOnCurrentActivity(RedioMiniDialog(arrayOf("源代码","HTML格式化","JSON格式化").map { IListItem(it) },{ which ->
                    val l = findViewCached(R.id.listSelectElement) as CodeFormatListView
                    l.visibility = View.VISIBLE
                    val t = findViewCached(R.id.ttSelectCode) as TextView
                    t.visibility = View.GONE
                    when(which){
                        0 -> {
                            switchCodeType("T")
                        }
                        1 -> {
                            switchCodeType("H")
                        }
                        2 -> {
                            switchCodeType("J")
                        }
                    }
                },null,120,x,y))
            }
            R.id.ttItem -> {
                // Taps are ignored while touchDragging is set.
                if (touchDragging) return
                // Items that already have a value get a " √" suffix in the picker.
                val items = dataItems.map {
                    if(AppUtils2.isEmptyText(it.value)) IListItem(it.name)
                    else IListItem(it.name + " √") }
                App.runOnCurrentActivity(RedioMiniDialog(items,{ which ->
                    selectedIndex = which
                    // Uses the picker's label, so an item with a value is shown with its " √"
                    // mark.
                    ttItemName.text = items[which].name
                    // Choosing an item turns pick mode on, so the next page tap targets that item.
                    if(!mWeb.isElementDebugState){
                        setElementDebugMode(true)
                    }
                },null,120, UView.getX(ttItemName), UView.getY(ttItemName)))
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status and navigation icons are chosen when R.color.back is light, for contrast.
        val isUseBlackFont = AppUtils2.isLightColor(App.getColor(R.color.back))
        ImmersionBar.with(this).run {
            statusBarDarkFont(isUseBlackFont, 0.2f)
            navigationBarDarkIcon(isUseBlackFont, 0.2f)
            fitsSystemWindows(false)
            statusBarColorInt(this@CssToolsActivity.getColor(R.color.back))
            this.init()
        }

        // The layout must be inflated and bound before any findViewCached call or @BindView field
        // use.
        setContentView(R.layout.activity_css_tools)
        ButterKnife.bind(this)

        (findViewCached(R.id.frameWebview) as FrameLayout).apply {
            // The frame is emptied here; the new web view is added only after its select callback
            // is wired.
            removeAllViews()
            mWeb = MWebKt(this@CssToolsActivity,mWebEvents)
            val item = WebConfigItem()
            // Ad blocking, page scripts and new-page jumps are all disabled in this tool's web
            // view configuration.
            item.enableAdblock = false
            item.enableScript = false
            mWeb.ininConfig(item)
            mWeb.config.canJumpNewPage = false
        }
        // The slot is stored at once on the calling thread and the views are updated on the UI
        // thread. Only pos 0 touches the views: the text is reparsed as HTML body children in H
        // mode, as JSON in J mode, and only shown as text in T mode.
        mWeb.nElementSelectCallbackListener = (OnElementSelectCallbackListener { pos, selector ->
            selectedElementParts[pos] = selector
            runOnUiThread {
                if (pos == 0 && selectedElementParts[0] != null) {
                    (findViewCached(R.id.ttSelectCode) as TextView).text =
                        selectedElementParts[0]
                    val t = findViewCached(R.id.btnType) as TextView
                    if (t.text == "H") {
                        val l = findViewCached(R.id.listSelectElement) as CodeFormatListView
                        val doc = Jsoup.parse((findViewCached(R.id.ttSelectCode) as TextView).text.toString())
                        l.setData(htmlChildren(null, doc.body()))
                    }else if(t.text == "J"){
                        val l = findViewCached(R.id.listSelectElement) as CodeFormatListView
                        val json = (findViewCached(R.id.ttSelectCode) as TextView).text.toString()
                        l.setData(parseJson(json))
                    }

                }
            }
        })
        (findViewCached(R.id.frameWebview) as FrameLayout).addView(mWeb)


        // Starts in HTML mode; ttSelectCode is still empty here, so the tree starts empty.
        switchCodeType("H")

        val listView = findViewCached(R.id.listSelectElement) as CodeFormatListView

        // 长按元素
        listView.nAdapter?.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { _, view, position ->
            val x = listView.downX
            val y = UView.getY(view)
            App.runOnCurrentActivity(RedioMiniDialog(arrayOf(App.getStringRes(R.string.copy),"复制标签","生成定位","精准定位").map { IListItem(it) }, { which ->
                val listView = findViewCached(R.id.listSelectElement) as CodeFormatListView
                val it = listView.getItem(position)
                if(it != null){
                    when(which){
                        0 -> listView.selectText(position)
                        1 -> {
                            // JSON nodes carry a key, which is copied as is. Otherwise the tag
                            // name is taken from the headline with "<(\\w*)", using index 1 as the
                            // capture; for example, "<div class=a>" yields "div".
                            if(it.root.key != null){
                                try {
                                    val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                    clipboard.setText(it.root.key)
                                }catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                App.toast(it.root.key)
                            }else{
                                val t = findFirstGroups(it.headline.toString(),"<(\\w*)")
                                if(t != null && t.size > 1){
                                    try {
                                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                                        clipboard.setText(t[1])
                                    }catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    App.toast("已复制：${t[1]}")
                                }
                            }

                        }
                        // Option 2 builds an expression relative to the node; option 3 builds the
                        // absolute chain from the root.
                        2 -> showCodeInputDialog(listView.getItem(position)!!.root,false)
                        3 -> showCodeInputDialog(listView.getItem(position)!!.root,true)
                    }

                }

            },null,120, x, y))
            view.setOnTouchListener(null)
            // Returning true consumes the long press, so no click follows it.
            true
        }

        // 调整高度
        ttItemName.setOnTouchListener(
            SwipeTouchListener(object : SwipeTouchListener.GestureListener() {
                override fun onDown(v: View?, x: Float, y: Float) {
                    touchDragging = false
                    touchDownTime = System.currentTimeMillis()
                }

                override fun onUp(v: View?, x: Float, y: Float) {
                    touchDragging = false
                }

                override fun onMove(
                    v: View?,
                    x: Float,
                    y: Float,
                    moveX: Float,
                    moveY: Float
                ) {
                    if (!touchDragging) {
                        // Moves within 350 ms of touch-down are ignored, so a quick tap is not
                        // taken as a drag.
                        if (System.currentTimeMillis() - touchDownTime <= 350) return
                        touchDragging = true
                    }
                    val layoutParams =
                        (findViewCached(R.id.frameElement) as LinearLayout).layoutParams
                    val mode = AppInfo.statusBarMode
                    // The new height is AppInfo.statusBarMode minus the raw Y of lastEvent, so a
                    // smaller Y (dragging up) gives a taller panel.
                    layoutParams.height = (mode - lastEvent!!.rawY).toInt()
                    (findViewCached(R.id.frameElement) as LinearLayout).layoutParams =
                        layoutParams
                }
            }),
        )


        val data = intent.getStringExtra("data")
        if (data != null) {
            // DataItemListType keeps the List<DataItem> generic type that Gson needs to decode the
            // elements.
            dataItems = Gson().fromJson(data, DataItemListType().type)
            // 选择第一个
            if (dataItems.size > 0) {
                selectedIndex = DEFAULT_INDEX
                ttItemName.text = dataItems[selectedIndex].name
            }
        }
        val url = intent.getStringExtra("url")
        // The URL is loaded last, after the select callback and the list adapter are set up.
        if (url != null) {
            mWeb.loadUrl(url)
        }

    }

    override fun onResume() {
        super.onResume()
        // Registers this activity as App.currentActivity on each resume; every dialog here is
        // opened through App.runOnCurrentActivity.
        App.currentActivity = this
    }

    /**
     * Builds the dialog's starting text from a tree node according to the mode on btnType. In J
     * mode each step is ".i(spanText)" for a keyless node or ".json(key)" for a keyed one; for
     * example, key "name" under keyless "0" under key "data" gives ".json(data).i(0).json(name)"
     * in absolute mode. H mode produces a CSS path wrapped by buildCssExpression.
     */
    private fun showCodeInputDialog(n:TipNode?,isAbs:Boolean) {

        val d = DiaInputE2Code(this)

        val s = if((findViewCached(R.id.btnType) as TextView).text.toString() == "J") {
            d.listener = object : DiaInputE2Code.OnInputListener {
                override fun onInput(value: String) {
                    dataItems.getOrNull(selectedIndex)?.value = value
                }

                // 返回上一级
                @SuppressLint("SetTextI18n")
                override fun onBack() {
                    // d.tag holds the node the current text starts from; each back step replaces
                    // it with its parent and prepends that parent's step.
                    val sel = d.tag as TipNode? ?:return
                    val parent = sel.parent  ?:return
                    d.tag = parent
                    if(parent.key == null){
                        d.setInputText(StringBuilder(".i(").also {
                            it.append("${parent.spanText}")
                        }.append(")").append(d.input!!.text.toString()).toString())
                    }else {
                        d.setInputText(StringBuilder(".json(").also {
                            it.append("${parent.key}")
                        }.append(")").append(d.input!!.text.toString()).toString())
                    }

                }
            }
            if(isAbs){
                val sb =  StringBuilder()
                n?.let {
                    var curNode:TipNode? = it
                    while (curNode != null) {
                        if(curNode.key == null){
                            sb.insert(0,StringBuilder(".i(").also {
                                it.append("${curNode?.spanText}")
                            }.append(")").toString())
                        }else{
                            sb.insert(0,StringBuilder(".json(").also {
                                it.append("${curNode?.key}")
                            }.append(")").toString())
                        }
                        curNode = curNode.parent
                    }
                }
                sb
            } else {
                val sb = StringBuilder()
                if(n?.key == null){
                    sb.append(".i(").append(n!!.spanText).append(")")
                }else{
                    sb.append(".json(").append(n.key).append(")")
                }
                // Only relative mode stores the node in d.tag; after an absolute build d.tag is
                // unset, so onBack returns at once.
                d.tag = n
                sb
            }
        }else {
            if ((findViewCached(R.id.btnType) as TextView).text.toString() == "H") {
                d.listener = object : DiaInputE2Code.OnInputListener {
                    override fun onInput(value: String) {
                        dataItems.getOrNull(selectedIndex)?.value = value
                    }

                    // 返回上一级
                    override fun onBack() {
                        val sel = d.tag as TipNode?
                        val parent = sel?.parent
                        // With no tree parent, it falls back to asking the page for the parent
                        // element.
                        if (sel == null || parent == null) jumpToParentElement()
                        else {
                            d.tag = parent
                            currentPath =
                                "${CssSelectorUtil.buildSelector("${parent.spanText}")} > $currentPath"
                            d.input!!.setText(buildCssExpression(currentPath))
                        }


                    }
                }
                if(isAbs){
                    val sb = StringBuilder()
                    // currentPath is reset, then rebuilt from this node up to the root.
                    currentPath = ""
                    n?.let {
                        var curNode:TipNode? = it
                        while (curNode != null) {
                            // The separator goes in before every node except the first, so the
                            // result reads root-first, such as "body > div > a".
                            if (sb.isNotEmpty()) sb.insert(0," > ")
                            sb.insert(0,CssSelectorUtil.buildSelector("${curNode!!.spanText}"))
                            curNode = curNode!!.parent
                        }
                    }
                    currentPath = sb.toString()
                }else{
                    currentPath = CssSelectorUtil.buildSelector(n!!.spanText!!.toString())
                    // If the node yields no selector, its parent's selector is used instead; with
                    // no parent, the dialog is dismissed and a toast shown.
                    if(AppUtils2.isEmpty(currentPath)) {
                        val parent = n.parent
                        d.tag = parent
                        if(parent == null){
                            App.toast("当前元素无法标记")
                            d.dialog?.dismiss()
                            // Returns before d.show, so no dialog opens.
                            return
                        }else{
                            currentPath = CssSelectorUtil.buildSelector("${parent.spanText}")
                        }
                    }else{
                        d.tag = n
                    }
                }

                StringBuilder(buildCssExpression(currentPath))
            }else{
                null
            }
        }

        d.show("$s")
    }

    /**
     * Passed to MWebKt in onCreate; the callbacks may come off the main thread, so view updates
     * are posted with runOnUiThread.
     */
    private val mWebEvents = object : WebEventListener() {
        override fun onProgressChanged(web: View?, newProgress: Int) {
            runOnUiThread {
                mProgress.run {
                    // Progress values of 0, 1 or 100 hide the bar.
                    if (newProgress in 2..99) {
                        progress = newProgress
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
        }

        override fun onReceivedTitle(title: String, url: String?) {
            runOnUiThread {
                (findViewCached(R.id.ttTitle) as TextView?)!!.text = url
            }
        }

        override fun onNewUrl(web: View?, url: String, referer: String): Boolean {
            // Returns true for every new URL.
            return true
        }

        override fun onReceivedError(view: View?, request: WebResourceRequest?, error: WebResourceError?) {
        }

        override fun openElementDebugMode(state: Boolean) {
        }
    }

    private fun jumpToParentElement() {
        // A null slot 3 means no parent has been recorded, so a toast reports that the selection
        // is already at body.
        if (selectedElementParts[3] == null) {
            App.toast("已经是body")
        } else {
            selectedElementParts[3] = null
            App.log("jumpPatent")
            mWeb.evaluateJavascript("mbrowser_element_getPatent()")
        }
    }

    /**
     * Maps the chosen item's sign to an extraction suffix: .t() for text signs, .a(href) for url
     * and mjx_urllist, .a(src) for img, and none for box, list, or any sign whose truncateTo(4) is
     * "list". For example, sign "img" with "div > img" gives ".css(div > img).a(src)".
     */
    private fun buildCssExpression(currentSelector: String): String {
        // With no item selected, a bare .css() with no suffix is returned.
        if (dataItems.size == 0 || dataItems.size <= selectedIndex) {
            return ".css($currentSelector)"
        }
        val item: DataItem? = dataItems[selectedIndex]
        val template = item?.sign ?: ""
        val result = when {
            // An empty or missing sign falls back to text extraction.
            AppUtils2.isEmpty(template) -> ".css($currentSelector).t()"

            template == "name" -> ".css($currentSelector).t()"
            template == "box_name" -> ".css($currentSelector).t()"
            template == "msg" -> ".css($currentSelector).t()"

            template == "url" -> ".css($currentSelector).a(href)"
            template == "mjx_urllist" -> ".css($currentSelector).a(href)"

            template == "img" -> ".css($currentSelector).a(src)"
            template == "box" -> ".css($currentSelector)"
            template == "list" -> ".css($currentSelector)"
            (template.truncateTo(4) ?: "") == "list" -> ".css($currentSelector)"
            else -> ".css($currentSelector).t()"
        }
        App.log("create", result)
        return result
    }

    override fun finish() {
        // Callers read the updated list from the "data" extra with result code 14, whichever way
        // the activity closes.
        val intent = Intent()
        intent.putExtra(
            "data",
            Gson().toJson(dataItems)
        )
        setResult(14, intent)
        super.finish()
    }

    private fun setElementDebugMode(state: Boolean) {
        // The parameter is shadowed so it can take the state actually reported by
        // ininElementDebugMode.
        var state = state
        if (!state) {
            mWeb.closeElementDebugMode()
        }else{
            state = mWeb.ininElementDebugMode()
        }
        // The button color reflects the resulting state, not the requested one.
        if(state) AppUtils2.setTextColor(btnSelect, App.getColor( R.color.select))
        else AppUtils2.setTextColor(btnSelect, App.getColor(R.color.text))
    }

    /**
     * The label written to btnType is what other code reads as the current mode. H and J rebuild
     * the list from ttSelectCode's text, with setupAdapter(2) for HTML and setupAdapter(1) for
     * JSON; T shows the text as is.
     */
    private fun switchCodeType(type: String) {
        val t = findViewCached(R.id.btnType) as TextView
        t.text = type
        when (type) {
            "T" -> {
                (findViewCached(R.id.ttSelectCode) as TextView).visibility = View.VISIBLE
                val list = findViewCached(R.id.listSelectElement) as CodeFormatListView
                list.visibility = View.GONE
            }
            "H" -> {
                val ttSelectCode = (findViewCached(R.id.ttSelectCode) as TextView)
                ttSelectCode.visibility = View.GONE
                val c = findViewCached(R.id.listSelectElement) as CodeFormatListView
                c.visibility = View.VISIBLE
                c.setupAdapter(2)
                c.setData(htmlChildren(
                    null,
                    Jsoup.parse((findViewCached(R.id.ttSelectCode) as TextView).text.toString()).body(),
                ))
            }
            "J" -> {
                (findViewCached(R.id.ttSelectCode) as TextView).visibility = View.GONE
                val list = findViewCached(R.id.listSelectElement) as CodeFormatListView
                list.visibility = View.VISIBLE
                list.setupAdapter(1)
                list.setData(
                    parseJson((findViewCached(R.id.ttSelectCode) as TextView).text.toString())
                )
            }
        }
    }

    private fun showUrlDialog(url: String) {
        DiaUtils.showTextDialog(
            App.getStringRes(R.string.url),
            App.getStringRes(R.string.url),
            url
        ) { td0, _ ->
                if (td0.isEmpty()){
                    return@showTextDialog
                }
                val v = UrlParser.resolveUrl(td0,null)
                // If resolveUrl returns an empty string, the dialog is shown again empty.
                if(v.isEmpty()) showUrlDialog("")
                else mWeb.loadUrl(v)
            }

    }
}
