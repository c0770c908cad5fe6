/*
 * Hosts an embedded web view (MWebKt) above a resizable panel, so the user can pick page elements
 * and turn them into selector expressions saved into the items of an ElWebItem. The constructor
 * inflates the layout, wires the buttons, builds the web view through ininWebView, loads
 * nItem.net's address and selects the first item. Picks from the page arrive through the
 * element-select callback into nSelectCode. The panel shows them as raw source, an HTML tree or a
 * JSON tree, chosen by the letter T, H or J in mBtElementType. showLocation and editElementCode
 * build an expression, wrap it with getE2Code according to the current item's sign, and open a
 * DiaInputE2Code whose intputEnd writes the result to nItem.items[nCutItem].value.
 */
package cn.wellalix.widget.elweb

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.page.web.c.OnElementSelectCallbackListener
import cn.wellalix.page.web.c.WebConfigItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.HtmlUtils
import cn.nr19.u.event.OnTouchEvent
import cn.wellalix.widget.CodeFormat.CodeFormatListNode
import cn.wellalix.widget.CodeFormat.CodeFormatListView
import cn.wellalix.widget.CodeFormat.CodeFormatUtils
import cn.wellalix.widget.TextEditor
import cn.nr19.mbrowser.view.main.pageview.web.c.WebEvent
import cn.nr19.mbrowser.view.main.pageview.web.mvue.MWebKt
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.USystem
import cn.nr19.u.utils.UText
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import org.jsoup.Jsoup

class ElWebView : FrameLayout {
    private var mWeb: MWebKt? = null
    /**
     * Four slots filled by position from the element-select callback. Slot 0 is the picked
     * element's source, shown in mElementCode and required by editElementCode. Slot 3 is read as
     * the parent's source by the toParent handlers, and toPatent clears it.
     */
    private val nSelectCode: Array<String?> = arrayOfNulls(4)
    private lateinit var mBtElementSelected: TextView //元素选取
    private lateinit var mBtElementPatent: TextView //定位父容器
    private lateinit var mBtNopic: TextView
    private lateinit var mWebFramge: FrameLayout
    private lateinit var mElementView: LinearLayout
    private lateinit var mBtSelectedEnd: TextView
    /**
     * Index into nItem.items of the item being edited; -1 means none is chosen, which makes
     * startSelectElement open the item picker instead.
     */
    private var nCutItem = -1
    /**
     * Its text is also the panel mode: "T", "H" or "J" are compared in the select callback,
     * showLocation and editElementCode, so changing these letters changes behaviour.
     */
    private lateinit var mBtElementType: TextView //源代码,格式化
    private lateinit var mItemName: TextView //选择了项目的名称
    private lateinit var mUrl: TextView //地址
    private var mTitle: TextView? = null //标题
    private lateinit var mElementCode: TextView //源代码
    private lateinit var mElementFormatList: CodeFormatListView //格式化
    private var nCutUa: String? = null
    /**
     * Selector text built up across showLocation, editElementCode and their toParent handlers,
     * where parent selectors are prepended to it before getE2Code wraps it.
     */
    private var nE2Code = ""
    private var mProgress: ProgressBar? = null
    /**
     * Set by the touch listener on the item name while a resize drag is under way; the item name's
     * click handler checks it so that ending a drag does not open the item picker.
     */
    private var isDragging = false //正在拖拽调整高度
    private var downTime: Long = 0 //触摸时间

    val ctx: Context
    val nItem: ElWebItem
    /**
     * Receives nItem when the back button is pressed or when the item picker returns a negative
     * index.
     */
    val callbackListener : (ElWebItem) -> Unit

