/*
 * Searches one keyword across several engines at once and merges every engine's rows into a single
 * list. The newItem factories keep only engines of type "n" or "q" as EngineItem entries.
 * onCreateView builds the views and a thread pool, then inin resets state and load submits one
 * background task per engine. An "n" engine runs a NexHelper from its NrzItem JSON, and a "q"
 * engine first resolves a stored site and its search module. Each row records its engine's index
 * in sign, so openItem and the long-press menu can find the engine later. Pool callbacks map
 * thread names back to those indexes to mark failures and stop the refresh indicator.
 */
package cn.wellalix.page.mso

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.wellalix.config.sql.Engine
import cn.wellalix.config.item.ChildEng
import cn.wellalix.config.type.State
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.extensions.nrz.NrzType
import cn.wellalix.extensions.nrz.list.NrzListItem
import cn.wellalix.extensions.nrz.list.NrzListView
import cn.wellalix.exten.qm.mou.list.list.QmList
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.page.videoplayer.item.E2VideoItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.utils.net.nex.NexResultItem
import cn.wellalix.utils.net.nex.helper.NexCallback
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.utils.net.nex.jx.NexUtils
import cn.wellalix.widget.MySwipeRefreshLayout
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.UTextDistanceUtils
import com.google.gson.Gson
import com.lzh.easythread.Callback
import com.lzh.easythread.EasyThread

class MsoFragment : Fragment() {

    companion object {
        /**
         * Fills nEnginsList on the new instance directly, not through the arguments Bundle, so a
         * system-recreated fragment starts with an empty list and onCreateView rebuilds it from
         * "engs".
         */
        fun newItem(keyword: String,engList: ArrayList<ChildEng>): MsoFragment {
            val fragment = MsoFragment()
            fragment.arguments = Bundle()
            fragment.arguments!!.run {
                putString("keyword",keyword)

                val nEnginsList2 = ArrayList<EngineItem>()
                engList.forEach {
                    if(it.type == "q" || it.type == "n" ) {
                        val ity = EngineItem()
                        ity.name = it.name
                        ity.type = it.type
                        ity.data = it.data
                        ity.state = 0
                        nEnginsList2.add(ity)
                    }
                }
                fragment.nEnginsList.addAll(nEnginsList2)

                // Stores the full, unfiltered engine list, so any rebuild must filter by type
                // again.
                putSerializable("engs",engList)
            }
            return fragment
        }

        /**
         * Wraps a single engine in a one-element list, so both entry points share the same
         * filtering.
         */
        fun newItem(keyword: String,eng: ChildEng): MsoFragment {
            val list = ArrayList<ChildEng>()
            list.add(eng)
            return newItem(keyword,list)
        }
    }


    private lateinit var mSwipeRefreshLayout: MySwipeRefreshLayout

    private var nKeyword: String = ""
    /**
     * Index order matters here, because each row's sign and each worker thread's name refer to
     * positions in this list.
     */
    private var nEnginsList = ArrayList<EngineItem>()
    private var curSelectItem:Int = 0
    private var curSearchPosition:Int = 0
    /**
     * One shared instance is passed to every VarHelper and NexHelper that this fragment creates,
     * across all worker threads.
     */
    private val errorListener = MsoErrorListener()
    /**
     * Assigned only after a valid keyword is read, so onDestroyView checks isInitialized before
     * shutting the pool down.
     */
    private lateinit var easyThread:EasyThread;

    private lateinit var mRoot:View

    internal lateinit var listData:NrzListView

