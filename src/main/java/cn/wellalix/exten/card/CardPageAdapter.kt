/*
 * Shows a list of CardSql cards in a multi-type adapter, picking a layout by itemType and drawing
 * each card's entries as a list, a tag list or a looping banner. Entries load lazily: when a
 * card's resultList is null, convert calls loadCardItems. That method fills resultList from stored
 * JSON, an online search or the browsing history, then posts notifyItemChanged so the card binds
 * again and draws the cached list. Tag-list clicks go through openItem, which fires onBeforeOpen
 * and then either runs a search or loads a URL through Manager.
 */
package cn.wellalix.exten.card

import android.os.Handler
import android.view.View
import app.card.data.CardSearcher
import app.card.ui.CardItemClickListener
import app.card.ui.CardItemLongClickListener
import app.card.ui.CardItemProvider
import app.card.ui.CardPageClickListener
import app.net.util.StateRecorder
import app.net.state.OItemListKt as ItemUtils
import cn.wellalix.config.App
import cn.wellalix.config.item.OItem2
import cn.wellalix.config.sql.CardSql
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.extensions.nrz.NrzType
import cn.wellalix.utils.Manager
import cn.wellalix.widget.TagListView
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhpan.bannerview.BannerViewPager
import org.litepal.LitePal

class CardPageAdapter(data: MutableList<CardSql>) : BaseMultiItemQuickAdapter<CardSql, BaseViewHolder>(data) {

    /**
     * Subclassing TypeToken keeps the generic List<OItem2> type at runtime, so Gson can build
     * typed elements despite type erasure.
     */
    class ItemListType:TypeToken<List<OItem2>>()

    /**
     * Called just before openItem starts a search or loads a URL; when null, it is skipped.
     */
    var onBeforeOpen: (() -> Unit)? = null