    constructor(
        ctx: Context,
        nItem: ElWebItem,
        callbackListener: (ElWebItem) -> Unit,
    ) :super(ctx) {
        this.ctx = ctx
        this.nItem = nItem
        this.callbackListener = callbackListener
        // The layout must be inflated before any findViewById below, or those lookups find
        // nothing.
        View.inflate(context, R.layout.elweb, this)
        mTitle = findViewById(butterknife.R.id.title)
        mUrl = findViewById(R.id.url)
        mUrl.setOnClickListener {
            showSetUrl(mUrl.text.toString())
        }
        findViewById<View>(R.id.back).setOnClickListener {
            callbackListener(nItem)
        }
        findViewById<View>(R.id.more).setOnClickListener {
            // The chosen index matches the labels passed after the lambda, in the same order: 0
            // set address, 1 reload, 2 back, 3 forward, 4 copy address, 5 change UA.
            DiaUtils.redio_mini(UView.getX(it), UView.getY(it), { i ->
                when(i){
                    0 -> {
                        // Passing null makes setUrl take its empty branch, so this opens the
                        // address editor with empty text.
                        setUrl(null)
                    }
                    1->{
                        mWeb!!.reload()
                        // After a reload, element picking is switched off and its button colour
                        // reset; if no item is chosen yet, the item picker opens instead.
                        startSelectElement(false)
                    }
                    2 -> {
                        mWeb!!.goBack()
                    }
                    3 -> {
                        mWeb!!.goForward()
                    }
                    4 -> {
                        // Copying is skipped with a message when J.empty reports the current url.
                        if (J.empty(mWeb!!.url)){
                            App.echo("未打开网址")
                            return@redio_mini
                        }
                        Fun.system_copy(ctx,mWeb!!.url)
                    }
                    5 -> {
                        // Only the first entered value is used: it becomes the user agent string
                        // exactly as typed, and the page is reloaded so the next requests carry
                        // it.
                        DiaUtils.input("设置UA","可用内置变量 #PC #IE #ISO #默认"){ td0, td1 ->
                            mWeb!!.settings.userAgentString = td0
                            mWeb!!.reload()
                        }
                    }
                }
            },"设置网址","刷新","后退","前进","复制当前网址","切换UA")
        }
        mElementView = findViewById(R.id.elementView)
        mElementCode = findViewById(R.id.elementCode)
        mElementFormatList = findViewById(R.id.elementList)
        mItemName = findViewById(R.id.itemname)
        mItemName.setOnClickListener {
            // A press that ended a height drag also fires a click; this check keeps that click
            // from opening the picker.
            if (this.isDragging) return@setOnClickListener
            showItemSelect()
        }

        mProgress = findViewById(R.id.progress)
        mBtElementType = findViewById(R.id.elementType)
        mBtElementType.setOnClickListener {
            // Both content views are hidden first, then only the chosen one is shown. 0 shows the
            // raw source ("T"). 1 parses mElementCode's text with Jsoup and shows its body as a
            // tree ("H"). 2 parses the same text as JSON ("J"). The letter set here is what the
            // other methods later read as the mode.
            DiaUtils.redio_mini(UView.getX(it), UView.getY(it), {
                mElementFormatList.visibility = View.GONE
                mElementCode.visibility = View.GONE
                when(it){
                    0 -> {
                        mElementCode.visibility = View.VISIBLE
                        mBtElementType.text = "T"
                    }
                    1 -> {
                        mBtElementType.text = "H"
                        mElementFormatList.inin(2)
                        mElementFormatList.setData(
                            CodeFormatUtils.pHtmlObj(
                                null,
                                Jsoup.parse(mElementCode.text.toString()).body()
                            )
                        )
                        mElementFormatList.visibility = View.VISIBLE
                    }
                    2 -> {
                        mBtElementType.text = "J"
                        mElementFormatList.inin(1)
                        mElementFormatList.setData(CodeFormatUtils.pJson(mElementCode.text.toString()))
                        mElementFormatList.visibility = View.VISIBLE
                    }
                }

                // The long-click menu is attached again on every mode change, because the list's
                // adapter may differ after setData. Choice 0 copies from that row. 1 copies the
                // row's a value, or, without one, the second entry UText.eqs2 returns for the
                // pattern <(\w*). 2 and 3 build a selector for the parent only or for the whole
                // path.
                mElementFormatList.nAdapter?.setOnItemLongClickListener { adapter, view, position ->
                    DiaUtils.redio_mini(mElementFormatList.nDownPositonX, UView.getY(view), {
                        val item = mElementFormatList.get(position)
                        if (item!=null){
                            when(it){
                                0 -> {
                                    mElementFormatList.startCopy(position)
                                }
                                1 -> {
                                    if (item.data!!.a!=null){
                                        USystem.copy(ctx,item.data!!.a)
                                        App.echo("已复制："+ item.data!!.a)
                                    }else{
                                        val list = UText.eqs2(item.text.toString(),"<(\\w*)")
                                        if (list!=null&&list.size>1){
                                            USystem.copy(ctx,list[1])
                                            App.echo("已复制："+list[1])
                                        }
                                    }
                                }
                                2 -> {
                                    // false builds a single step for this node; 173 passes true to
                                    // walk every ancestor up to the root.
                                    showLocation(mElementFormatList.get(position)!!.data,false)
                                }
                                3 -> {
                                    showLocation(mElementFormatList.get(position)!!.data,true)
                                }
                            }
                        }
                    },"复制","复制标签","生成定位(父)","生成定位(全)")
                    view.setOnTouchListener(null)
                    // Returning true consumes the long click.
                    true
                }
            },"源代码","HTML格式化","JSON格式化")
        }
        mBtElementSelected = findViewById(R.id.elementSelect)
        mBtElementSelected.setOnClickListener{
            // Toggles picking by passing the opposite of the web view's current debug state.
            startSelectElement(!mWeb!!.isElementDebugState())
        }
        mBtElementPatent = findViewById(R.id.elementPatent)
        mBtElementPatent.setOnClickListener{
            // Parent lookup needs debug mode, so it is switched on first. Only if that succeeded
            // is the page's mbrowser_element_getPatent function run; the colour of the pick button
            // shows whether debug mode is on.
            if (!mWeb!!.isElementDebugState()){
                mWeb!!.ininElementDebugMode()
            }
            if (mWeb!!.isElementDebugState()){
                UView.setTextColor(mBtElementSelected,App.getColor(R.color.select))
                mWeb!!.evaluateJavascript("javascript:mbrowser_element_getPatent()",null)
            }else{
                UView.setTextColor(mBtElementSelected,App.getColor(R.color.text))
            }
        }
        mBtNopic = findViewById(R.id.elementNopic)
        mBtNopic.setOnClickListener{
            // The colour is read from config after the toggle, so it reflects the state actually
            // applied rather than the one requested.
            mWeb!!.setNoPicMode(!mWeb!!.config.enableNoPic)
            if (mWeb!!.config.enableNoPic){
                UView.setTextColor(mBtNopic,App.getColor(R.color.select))
            }else{
                UView.setTextColor(mBtNopic,App.getColor(R.color.text))
            }
        }
        mWebFramge = findViewById(cn.nr19.mbrowser.R.id.frameWebview)
        // mWebFramge must be assigned before this call, because ininWebView adds the new web view
        // into it.
        ininWebView()
        findViewById<View>(R.id.editor).setOnClickListener{
            editElementCode()
        }

        mElementView = findViewById(R.id.elementView)

        // A vertical drag on the item name resizes the panel. A move within 350 ms of the
        // touch-down does not start a drag. The height is screen height minus the finger's raw Y,
        // which keeps the panel's bottom at the screen bottom: on a 2000 px screen with the finger
        // at 1500, the panel becomes 500 px tall.
        findViewById<View>(R.id.itemname).setOnTouchListener(OnTouchEvent(object : OnTouchEvent.Listener() {
            override fun down(v: View?, x: Float, y: Float) {
                this@ElWebView.isDragging = false
                this@ElWebView.downTime = System.currentTimeMillis()
            }

            override fun up(v: View?, x: Float, y: Float) {
                this@ElWebView.isDragging = false
            }

            override fun vertical(v: View?, x: Float, y: Float, touchY: Float, speed: Float) {
                if (!this@ElWebView.isDragging) {
                    if (System.currentTimeMillis() - this@ElWebView.downTime <= 350) {
                        return
                    }
                    this@ElWebView.isDragging = true
                }
                val layoutParams = mElementView.layoutParams
                if (layoutParams is LinearLayout.LayoutParams) {
                    layoutParams.height = (AppInfo.getHeight().toFloat() - event!!.rawY).toInt()
                    mElementView.layoutParams = layoutParams
                }
            }
        }))

        // The user agent is applied before setUrl so that the first load already uses it; an empty
        // ua leaves the web view's default.
        if (nItem.net!=null){
            if (!J.empty(nItem.net!!.ua)){
                mWeb!!.settings.userAgentString = nItem.net!!.ua
            }
            setUrl(nItem.net!!.url)
        }
        // With no items, a dialog is shown and nCutItem stays -1; otherwise the first item is
        // preselected.
        if (nItem.items.size == 0) {
            DiaUtils.text(App.getString(R.string.请先添加变量或接口))
        } else {
            nCutItem = 0
            mItemName.text = nItem.items[0].name
        }
    }