    override fun onDestroyView() {
        super.onDestroyView()
        if (::easyThread.isInitialized) easyThread.executor.shutdown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        arguments!!.getLong("engId")

        val keyword = arguments!!.getString("keyword")

        // Returns early with an error view, which leaves mRoot, listData and easyThread
        // unassigned.
        if(keyword == null) {
            return PageUtils.createErrView(inflater.context, "数据无效")
        }

        nKeyword = keyword;

        mRoot = View.inflate(context, R.layout.page_mso_content, null)

        mSwipeRefreshLayout = mRoot.findViewById(R.id.swipeRefreshLayout);

        mSwipeRefreshLayout.isEnabled = true
        mSwipeRefreshLayout.setOnRefreshListener(MsoRefreshListener)

        listData = mRoot.findViewById<NrzListView>(cn.nr19.mbrowser.R.id.listData)
        // A short tap always opens the row in the current window (openNewWindow false).
        listData.nAdapter.setOnItemClickListener { adapter, view, position ->
            openItem(listData.getItem(position),false);
        }
        listData.nAdapter.setOnItemLongClickListener(MsoItemLongClickListener(this))

        // The scheduled pool's size, AppInfo.msoSearchThreadNumber, caps how many engine searches
        // run at the same time.
        easyThread = EasyThread.Builder.createScheduled(AppInfo.msoSearchThreadNumber)
            .setCallback(object : Callback {
                override fun onStart(threadName: String) {
                    UText.toInt(threadName)
                }

                // The thread name is the engine index set in load, so a task that throws marks
                // only its own engine. For example, a failure in thread "2" sets
                // nEnginsList[2].state to -1.
                override fun onError(threadName: String, e: Throwable) {
                    val idx = UText.toInt(threadName)
                    nEnginsList[idx].state = -1
                }

                // Stops the refresh indicator unless an engine is in state 1
                override fun onCompleted(threadName: String) {
                    nEnginsList.forEach {
                        if(it.state == 1) {
                            return
                        }
                    }
                    mSwipeRefreshLayout.isRefreshing = false
                }
            }).build()

        // Only runs after recreation, when the factory-filled list was lost, and rebuilds it with
        // the same type filter and a state of 0.
        if(nEnginsList.size == 0) {
            nEnginsList = (arguments!!.getSerializable("engs") as ArrayList<ChildEng>)
                .filter { it.type == "q" || it.type == "n" }
                .mapTo(ArrayList()) { c -> EngineItem().apply { name = c.name; type = c.type; data = c.data } }
        }

        inin()

        return mRoot;
    }

    /**
     * Clears shown rows and resets every engine's state to 0 before searching again, so results
     * and failures from an earlier run do not carry over.
     */
    private fun inin() {
        listData.setList(ArrayList())
        curSelectItem = 0
        curSearchPosition = 0
        nEnginsList.forEach { it.state = 0 }
        load()
    }

    /**
     * Turns the refresh indicator on before any task starts. onCompleted turns it off again.
     */
    private fun load() {

        mSwipeRefreshLayout.isRefreshing = true

        nEnginsList.forEachIndexed { index, eng ->
            easyThread.setName(UText.to(index))
            easyThread.execute {
                if(eng.type == "n") {
                    // The `!!` makes a null parse throw, and onError then records it as that
                    // engine's failure.
                    val nIitem = Gson().fromJson(eng.data, NrzItem::class.java)
                    getNrzContent(index, nIitem!!);
                }else if(eng.type == "q") {
                    getQmContent(index,eng.data)
                }
            }
        }
    }

    /**
     * Runs on a worker thread. It puts the keyword under KEY, configures a single "list" parser
     * from the engine's vars, and requests the engine's net URL. Each node in the completed result
     * is passed to addNrzData.
     */
    private fun getNrzContent(
        position:Int,
        nrzItem: NrzItem
    ) {
        val v = VarHelper(errorListener);
        v.putEn("KEY", nKeyword);
        val Helper = NexHelper(errorListener);
        Helper.inin(object : NexCallback {
            override fun stateChange(s: State, m: String) {
                // Turns a fail state into an exception carrying the helper's message.
                if (s == State.fail)
                    throw Exception(m);
            }

            override fun onComplete(item: NexParserItem, time: Long, result: NexResultItem?) {
                for(i in result!!.node!!) {
                    addNrzData(position,nrzItem,i);
                }
            }

            override fun getVarHelper(): VarHelper {
                return v;
            }

            override fun onFail(item: NexParserItem, m: String) {

            }
        })

        // The parser's rule and its leaf parsers both come from the engine's "list" var.
        val nexitem = NexParserItem("list",OItemUtils.getValue(nrzItem.vars,"list"))
        nexitem.leaf = NexUtils.pOItemEx(nrzItem.vars,"list")

        Helper.setParserItems(nexitem);
        Helper.baseUrl = nrzItem.net!!.url
        Helper.start(nrzItem.net);
    }

