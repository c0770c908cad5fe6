/*
 * Shows a searchable list of cards fetched from a source described by JSON in the fragment
 * arguments, and opens the tapped card. onCreateView parses the "json" argument into nrzItem,
 * reads the required "keyword" argument, builds the list inside a swipe-refresh layout and then
 * calls getNrzContent. That method starts a NexHelper whose callback turns each result node into
 * an NrzCardData, highlights the keyword in its name and appends it to the list. Taps and the
 * long-press menu go through openItem, which needs nrzItem to be parsed first and picks its action
 * from nrzItem's type.
 */
package cn.wellalix.page.mso

import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.card.data.nrz.NrzCardData
import app.net.util.StateRecorder
import app.net.state.getValueByKey
import app.net.state.putItem
import app.net.state.toOItems
import app.web.view.nex.NexListener
import app.ui.FileUtils

import cn.wellalix.config.App
import cn.wellalix.config.item.OItem
import cn.wellalix.config.type.State
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.exten.nrz.list.NrzListView
import cn.wellalix.extensions.nrz.NrzType
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.videoplayer.item.E2VideoItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.nr19.utils.android.UView
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.widget.MySwipeRefreshLayout
import cn.nr19.mbrowser.R

import com.google.gson.Gson

import app.ui.AppUtils2

class NrzFragment : Fragment() {

    /**
     * Has no body of its own; one instance is shared by the VarHelper and the NexHelper, and a
     * record is added to it when loading fails.
     */
    class NrzErrorListener : StateRecorder()

    companion object {
        /**
         * Does nothing when the fragment has no parsed nrzItem. Types 0 and 1 load the card's
         * "url" in the browser, and type 2 opens a video page. Any other type does nothing.
         */
        fun openItem(fragment: NrzFragment, data: NrzCardData, newWindow: Boolean) {
            val it = data
            val nf = fragment
            if(fragment.nrzItem == null) return
            when (nf.nrzItem!!.type) {
                0 , 1 -> {
                    it.run {
                        // The first item whose attribute a is "url" wins; a missing entry gives
                        // null, which takes the invalid-URL message.
                        val url = items.find { item -> item.a == "url" }?.v
                        if (AppUtils2.isEmpty(url)) {
                            DiaUtils.showMessage(App.getStringRes(R.string.网址无效))
                            return
                        }
                        Manager.loadUrl(url!!)
                    }
                }
                // Takes the source's net settings and sets their url to the card's "url" entry. It
                // also carries all card items as previous variables and copies the play_*
                // variables from the source, using an empty string for each one that is missing.
                2 -> {
                    val e2VideoItem = E2VideoItem()
                    e2VideoItem.net = nf.nrzItem!!.net
                    e2VideoItem.net?.url = it.items.find { item -> item.a == "url" }?.v
                    e2VideoItem.prevVars.addAll(it.items)
                    e2VideoItem.e2_list_catalog = nf.nrzItem!!.vars.getValueByKey("play_sort") ?: ""
                    e2VideoItem.e2_list_catalog_name = nf.nrzItem!!.vars.getValueByKey("play_sort_name") ?: ""
                    e2VideoItem.e2_list_item = nf.nrzItem!!.vars.getValueByKey("play_list") ?: ""
                    e2VideoItem.e2_list_item_name = nf.nrzItem!!.vars.getValueByKey("play_name") ?: ""
                    e2VideoItem.e2_list_item_url = nf.nrzItem!!.vars.getValueByKey("play_url") ?: ""

                    // newWindow true shows the page and false adds it. Both callers in this
                    // fragment pass false.
                    App.runOnBrowserActivity {
                        if(newWindow){
                            it.showPage(VideoPage.createFromE2Item(e2VideoItem))
                        }else{
                            it.addPage(VideoPage.createFromE2Item(e2VideoItem))
                        }
                    }
                }
            }
        }
    }

    private lateinit var frameLayout: FrameLayout
    private lateinit var mSwipeRefreshLayout: MySwipeRefreshLayout
    private lateinit var listData: NrzListView
    private lateinit var errorListener: StateRecorder
    /**
     * Stays null until onCreateView parses the "json" argument; openItem relies on it being set.
     */
    private var nrzItem:NrzItem? = null
    private var nexHelper: NexHelper? = null
    /**
     * Comes from the required "keyword" argument. It is both the KEY variable of the request and
     * the text highlighted in card names.
     */
    private var keyword = ""