    /**
     * Any existing web view is first removed from the frame and killed before a new one is
     * created, so at most one sits in mWebFramge. The WebEvent handlers only update the address,
     * title and progress views, through App.un or App.uiThread.
     */
    private fun ininWebView(){
        if (mWeb!=null){
            mWebFramge.removeAllViews()
            mWeb!!.onKill()
            mWeb = null
        }
        mWeb = MWebKt(getContext(),object : WebEvent(){
            // The address is shown and handed to setUrl, which loads it in mWeb, or opens the
            // address editor when it is empty; true is then returned to the web view.
            override fun startLoad(webView: View?, url: String?): Boolean {
                App.un{
                    mUrl.text = url
                    setUrl(url)
                }
                return true
            }

            override fun onPageStarted(webView: View?, url: String?, favicon: Bitmap?) {
                App.un{
                    mUrl.text = url
                }
            }

            override fun onPageFinished(webView: View?, url: String?) {
                App.uiThread{
                    mUrl.text = url
                    mProgress!!.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(title: String, url: String?) {
                App.un{
                    mTitle!!.text = title
                    mUrl.text = url
                }
            }

            override fun onProgressChanged(webView: View?, newProgress: Int) {
                App.uiThread{
                    // The bar is hidden at the ends of loading (below 2 or above 99) and shown
                    // with the value for anything in between; for example, 50 shows it half full.
                    if (newProgress < 2 || newProgress > 99){
                        mProgress!!.visibility = View.GONE
                    }else{
                        mProgress!!.progress=newProgress
                        mProgress!!.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNewUrl(webView: View?, url: String, referer: String): Boolean {
                // Always returns false for a new url.
                return false
            }

            override fun onReceivedError(
                webView: View?,
                webResourceRequest: WebResourceRequest?,
                webResourceError: WebResourceError?,
            ) {

            }

            override fun openElementDebugMode(isOpen: Boolean) {
                App.log("openElemenDebugMode",isOpen)
            }
        })
        var item0 = WebConfigItem()
        mWeb!!.ininConfig(item0)
        // Page-opened new windows are not allowed to jump away from this view.
        mWeb!!.setCanJumpNewPage(false)
        // position selects which slot of nSelectCode receives word. The panel refreshes only once
        // slot 0 holds source, and the tree is rebuilt in whichever mode the type button's letter
        // names, so a new pick stays in the current view.
        mWeb!!.setNElementSelectCallbackListener(object : OnElementSelectCallbackListener {
            override fun select(position: Int, word: String?) {
                App.uiThread{
                    if (nSelectCode.size < 1) return@uiThread
                    nSelectCode[position] = word
                    App.uiThread {
                        if (nSelectCode[0] != null) {
                            mElementCode.text = nSelectCode[0]
                            if (mBtElementType.text == "H") {
                                mElementFormatList.setData(
                                    CodeFormatUtils.pHtmlObj(
                                        null,
                                        Jsoup.parse(mElementCode.text.toString()).body()
                                    )
                                )
                            } else if (mBtElementType.text == "J") {
                                mElementFormatList.setData(
                                    CodeFormatUtils.pJson(
                                        mElementCode.text.toString()
                                    )
                                )
                            }
                        }
                    }
                }
            }

        })
        // The web view is added to the frame only after its config and callbacks are set.
        mWebFramge.addView(mWeb)
    }

    /**
     * Opens a one-line editor prefilled with url; blank input is ignored, anything else goes to
     * setUrl. Since setUrl calls back here only for empty input, the two cannot loop on text that
     * J.empty accepts.
     */
    fun showSetUrl(url: String){
        App.un{
            TextEditor.show(it, 1,"设置网址", url){
                if (J.empty(it)){
                    return@show
                }
                setUrl(it)
            }
        }
    }


    /**
     * Empty or null input opens the editor (with "" for null) instead of loading; otherwise the
     * address is loaded unchanged in mWeb.
     */
    fun setUrl(url: String?){
        if (J.empty(url)){
            showSetUrl(url ?: "")
            return
        }else{
            mWeb!!.loadUrl(url!!)
        }
    }



    /**
     * 选取元素
     */
    fun startSelectElement( b : Boolean ){
        // Picking needs a target item, so without one the item picker opens and nothing else
        // changes.
        if (nCutItem == -1){
            showItemSelect()
            return
        }
        // The result of ininElementDebugMode replaces the request, so the button colour shows the
        // state the web view actually entered, not just what was asked for.
        var isOpen = b
        if (!isOpen){
            mWeb!!.closeElementDebugMode()
        }else{
            isOpen = mWeb!!.ininElementDebugMode()
        }
        if (isOpen){
            UView.setTextColor(mBtElementSelected,App.getColor(R.color.select))
        }else{
            UView.setTextColor(mBtElementSelected,App.getColor(R.color.text))
        }
    }

    /**选取项目*/
    fun showItemSelect() {
        // Only items with type 0 are offered; those whose value is already filled carry a " √"
        // mark after the name.
        if (nItem.items.size == 0) {
            DiaUtils.text(App.getString(R.string.请先添加变量或接口))
            return
        }
        val objs = ArrayList<IListItem>()
        // idxs keeps each offered entry's position in nItem.items: with item types [1, 0, 0], two
        // entries are shown, idxs is [1, 2], and picking the second gives nCutItem 2.
        val idxs = ArrayList<Int>()
        for ((index, item) in nItem.items.withIndex()) {
            if (item.type != 0) continue
            idxs.add(index)
            if (item.value.length==0){
                objs.add(IListItem(""+item.name))
            }else{
                objs.add(IListItem(item.name+" √"))
            }
        }
        // If no item has type 0, no menu is shown and nCutItem is unchanged.
        if (objs.size > 0) {
            val x = UView.getX(mItemName)
            val y = UView.getY(mItemName)
            DiaUtils.redio_mini(x, y, objs) { i ->
                nCutItem = if (i > -1) idxs[i] else i
                // The chosen index counts only the type-0 entries listed in objs, so it is mapped
                // back to the item's position before it is stored in nCutItem.
                if (i>-1){
                    mItemName.text = objs[i].name
                }else{
                    // A negative choice leaves nCutItem at -1 and hands nItem back to
                    // callbackListener without starting a pick.
                    callbackListener(nItem)
                    return@redio_mini
                }

                // Choosing an item starts element picking right away if it is not already on.
                if (!mWeb!!.isElementDebugState()) {
                    startSelectElement(true)
                }
            }
        }
    }

    /**
     * Builds an expression for a tree node and opens DiaInputE2Code with it. In J mode each step
     * is .i(text) for nodes without a and .json(a) for nodes with one. In H mode the steps are CSS
     * selectors from HtmlUtils, wrapped by getE2Code. Confirming the dialog stores the text into
     * the current item's value.
     */
    fun showLocation(node : CodeFormatListNode?, isAll: Boolean){
        var node = node
        val dia = DiaInputE2Code(ctx)
        var sE2: StringBuilder? = null
        if (mBtElementType.text.toString() == "J"){
            dia.inin(object : DiaInputE2Code.OnInputListener {
                override fun intputEnd(t: String) {
                    nItem.items[nCutItem].value = t
                }
                // Each press climbs one level from dia.tobj and prepends the parent's step to the
                // dialog text. Whether the step is .i or .json follows whether the current node
                // has an a value; at the top, nothing happens.
                override fun toParent() {
                    val tobj = dia.tobj as CodeFormatListNode?
                    if (tobj!=null&& tobj.patent!=null){
                        dia.tobj = tobj.patent
                        if (tobj.a==null){
                            dia.setText(".i("+ tobj.patent!!.text.toString()+")"+dia.mD!!.text.toString())
                        }else{
                            dia.setText(".json("+ tobj.patent!!.a.toString()+")"+dia.mD!!.text.toString())
                        }
                    }
                }
                override fun dismiss() {
                }
            })
            // Walks node to the root, inserting each step at the front so the result reads root
            // first; a parent with a "data" and child with a "name" gives .json(data).json(name).
            if (isAll){
                sE2 = java.lang.StringBuilder()
                while (node!=null){
                    if (node.a==null){
                        sE2.insert(0,".i("+ node.text.toString()+")")
                    }else{
                        sE2.insert(0,".json("+ node.a+")")
                    }
                    node = node.patent
                }
            }else{
                if (node?.a==null){
                    sE2 = StringBuilder(".i(")
                        .append(node!!.text.toString())
                        .append(")")
                }else{
                    sE2 = StringBuilder(".json(")
                        .append(node.a)
                        .append(")")
                }
                // dia.tobj is where toParent will start climbing.
                dia.tobj = node
            }
        }else if (mBtElementType.text.toString() == "H"){
            dia.inin(object : DiaInputE2Code.OnInputListener {
                override fun intputEnd(t: String) {
                    nItem.items[nCutItem].value = t
                }
                override fun toParent() {
                    val tobj = dia.tobj as CodeFormatListNode?
                    if (tobj!=null && tobj.patent!=null){
                        dia.tobj = tobj.patent
                        // The parent's selector is joined with " > " (a direct-child selector) and
                        // the whole is wrapped again by getE2Code.
                        nE2Code = HtmlUtils.getElementCssSelectCode(tobj.patent!!.text.toString()).toString() + " > " + nE2Code
                        dia.mD!!.setText(getE2Code(nE2Code))
                    }else{
                        toPatent()
                    }
                }
                override fun dismiss() {
                }
            })
            // Joins every ancestor's selector with spaces, root first, giving a descendant
            // selector such as "body div.list a" from the node's own selector "a" upward.
            if (isAll){
                val sp = java.lang.StringBuilder()
                var item = node
                nE2Code = ""
                while (item!=null){
                    if (sp.length>0){
                        sp.insert(0," ")
                    }
                    sp.insert(0,
                        HtmlUtils.getElementCssSelectCode(item.text.toString())
                    )
                    item = item.patent
                }
                nE2Code = sp.toString()

            }else{
                // If the node yields no selector, its parent's is used and tobj starts at the
                // parent. With no parent either, the dialog is dismissed with a message and
                // nothing is shown.
                nE2Code = HtmlUtils.getElementCssSelectCode(node!!.text!!.toString() )
                if (J.empty(nE2Code )){
                    dia.tobj = node.patent
                    if (node.patent == null){
                        App.echo("当前元素无法标记")
                        if (dia.getmDialog() != null) dia.getmDialog()!!.dismiss()
                        return
                    }else{
                        nE2Code = HtmlUtils.getElementCssSelectCode(node.patent!!.text.toString())
                    }
                }else{
                    dia.tobj = node
                }
            }
            // In H mode the raw selector is wrapped by getE2Code, for example ".css(div.x).t()".
            sE2 = StringBuilder(getE2Code(nE2Code))
        }
        dia.show(sE2.toString())
    }

    //编辑元素
    private fun editElementCode() {
        //无数据选择
        if (J.empty(nSelectCode[0])){
            App.echo("请先'选'元素")
            return
        }


        val dia = DiaInputE2Code(ctx)
        //文本类型
        if (mBtElementType.text == "T"){

            //源代码
            nE2Code = HtmlUtils.getElementCssSelectCode(nSelectCode[0]?:"")
            dia.inin(object : DiaInputE2Code.OnInputListener {
                override fun intputEnd(t: String) {
                    nItem.items[nCutItem].value = t
                }

                // Slot 3 holds the parent's source; its selector is prepended with " > ", and
                // toPatent then asks the page for the next parent so the following press climbs
                // again.
                override fun toParent() {
                    if (nSelectCode[3] == null){
                        return //已经父容器
                    }
                    nE2Code = HtmlUtils.getElementCssSelectCode(nSelectCode[3]?:"") + " > " + nE2Code
                    dia.setText(getE2Code(nE2Code))
                    toPatent()
                }

                override fun dismiss() {

                }
            })

            dia.show(getE2Code(nE2Code))
            return
        }
        //HTML格式化类型
        else if (mBtElementType.text == "H") {
            dia.inin(object : DiaInputE2Code.OnInputListener {
                override fun intputEnd(t: String) {
                    nItem.items[nCutItem].value = t
                }

                override fun toParent() {
                    val tobj = dia.tobj as CodeFormatListNode?
                    if (tobj!=null&& tobj.patent!=null){
                        dia.tobj = tobj.patent
                        // Unlike showLocation's H handler, the parent selector here is joined with
                        // a space, giving a descendant selector, not a direct-child one.
                        nE2Code = HtmlUtils.getElementCssSelectCode(tobj.patent!!.text.toString()).toString() + " " + nE2Code
                        dia.mD!!.setText(getE2Code(nE2Code))
                    }else{
                        toPatent()
                    }
                }

                override fun dismiss() {

                }
            })
            // The first selected row of the formatted list is the target; with none selected, the
            // code skips to the slot-0 fallback.
            var node : CodeFormatListNode? = null
            //获取生成的列表
            for (item in mElementFormatList.getList()) {
                if (item.isSelected()){
                    node = item.data
                    break;
                }
            }
            if (node!=null){
                nE2Code = HtmlUtils.getElementCssSelectCode(node.text.toString())
                // A node without a selector falls back to its parent's selector; with no parent, a
                // message is shown and the dialog dismissed.
                if (J.empty(nE2Code)){
                    dia.tobj = node.patent

                    if (node.patent == null){
                        App.echo("当前元素无法标记")
                        dia.getmDialog()!!.dismiss()
                    }else{
                        nE2Code = HtmlUtils.getElementCssSelectCode(node.patent!!.text.toString())
                    }
                }else{
                    dia.tobj = node
                }

                // The dialog opens from the tree node only when a selector was found; otherwise
                // control falls through to build one from the slot-0 source.
                if (!J.empty(nE2Code)){
                    dia.show(getE2Code(nE2Code))
                    return
                }
            }
            if (nSelectCode[0]!=null){
                nE2Code = HtmlUtils.getElementCssSelectCode(nSelectCode.get(0)?:"")
                dia.show(getE2Code(nE2Code))
            }
            return
        }
        //JSON类型
        else if (mBtElementType.text == "J") {
            var node : CodeFormatListNode? = null
            //获取生成的列表
            for (item in mElementFormatList.getList()) {
                if (item.isSelected()){
                    node = item.data
                    break;
                }
            }
            if (node==null){
                App.echo("请先'选'元素")
                return
            }
            dia.inin(object : DiaInputE2Code.OnInputListener {
                override fun intputEnd(t: String) {
                    nItem.items[nCutItem].value = t
                }
                override fun toParent() {
                    val tobj = dia.tobj as CodeFormatListNode?
                    if (tobj!=null&& tobj.patent!=null){
                        dia.tobj = tobj.patent
                        if (tobj.a==null){
                            dia.setText(".i("+ tobj.patent!!.text.toString()+")"+dia.mD!!.text.toString())
                        }else{
                            dia.setText(".json("+ tobj.patent!!.a.toString()+")"+dia.mD!!.text.toString())
                        }
                    }
                }
                override fun dismiss() {
                }
            })
            // A single step is built for the selected node, .i(text) or .json(a), and tobj is set
            // so toParent can climb from it.
            val sb : StringBuilder
            if (node.a==null){
                sb = StringBuilder(".i(")
                    .append(node.text.toString())
                    .append(")")
            }else{
                sb = StringBuilder(".json(")
                    .append(node.a)
                    .append(")")
            }
            dia.tobj = node
            dia.show(sb.toString())
        }
    }



    /**去到定位到父容器*/
    private fun toPatent() {
        // A null slot 3 means no further parent is known, so the climb stops with a message.
        if (nSelectCode[3] == null){
            App.echo("已经是body")
            return
        }
        // Slot 3 is cleared before the page call, so the check above stays true until the select
        // callback writes position 3 again.
        nSelectCode[3] = null
        mWeb!!.loadUrl("javascript:mbrowser_element_getPatent2()")
    }

    //转换代码
    private fun getE2Code(html : String):String{
        // Returns "" when nCutItem lies past the end of nItem.items. Otherwise html is wrapped in
        // .css(...) with a suffix chosen by the item's sign: text (.t()) for empty, name,
        // box_name, msg and any unknown sign; .a(href) for url and mjx_urllist; .a(src) for img;
        // and no suffix for list, box or any sign starting with "list". For example, sign "url"
        // with html "a.more" gives ".css(a.more).a(href)".
        if (nItem.items.size == 0 || nItem.items.size<=nCutItem){
            return ""
        }
        val e2 = nItem.items[nCutItem].sign
        if (J.empty(e2)){
            return ".css("+html+").t()"
        }else if (e2 == "name" || e2 == "box_name" || e2 == "msg"){
            return ".css("+html+").t()"
        }
        else if (e2 == "url" || e2 == "mjx_urllist"){
            return ".css("+html+").a(href)"
        }
        else if (e2 == "img"){
            return ".css("+html+").a(src)"
        }
        else if (e2 == "list" || e2 == "box"){
            return ".css("+html+")"
        }
        else if ((UText.Left(e2,4) ?: "") == "list"){
            return ".css("+html+")"
        }
        return ".css("+html+").t()"
    }

    /**
     * Stops loading, empties and kills the web view, then removes every child of this layout.
     * After this mWeb is null, so any handler above that dereferences it would throw; call it only
     * when the view is being discarded.
     */
    fun kill() {
        mWeb!!.stopLoading()
        mWeb!!.removeAllViews()
        mWebFramge.removeAllViews()
        mWeb!!.onKill()
        mWeb = null
        removeAllViews()
    }

}