    private fun addNrzData(itemPosition:Int, item:NrzItem,result: NexResultItem) {
        result.node ?: return

        // This is true when the "img" value is empty. It is only checked for list, video and reader
        // items.
        val imgStateData = if(item.type == NrzType.list)  J.empty(NexUtils.getValue(result.node,"img")) else if(item.type == NrzType.video || item.type == NrzType.read) J.empty(NexUtils.getValue(result.node,"img")) else false

        // A list item gives 1 without an image and 0 with one. Video and reader items give 1 without and 2 with.
        // Any other type gives 0.
        val viewType = if(item.type == NrzType.list) {
            if(imgStateData) 1 else 0
        }else if(item.type == NrzType.video || item.type == NrzType.read) {
            if(imgStateData) 1 else 2
        }else 0


        // A node that yields no items still produces a row, holding only the link entry added
        // below.
        val mResult = OItemUtils.pNexResultItem(result.node) ?: ArrayList();


        val orign = OItem()
        orign.a = "link"
        // Shows the engine name in colour, then two spaces and the row's url. With engine "A" and
        // url "u", the text is "<font color='#48D1CC'>A</font>  u". A null url appears as the text
        // null.
        orign.v = "<font color='#48D1CC'>${item.name}</font>"

        orign.v += "  ${OItemUtils.getValue(mResult,"url")}"

        mResult.add(orign)

        // Similarity stays 0 when either the row name or the keyword is empty. Otherwise
        // UTextDistanceUtils scores the name against the keyword.
        var keyWordRation = 0.0f
        
        val itemName = OItemUtils.getValue(mResult,"name") ?: ""
        if(itemName.isNotEmpty() && nKeyword != "") {
            keyWordRation = UTextDistanceUtils.getSimilarityRatio(itemName, nKeyword)
        }

        
        val adapterItem = NrzListItem()
        adapterItem.viewType = viewType
        adapterItem.results = mResult
        // The engine index lets openItem and the long-press menu find the engine that produced
        // this row.
        adapterItem.sign = itemPosition
        adapterItem.z = keyWordRation

        listData.addItem(adapterItem);

    }

    /**
     * Runs on a worker thread and throws on each failed check, so onError marks the engine -1. The
     * stored site must exist, must have a search module, and that module must be of type 1. Its
     * attr must parse as a QmList, and QUtils.getNexHost must yield a data source. PN is fixed at
     * "1", so only the first page is requested.
     */
    private fun getQmContent(position: Int,sign:String) {

        val qItem = QmManager.readMainJson(sign);
        if (qItem == null) {
            throw Exception("找不到引用的轻站，可能该轻站已被删除");
        }

        val qMou = QmManager.readMouItem(qItem.sign, qItem.search);
        if (qMou == null) {
            throw Exception("欲引用的轻站未设定搜索模块");
        }
        if (qMou.type != 1) {
            throw Exception("暂不支持非列表模块作搜索模块的轻站");
        }

        val v = VarHelper(errorListener);
        v.putEn("KEY", nKeyword);
        v.putEn("PN", "1")

        val engData = Gson().fromJson(qMou.attr, QmList::class.java);
        if (engData == null) {
            throw Exception("欲引用的轻站无法被解析，可能其已损坏");
        }
        val dataSign =QUtils.getNexHost(qMou.host,null, v, qItem);
        if (dataSign == null) {
            throw Exception("欲引用的轻站无法被解析，未定义数据源加载方式");
        }

        val Helper = NexHelper(errorListener);
        Helper.inin(object : NexCallback {
            override fun stateChange(s: State, m: String) {
                if (s == State.fail)
                    throw Exception(m);
            }

            override fun onComplete(item: NexParserItem, time: Long, result: NexResultItem?) {
                // Only a result signed "list" adds rows, and results with any other sign are
                // ignored.
                when (result!!.sign) {
                    "list" -> {
                        val newList = ArrayList<NexResultItem>()
                        for (i in result.node!!) {
                            val urlIsEmpty = J.empty(NexUtils.getValue(i.node, "img"))
                            val viewType =
                                if (urlIsEmpty) 1 else if (engData.row > 1) 2 else 0
                            val mResult = OItemUtils.pNexResultItem(i.node) ?: ArrayList();
                            val orign = OItem()
                            orign.a = "link"
                            orign.v = "<font color='#48D1CC'>${nEnginsList[position].name}</font>"

                            orign.v += "  ${OItemUtils.getValue(mResult,"url")}"

                            mResult.add(orign)

                            val adapterItem = NrzListItem()
                            adapterItem.viewType = viewType
                            adapterItem.results = mResult
                            adapterItem.sign = position

                            listData.addItem(adapterItem)
                        }
                        // Refreshes the adapter once after the whole batch, not after each row.
                        listData.nAdapter.notifyDataSetChanged()
                    }
                }
            }

            override fun getVarHelper(): VarHelper {
                return v;
            }

            override fun onFail(item: NexParserItem, m: String) {

            }
        })

        // The main parser is the "list" entry inside the module's "list" group, and it must have a
        // non-empty rule.
        val minNItemList = OItemUtils.get(qMou.ins, "list")?: throw Exception("欲引用的轻站无法被解析，可能其已损坏");

        val mainNexItems =
            NexUtils.oItem2NexItem(OItemUtils.get(minNItemList, "list") ?: OItem());
        if (mainNexItems.rule == "") {
            throw Exception("欲引用的轻站无法被解析，未定义解析接口");
        }
        mainNexItems.leaf = ArrayList<NexParserItem>();
        // Leaf parsers are built from the entries that OItemUtils.exGet returns for the keys next,
        // list, prev and tail.
        for (oItem in OItemUtils.exGet(minNItemList, "next","list","prev","tail")) {
            mainNexItems.leaf!!.add(NexUtils.oItem2NexItem(oItem));
        }

        Helper.setParserItems(mainNexItems);

        // baseUrl is set only when the data source is a NetItem. Other source types keep the
        // helper's default.
        if (dataSign is NetItem) {
            Helper.baseUrl = dataSign.url?: "";
        }
        Helper.start(dataSign);
    }