    /**
     * Turns the refresh spinner on and then builds a new NexHelper, replacing any earlier one. The
     * request has one root parser "list" whose children are every other named source variable.
     * Results come back through the listener below, which fills listData and turns the spinner
     * off.
     */
    fun getNrzContent(item: NrzItem){
        mSwipeRefreshLayout.isRefreshing = true
        // Exposes the keyword to the parser under the name KEY.
        val helper = VarHelper(errorListener).apply { putEn("KEY", keyword) }
        nexHelper = NexHelper(errorListener)
        nexHelper!!.setResultListener(object : NexListener {
            override fun onResult(netItem: NexParserItem, time: Long, result: NexResultItem) {
                // Only children that have their own node list become cards.
                result.node!!.forEach {
                    if (it.node != null) {
                        // Card type depends on the item type and whether an "img" node has a word.
                        // A list source gives 1 without an image and 0 with one. Video and reader sources give 1
                        // without an image and 2 with one. All other types give 0.
                        val n = if(item.type == NrzType.list){
                             if(AppUtils2.isEmpty(it.node?.find { node -> AppUtils2.isSame("img", node.sign) }?.word)) 1 else 0
                        }else if(item.type == NrzType.video || item.type == NrzType.read){
                            if(AppUtils2.isEmpty(it.node?.find { node -> AppUtils2.isSame("img", node.sign) }?.word)) 1 else 2
                        }else{
                            0
                        }
                        // A null conversion gives an empty list. The extra "link" entry shows the
                        // card's url in grey font.
                        val oItems = it.node.toOItems()?.toMutableList() ?: ArrayList()
                        oItems.add(OItem().apply {
                            a = "link"
                            v = "<font color='#cccccc'>${oItems.getValueByKey("url")}</font>"
                        })
                        // Wraps every case-sensitive match of the keyword in red font; for name
                        // "abc" and keyword "b" this gives "a<font color='red'>b</font>c". Cards
                        // whose name is empty are dropped.
                        val name = (oItems.getValueByKey("name") ?: "").replace(keyword,"<font color='red'>"+keyword+"</font>", false)
                        if(!name.isEmpty()){
                            // Stores the highlighted name under "name" so that the card shows the
                            // marked-up text.
                            oItems.putItem(OItem("name",name))
                            val nrzData = NrzCardData().apply {
                                type = n
                                items = oItems
                            }
                            if (keyword.isNotEmpty()) {
                                // Edit distance between the name and the keyword; the result is not used
                                val maxLength = maxOf(name.length, keyword.length)
                                val len1 = name.length
                                val len2 = keyword.length
                                if (len1 != 0 && len2 != 0) {
                                    val matrix = Array(len1 + 1) { IntArray(len2 + 1) }
                                    for (i  in 0 .. len1) {
                                        matrix[i][0] = i
                                    }
                                    for (j in 0 .. len2) {
                                        matrix[0][j] = j
                                    }
                                    for (i in 1..len1) {
                                        val charS1 = name[i - 1]
                                        for (j in 1..len2) {
                                            val charS2 = keyword[j - 1]
                                            val cost = if (charS1 == charS2 || charS1 == charS2 + 32 || charS1 + 32 == charS2) 0  else 1
                                            matrix[i][j] = minOf(matrix[i - 1][j] + 1, matrix[i][j - 1] + 1, matrix[i - 1][j - 1] + cost)
                                        }
                                    }
                                    val i = matrix[len1][len2]
                                }
                            }
                            listData.add(nrzData)
                        }
                    }
                }
                // The spinner is switched off on the activity's thread once every node of this
                // result has been handled.
                App.runOnCurrentActivity {
                    mSwipeRefreshLayout.isRefreshing = false
                }
            }

            // Only the fail state is handled. It replaces the empty view with the source url and
            // the message, stops the spinner and records the error.
            override fun onStateChange(state: State, msg: String) {
                if(state == State.fail){
                    App.runOnCurrentActivity {
                        listData.nAdapter.setEmptyView((View.inflate(it, R.layout.page_error, null) as TextView).apply {
                            text = "error\n\n${item.net!!.url}\n\n${msg}"
                        })
                        mSwipeRefreshLayout.isRefreshing = false
                    }
                    errorListener.addRecord("虫子加载", msg, "")
                }
            }

            override fun onError(netItem: NexParserItem, msg: String) {

            }

            override fun getVarHelper(): VarHelper? = helper
        })

        // The root parser takes the "list" variable's value, or null when the source has none.
        val listItem = NexParserItem("list",item.vars.find { it.a == "list" }?.v)
        val excluded = arrayOf("list")
        val f = ArrayList<NexParserItem>()
        item.vars.forEach { v ->
            if (AppUtils2.isEmpty(v.a)) return@forEach
            // Skips a variable whose name equals any non-empty excluded name, so "list" does not
            // also become a child; vars [list, name, url] give children name and url.
            if (excluded.none { s -> !AppUtils2.isEmpty(s) && v.a == s }) {
                f.add(NexParserItem(v.a, v.v))
            }
        }
        listItem.leaf = f
        nexHelper!!.setParserItems(listItem)
        // Relative links in results resolve against the source url. net is non-null here because
        // onCreateView returns an error view before this call when it is null.
        nexHelper!!.baseUrl = item.net!!.url
        nexHelper!!.start(item.net)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both arguments must be present; a missing one throws before any view is built.
        val json = arguments!!.getString("json")!!
        keyword = arguments!!.getString("keyword")!!
        try {
            // A parse failure, or a source without net, shows an error TextView instead of the
            // list, and no request is started.
            nrzItem = Gson().fromJson(json, NrzItem::class.java)
            if(nrzItem!!.net == null){
                return ((View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                    text = "err\n\n${"未定义数据源"}"
                })
            }
        }catch (e:Exception){
            e.printStackTrace()
            return (View.inflate(inflater.context, R.layout.page_error, null) as TextView).apply {
                text = "ERR：\n\n${e.toString()}"
            }
        }
        errorListener = NrzErrorListener()
        listData = NrzListView(inflater.context)
        // A tap opens the card in the current window through openItem.
        listData.nAdapter.setOnItemClickListener { adapter, view, position ->
            openItem(this@NrzFragment, listData.list[position],false)
        }
        // The menu is placed at the touch X and the row's Y. Its labels, in order, map to pos 0 to
        // 4: open in a new page, open as a web page, item data, copy link and open in another app.
        listData.nAdapter.setOnItemLongClickListener { adapter, view, position ->
            val card = listData.list[position]
            val dx = listData.nDownPositionX
            val dy = UView.getY(view)
            DiaUtils.redio_mini({ pos ->
                when(pos){
                    0 -> {
                        openItem(this@NrzFragment, listData.getItem(position),false)
                    }
                    1 -> {
                        // Loads the card's url directly, whatever the source type.
                        val url = card.items.find { it.a == "url" }?.v
                        if(AppUtils2.isEmpty(url)){
                            DiaUtils.showMessage(App.getStringRes(R.string.网址无效))
                        }else{
                            Manager.loadUrl(url!!)
                        }
                    }
                    2 -> {
                        var text = ""
                        card.items.forEach {
                            text += "${it.a} ： ${it.v} \n\n"
                        }
                    }
                    3 -> {
                        val url = card.items.find { it.a == "url" }?.v
                        if(AppUtils2.isEmpty(url)){
                            DiaUtils.showMessage(App.getStringRes(R.string.网址无效))
                        }else{
                            val context = App.context
                            try {
                                (context.getSystemService("clipboard") as ClipboardManager).text = url ?: ""
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            App.toast(App.getStringRes(R.string.已复制))
                        }
                    }
                    4 -> {
                        val url = card.items.find { it.a == "url" }?.v
                        if(AppUtils2.isEmpty(url)){
                            DiaUtils.showMessage(App.getStringRes(R.string.网址无效))
                        }else{
                            // Passes the url to FileUtils so that another installed app can open
                            // it.
                            FileUtils.openWithApp(App.context,url!!)
                        }
                    }
                }
            }, App.getStringRes(R.string.新页打开),App.getStringRes(R.string.网页打开),App.getStringRes(R.string.项目数据),App.getStringRes(R.string.复制链接),App.getStringRes(R.string.第三方应用),x = dx,y= dy)
            // Returning true consumes the long press, so no tap follows it.
            return@setOnItemLongClickListener true
        }

        mSwipeRefreshLayout = MySwipeRefreshLayout(inflater.context)
        mSwipeRefreshLayout.addView(listData)
        // Pull-to-refresh is turned off; the layout is used only to show the loading spinner.
        mSwipeRefreshLayout.isEnabled = false
        frameLayout = FrameLayout(inflater.context)
        frameLayout.addView(mSwipeRefreshLayout)
        // frameLayout is taken as the return value first, and the finally block then starts
        // loading before the function returns. All views already exist when getNrzContent touches
        // them, and nrzItem is non-null on this path.
        try {
            return frameLayout
        }finally {
            getNrzContent(nrzItem!!)
        }
    }

}