    /**
     * @param helper 卡片的布局
     * @param sql 卡片的数据
     * 读取卡片中的元素，更新同步到卡片中进行展示
     */
    private fun loadCardItems(helper: BaseViewHolder, sql: CardSql) {
        // Any sql.type other than 0, 1 or 2 loads nothing, so resultList stays null and each later
        // bind calls this method again.
        when (sql.type) {
            //直接读取本地
            0->{
                try {
                    // If parsing throws, the catch below leaves resultList null, so the next bind
                    // of this card tries again.
                    val r:MutableList<OItem2> = Gson().fromJson(sql.value,ItemListType().type)

                    sql.resultList = ArrayList()
                    for (n in r){
                        val l = ListItem()
                        l.name = n.a
                        l.url = n.v
                        // The same value fills both url and msg, so the entry shows its link as
                        // its message text.
                        l.msg = n.v
                        l.img = n.t

                        sql.resultList!!.add(l)
                    }

                    // Local data is ready at once, but this runs during convert, so the refresh is
                    // posted rather than sent during the bind.
                    refreshLater(helper.layoutPosition)
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
            //1读取在线
            1->{

                try {
                    val i = object : StateRecorder() {
                        override fun addRecord(name: String, msg: String, targetCode: String) {
                            // A logged record turns into an error shown under the card name. The
                            // empty resultList then stops later binds from starting the search
                            // again.
                            if (helper.getView<View>(R.id.ttName) != null) {
                                helper.setText(R.id.ttName, "${sql.name}\n error:$name")
                                sql.resultList = ArrayList()
                                refreshLater(helper.layoutPosition)
                            }

                        }
                    }

                    //创建插旗读取器
                    var z: NrzItem = Gson().fromJson(sql.value, NrzItem::class.java)
                    //开始读取，传入读取的对象，超时时间，加载的是哪个旗帜,日志记录器,结果函数
                    CardSearcher.search(z, 3600L, "", i) { s, m ->
                        if (s == cn.wellalix.config.type.State.complete) {
                            //将读取到卡片中元素转换为打开链接可用的格式
                            var n1 = ArrayList<ListItem>()
                            for (n in m) {
                                val nn = ListItem()
                                // Missing keys become empty strings, so a ListItem never holds
                                // null name, img or msg here.
                                nn.name = ItemUtils.getValueByKey(n.items, "name") ?: ""
                                nn.img = ItemUtils.getValueByKey(n.items, "img") ?: ""
                                nn.msg = ItemUtils.getValueByKey(n.items, "msg") ?: ""
                                // Search-tag entries carry no URL. The name becomes "so:<name>", which
                                // openItem turns back into a search, for example "so:cat" searches
                                // for "cat".
                                if (z.type == NrzType.searchtag) {
                                    nn.url = "so:${nn.name}"
                                } else {
                                    nn.url = ItemUtils.getValueByKey(n.items, "url") ?: ""
                                }
                                n1.add(nn)
                            }
                            // Results are stored only when the state is complete. Other states
                            // leave resultList as it was, so a card that gets neither a result nor
                            // an error record keeps loading on each bind.
                            sql.resultList = n1
                            refreshLater(helper.layoutPosition)
                        }
                    }

                } catch (E: Exception) {
                }
            }
            //历史记录
            2->{
                // Builds the list from the 16 newest history rows, newest first, reading only
                // name, id and url.
                sql.resultList = ArrayList()

                for (h in LitePal
                    .select("name", "id", "url")
                    .order("time desc")
                    .limit(16)
                    .find(HistorySql::class.java)){
                    val n = ListItem()
                    n.name = h.name
                    n.url = h.url
                    n.id = h.id.toInt()
                    // The url doubles as the message. A null url gives an empty message.
                    n.msg = n.url ?: ""
                    sql.resultList!!.add(n)
                }

                // History is read synchronously, so, as with local data, the redraw is posted
                // instead of sent during the bind.
                refreshLater(helper.layoutPosition)
            }
        }
    }

    /**
     * The Handler is made on the calling thread's looper, and the post only happens inside
     * App.withActivity. Posting delays notifyItemChanged until the current bind has returned.
     */
    fun refreshLater(position:Int){
        App.withActivity{
            Handler().post(object:Runnable{
                override fun run() {
                    this@CardPageAdapter.notifyItemChanged(position)
                }
            })

        }

    }

    override fun convert(helper: BaseViewHolder?, data: CardSql?) {
        //卡片链接对象
        var sql = data

        // Holders are recycled, so each bind below resets visibility, adapters and listeners
        // rather than relying on earlier state.
        if (sql == null || helper==null) return

        //设置标题名称
        if(helper.getView<View>(R.id.ttName)!=null){
            // Only the value 1 hides the title. Any other value shows it with the card name.
            if (sql.hideName==1){
                helper.getView<View>(R.id.ttName).visibility = View.GONE
            }else{
                helper.getView<View>(R.id.ttName).visibility = View.VISIBLE
                helper.setText(R.id.ttName,sql.name)
            }
        }


        when(sql.itemType){
            // Types 0 and 3 share one ListView layout and differ only in the item layout passed to
            // setupAdapter.
            0,3->{

                var listView = helper.getView<ListView>(R.id.listView)
                when(sql.itemType){
                    0->listView.setupAdapter(R.layout.card_vue_item_card,2)
                    3->listView.setupAdapter(R.layout.card_vue_item_tag2)
                }
                listView.isNestedScrollingEnabled = false
                listView.nAdapter?.apply {
                    enableCheck = true
                }
                listView.nAdapter?.setOnItemClickListener(CardItemClickListener(this,listView,sql))
                listView.nAdapter?.setOnItemLongClickListener(CardItemLongClickListener(this,helper))

                // First bind example: resultList is null, so loadCardItems fills it and posts a
                // refresh. The second bind then reaches the else branch and shows the list.
                when(sql.resultList){
                    null->{
                        loadCardItems(helper,sql)
                    }
                    else->{
                        listView.set(sql.resultList!!)
                    }
                }

            }
            1->{
                var listView = helper.getView<TagListView>(R.id.listView)
                listView.applyStyle(R.layout.card_vue_item_tag)
                // Clearing first stops a rebind from adding the same tags a second time.
                listView.clear()
                listView.setOnItemLongClickListener { view, position, id ->
                    App.withActivity {
                    }

                }
                listView.setOnItemClickListener { view, position, id ->
                    listView.getList()[position]?.apply {
                        openItem(this@CardPageAdapter,this,sql)
                    }
                }
                when(sql.resultList){
                    null->{
                        loadCardItems(helper,sql)
                    }
                    else->{
                        listView.addItems(sql.resultList!!)
                    }
                }
            }
            2->{
                // Type 2 shows entries as a looping banner with no indicator and sends page clicks
                // to CardPageClickListener with this card.
                var bannerViewPager = helper.getView<BannerViewPager<ListItem>>(R.id.banner)
                bannerViewPager.apply {
                    setCanLoop(true)
                    adapter = CardItemProvider()
                    setScrollDuration(4)
                    setOnPageClickListener(CardPageClickListener(this@CardPageAdapter,sql))
                    setIndicatorVisibility(View.GONE)
                }.create()
                App.withActivity {
                    bannerViewPager.setLifecycleRegistry(it.lifecycle)
                }
                when(sql.resultList){
                    null->{
                        loadCardItems(helper,sql)
                    }
                    else->{
                        // Banner copies keep only name and img. Page clicks therefore get the card
                        // itself, not a url from these copies.
                        var list = mutableListOf<ListItem>()
                        for (n in sql.resultList!!){
                            var nl2 = ListItem()
                            nl2.name = n.name
                            nl2.img = n.img
                            list.add(nl2)
                        }
                        bannerViewPager.refreshData(list)
                        // The loop starts only after the cached list is passed to the banner. A
                        // first bind with no data only starts the load.
                        bannerViewPager.startLoop()
                    }
                }
            }

        }
    }

    /**
     * Maps each itemType to a layout. Types 0 and 3 share the card layout. Type -1 has no branch
     * in convert, so for it only the title step runs.
     */
    init {
        addItemType(2,R.layout.card_banner)
        addItemType(1,R.layout.card_item_tag)
        addItemType(0,R.layout.card_item_card)
        addItemType(3,R.layout.card_item_card)
        addItemType(-1,R.layout.card_item_add)
    }

    companion object{
        @JvmStatic fun openItem(adapter: CardPageAdapter,item: ListItem,sql: CardSql){
            Manager.apply {
                // An url of just "so:" passes an empty query to the search. A null url goes to
                // loadUrl as an empty string.
                if (item.url?.startsWith("so:") == true){
                    adapter.onBeforeOpen?.invoke()
                    searchSogou(item.url!!.substring(3),false)
                }else{
                    adapter.onBeforeOpen?.invoke()
                    loadUrl(item.url ?: "")
                }
            }
        }
    }
}