    /**
     * Looks up the row's engine by sign. For an "n" engine of NrzItem type 0 or 1, the row's url
     * goes to Manager.loadUrl. Type 2 opens a video page instead, and other types do nothing.
     */
    internal fun openItem(item:NrzListItem,openNewWindow:Boolean) {
        val od = nEnginsList[item.sign] ?: return

        if(od.type == "n") {
            val svItem = Gson().fromJson(od.data,NrzItem::class.java)

            when(svItem.type) {
                0,1 -> {
                    val url = OItemUtils.getValue(item.results,"url")
                    if(J.empty(url)) {
                        DiaUtils.text(App.getString(R.string.网址无效));
                    }else {
                        Manager.loadUrl(url!!)
                    }
                }
                2 -> {
                    App.log("openVideo")
                    val videoItem = E2VideoItem()
                    // svItem is parsed fresh on every call, so overwriting net.url here does not
                    // change the stored engine data.
                    videoItem.net = svItem.net
                    videoItem.net?.url = OItemUtils.getValue(item.results,"url")
                    if(J.empty(videoItem.net?.url)) {
                        DiaUtils.text(App.getString(R.string.网址无效))
                        return
                    }
                    // Every field of the row is passed to the video page, and the play-list keys
                    // come from the engine's vars, defaulting to "".
                    videoItem.prevVars.addAll(item.results)
                    videoItem.e2_list_catalog = OItemUtils.getValue(svItem.vars, "play_sort") ?: ""
                    videoItem.e2_list_catalog_name  = OItemUtils.getValue(svItem.vars, "play_sort_name") ?: ""
                    videoItem.e2_list_item = (OItemUtils.getValue(svItem.vars, "play_list")?: "")
                    videoItem.e2_list_item_name =OItemUtils.getValue(svItem.vars, "play_name")?: ""
                    videoItem.e2_list_item_url = OItemUtils.getValue(svItem.vars, "play_url")?: ""
                    App.log("loadVideo",videoItem.net!!.url!!)
                    // Page changes go through App.uiThread. openNewWindow picks showPage over
                    // addPage.
                    App.uiThread {
                        if(openNewWindow) it.showPage(VideoPage.createFromE2Item(videoItem))
                        else it.addPage(VideoPage.createFromE2Item(videoItem))
                    }
                }
            }
        }else if(od.type == "q") {

        }
    }

    /**
     * Holds per-run status for one engine: state is reset to 0 and set to -1 on failure. For type
     * "n", data holds NrzItem JSON. For type "q", it holds the stored site's sign.
     */
    class EngineItem {
        var state = 0
        var name = ""
        var type = ""
        var data = ""
    }
}
