/*
 * Runs one keyword search across several engines at once and merges their hits into a single list.
 * newItem or onCreateView fill nEnginsList with the engines of type q or n, and load queues one
 * EasyThread task per engine, naming each task with the engine's index. An n engine is parsed with
 * NexHelper from its NrzItem JSON, and a q engine from the list module of a stored station; both
 * fill that engine's result and then call onComplete. Each completion or task error bumps
 * finishedCount, and the refresh spinner stops once the count reaches the engine count.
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
import app.net.util.StateRecorder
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
import cn.wellalix.widget.listview.ListItem
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.UTextDistanceUtils

import com.google.gson.Gson
import com.lzh.easythread.Callback
import com.lzh.easythread.EasyThread
import java.util.concurrent.atomic.AtomicInteger

class MsoFragment2: Fragment(){

    /**
     * Holds one engine's setup and the rows it returned. Its index in nEnginsList is also its task
     * name, so callbacks can find it.
     */
    class EngineItem{
        var state = 0               //0等待 -1错误
        var name = ""
        var type = ""               //q n
        /**
         * For type n this is Gson JSON of an NrzItem; for type q it is the sign passed to
         * QmManager.readMainJson.
         */
        var data = ""
        /**
         * addNrzData appends to it for n engines, the q callback replaces it whole, and onComplete
         * reads it.
         */
        var result = mutableListOf<NrzListItem>()
    }

    companion object{
        /**
         * Copies only q and n engines into nEnginsList, each with state 0. It also stores the full
         * list under "engs" so onCreateView can rebuild nEnginsList when the field is empty.
         * Example: engines of types q, n and one other give two EngineItems.
         */
        fun newItem(keyword: String,engList: ArrayList<ChildEng>): MsoFragment2 {
            val item = MsoFragment2()
            item.arguments = Bundle()
            item.arguments!!.putString("keyword",keyword)
            val ites = arrayListOf<EngineItem>()
            engList.forEach {
                if(it.type == "q" || it.type =="n"){
                    val i = EngineItem()
                    i.name = it.name
                    i.type = it.type
                    i.data = it.data
                    i.state = 0
                    ites.add(i)
                }
            }
            item.nEnginsList.addAll(ites)
            App.log("engs",ites.size)
            item.arguments!!.putSerializable("engs",engList)
            return item
        }
    }

    /**
     * Shared by all tasks. Positions here are the thread names, so the order must not change while
     * a search runs.
     */
    private var nEnginsList = arrayListOf<EngineItem>()

    private var nKeyword = ""

    private lateinit var mRoot : View
    private lateinit var mSwipeRefreshLayout: MySwipeRefreshLayout
    private lateinit var listData: NrzListView

    private lateinit var easyThread: EasyThread

    /**
     * Atomic because engines finish on pool threads; load resets it to 0.
     */
    private val finishedCount = AtomicInteger(0)

    /**
     * Counts one engine as done, whether it completed or failed. With three engines, the third
     * call sets isRefreshing to false, posted through App.runOnUi because callers run on worker
     * threads.
     */
    private fun onEngineFinished(){
        if(finishedCount.incrementAndGet() >= nEnginsList.size) App.runOnUi { mSwipeRefreshLayout.isRefreshing = false }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops queued and running searches once the views are gone. The check covers the error
        // view path, where easyThread is never set.
        if(::easyThread.isInitialized) easyThread.executor.shutdownNow()
    }

    /**
     * Empty StateRecorder handed to every VarHelper and NexHelper created here.
     */
    private val errorListener = object : StateRecorder(){

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        val engId = arguments!!.getLong("engId")
        arguments!!.getString("keyword")?. let {
            nKeyword = it
            mRoot = View.inflate(context, R.layout.page_mso_content,null)
            mSwipeRefreshLayout =  mRoot.findViewById(R.id.swipeRefreshLayout)
            mSwipeRefreshLayout.isEnabled = true
            mSwipeRefreshLayout.setOnRefreshListener {

            }

            listData = mRoot.findViewById<NrzListView>(cn.nr19.mbrowser.R.id.listData)

            // Pool size comes from AppInfo.msoSearchThreadNumber, so when there are more engines
            // than threads, the extra tasks wait in the queue.
            easyThread = EasyThread.Builder.createScheduled(AppInfo.msoSearchThreadNumber)
                .setCallback(object: Callback{
                    override fun onError(threadName: String, t: Throwable) {
                        // The thread name is the engine index set in load. It is turned back into
                        // a position so that engine is marked failed (-1) and still counted as
                        // finished, letting the spinner stop.
                        val p = UText.toInt(threadName)
                        nEnginsList[p].state = -1
                        onEngineFinished()
                    }

                    override fun onStart(threadName: String) {
                        val p = UText.toInt(threadName)
                    }

                    override fun onCompleted(threadName: String) {
                    }
                })
                .build()

            // When the in-memory list from newItem is absent, rebuilds the engines from the
            // serialized arguments with the same q/n filter.
            if(nEnginsList.size == 0){
                (arguments!!.getSerializable("engs") as ArrayList<ChildEng>).filter { it.type == "q" || it.type == "n" }.forEach {
                    nEnginsList.add(EngineItem().apply { name = it.name; type = it.type; data = it.data; state = 0 })
                }
            }
            inin()
            return mRoot
        };return PageUtils.createErrView(inflater.context,"数据无效")
    }

    private var curSelectItem = 0;
    private var curSearchPosition = 0
    private var allItemSize = 0
    /**
     * Clears the list and selection, puts every engine back to waiting, then starts a new search.
     */
    private fun inin(){
        listData.setList(ArrayList())
        curSelectItem = 0
        curSearchPosition = 0
        nEnginsList.forEach { it.state = 0 }
        load()
    }

    private fun load(){
        finishedCount.set(0)
        // With no engines, no task ever calls onEngineFinished, so the spinner is turned on only
        // when there is work.
        mSwipeRefreshLayout.isRefreshing = nEnginsList.isNotEmpty()
        nEnginsList.forEachIndexed { position, engineItem ->
            easyThread.setName(UText.to(position))
            // setName just before execute tags this task with its position, and onError reads that
            // name back. Exceptions thrown in the task body, such as those in getQmContent, end
            // the task without calling onComplete.
            easyThread.execute {
                when(engineItem.type){
                    "n" -> getNrzContent(position,Gson().fromJson(engineItem.data,NrzItem::class.java))
                    "q" -> getQmContent(position,engineItem.data)
                }
            }
        }
    }

    /*
    * 获取热站内容
    * */
    private fun getNrzContent(position: Int, nrzItem: NrzItem){

        // KEY carries the search keyword into the source's request and rules.
        val vars = VarHelper(errorListener).apply { putEn("KEY",nKeyword) }

        val cb = object : NexCallback {

            override fun stateChange(state: State, msg: String) {
                if(state == State.fail){
                    throw Exception(msg)
                }
            }

            override fun getVarHelper(): VarHelper = vars

            override fun onComplete(item: NexParserItem, cacheTime: Long, result: NexResultItem?) {
                // Each parsed node becomes one row through addNrzData, and then onComplete
                // publishes the engine's rows.
                result!!.node!!.forEach{
                    addNrzData(position,nrzItem,it)
                }
                onComplete(position)
            }

            override fun onFail(item: NexParserItem, msg: String) {

            }
        }
        val nex = NexHelper(errorListener).also {
            it.inin(cb)
        }

        // A single parser named list, with its value and leaf rules taken from the list entries of
        // nrzItem.vars.
        val phaseItem = NexParserItem("list",OItemUtils.getValue(nrzItem.vars,"list"))
        phaseItem.leaf = NexUtils.pOItemEx(nrzItem.vars,"list")
        nex.setParserItems(phaseItem)
        nex.baseUrl = nrzItem.net!!.url
        nex.start(nrzItem.net)

    }

    private fun addNrzData(itemPosition: Int,item: NrzItem,result: NexResultItem){
        // A result without nodes adds no row.
        if(result.node == null) return
        // A list source gives view 0 with an image and 1 without. Video and reader sources give view 2 with
        // an image and 1 without. Any other type gives view 0.
        val type = if(item.type == NrzType.list){
            if(J.empty(NexUtils.getValue(result.node,"img"))) 1 else 0
        }else if(item.type == NrzType.video || item.type == NrzType.read){
            if(J.empty(NexUtils.getValue(result.node,"img"))) 1 else 2
        }else 0
        val childItems = OItemUtils.pNexResultItem(result.node) ?: arrayListOf()

        val  lastItem = OItem()

        // Each row gets an extra link entry showing the source name in coloured HTML, followed by
        // the row's url, so a merged list shows where each hit came from.
        lastItem.a = "link"
        lastItem.v = "<font color='#48D1CC'>${item.name}</font>"
        lastItem.v += "  ${OItemUtils.getValue(childItems,"url")}"
        childItems.add(lastItem)

        var z = 0F

        val name = OItemUtils.getValue(childItems,"name") ?: ""

        // z scores how close the row's name is to the keyword; it stays 0 when either one is
        // empty.
        if(name.length > 0 && nKeyword != ""){
            z = UTextDistanceUtils.getSimilarityRatio(name,nKeyword)
        }

        nEnginsList[itemPosition].result.add(NrzListItem().also {
            it.viewType = type
            it.results = childItems
            it.z = z
        })
    }

    private fun getQmContent(position: Int,sign: String){
        // Each throw here aborts the task, and onError then marks the engine failed.
        val item = QmManager.readMainJson(sign) ?: throw Exception("找不到引用的轻站，可能该轻站已被删除")
        val mou = QmManager.readMouItem(item.sign,item.search) ?: throw Exception("欲引用的轻站未设定搜索模块")

        // Only list modules (type 1) can serve as a search module.
        if(mou.type != 1) throw Exception("暂不支持非列表模块作搜索模块的轻站")

        val vars = VarHelper(errorListener).also {
            it.putEn("KEY",nKeyword)
            // PN 1 requests the first page only.
            it.putEn("PN","1")
        }
        val list = Gson().fromJson(mou.attr, QmList::class.java) ?: throw Exception("欲引用的轻站无法被解析，可能其已损坏")
        // getNexHost turns the module's host into the source item that nex.start loads.
        val item2 = QUtils.getNexHost(mou.host, null, vars, item) ?: throw Exception("欲引用的轻站无法被解析，未定义数据源加载方式")

        val cb = object : NexCallback{

            override fun stateChange(state: State, msg: String) {
                if(state == State.fail){
                    throw Exception(msg)
                }
            }

            override fun getVarHelper(): VarHelper = vars

            override fun onComplete(item: NexParserItem, cacheTime: Long, result: NexResultItem?) {

                // Only results signed list become rows. Any other sign still counts the engine as
                // finished.
                if(result!!.sign == "list"){
                    val listItems = arrayListOf<NrzListItem>()
                    result.node!!.forEach {
                        // Rows without img use view 1. With an image, a QmList row above 1 gives
                        // view 2, otherwise view 0. Example: row 3 with an image gives 2.
                        val type = if(J.empty(NexUtils.getValue(it.node,"img"))) 1
                        else if(list.row > 1) 2 else 0
                        val childItems = OItemUtils.pNexResultItem(it.node) ?: arrayListOf()

                        val  lastItem = OItem()

                        lastItem.a = "link"
                        lastItem.v = "<font color='#48D1CC'>${nEnginsList[position].name}</font>"
                        lastItem.v += "  ${OItemUtils.getValue(childItems,"url")}"
                        childItems.add(lastItem)

                        listItems.add(NrzListItem().also {
                            it.viewType = type
                            it.results = childItems
                        })
                    }
                    // Replaces the engine's rows rather than appending, unlike the n path.
                    nEnginsList[position].result = listItems
                }

                onComplete(position)
            }

            override fun onFail(item: NexParserItem, msg: String) {

            }

        }
        val nex = NexHelper(errorListener).also {
            it.inin(cb)
        }

        // The module's list instruction must hold an inner list item with a non-empty rule, and
        // that item becomes the root parser.
        val phaseListItem = OItemUtils.get(mou.ins, "list") ?: throw Exception("欲引用的轻站无法被解析，可能其已损坏")
        val item3 = NexUtils.oItem2NexItem(OItemUtils.get(phaseListItem, "list") ?: OItem())
        if(item3.rule == "") throw Exception("欲引用的轻站无法被解析，未定义解析接口")
        item3.leaf = arrayListOf()
        // The items exGet returns for these four names become leaf parsers under the root.
        OItemUtils.exGet(phaseListItem,
            "next","list","prev","tail").forEach {
            item3.leaf!!.add(NexUtils.oItem2NexItem(it))
        }
        nex.setParserItems(item3)
        // Only a NetItem source supplies a baseUrl; other sources leave it unset.
        if(item2 is NetItem){
            nex.baseUrl = item2.url ?: ""
        }
        nex.start(item2)
    }

    /**
     * Called once per engine from its parser callback. It adds the engine's row count to
     * allItemSize and counts the engine finished. It then appends the rows to listData inside
     * App.thread, but only while curSelectItem is 0, as inin sets it.
     */
    fun onComplete(position: Int) {
        allItemSize += nEnginsList[position].result.size
        onEngineFinished()
        App.thread {
            if(curSelectItem == 0) nEnginsList[position].result.forEach { listData.addItem(it) }
            val list = ListItem(nEnginsList[position].name)
            list.name = "${list.name} ${nEnginsList[position].result.size}"
        }
    }


}
