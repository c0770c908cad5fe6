/*
 * Shows one video entry: a header with name, info, link and cover, a row of source tabs, a grid of
 * episodes, a row of resolved play addresses, and a choice of how to play the chosen address.
 * onCreateView builds the page from its arguments, which hold a plain name and URL, an E2VideoItem
 * saved as JSON in a temp file, or a saved VideoSql id. Each path goes through bindVideoSql, which
 * ties the page to a stored VideoSql record holding catalog, episode and progress positions plus
 * bookmark and history links. Choosing an episode runs playItem, which either starts parsing or
 * lists addresses cached in playItemMap under a "catalog-episode" key. setPlayCode then hands the
 * chosen address to the player picked by AppInfo.videoPlayMode, and the lifecycle methods pause,
 * resume and release the embedded players and web parser views.
 */
package cn.wellalix.page.videoplayer

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.SimpleItemAnimator
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItems
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HistorySql
import cn.wellalix.config.sql.VideoSql
import cn.wellalix.config.type.State
import cn.wellalix.dialog.ErrorLogDialog
import cn.wellalix.page.Page
import cn.wellalix.page.videoplayer.item.E2VideoItem
import cn.wellalix.page.videoplayer.list.PlayListView
import cn.wellalix.page.videoplayer.list.VideoPlayListItem
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.FloatPlayerUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.WidgetUtils
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.wellalix.utils.net.nex.jx.NexParserItem
import cn.wellalix.widget.VideoParserVue
import cn.wellalix.widget.X5PlayView
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.IGridLayoutManager
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.YListView
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.net.util.StateRecorder
import app.net.state.getValueByKey
import app.video.parser.SortListParser
import app.data.model.NamedUrl
import app.player.FloatVideoPlayer
import cn.nr19.u.utils.Fun
import app.ui.TickTimer
import app.ui.UrlParser
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.ui.substringBeforeLast
import app.ui.AppUtils2 as CommonUtils
import org.litepal.LitePal

class VideoPage : Page() {

    lateinit var root: ViewGroup

    /**
     * Created only by loadE2Item when the item has a list rule, and both report to callback; on
     * plain-URL pages they stay null, so every use goes through a safe call.
     */
    var varHelper: VarHelper? = null
    var nexHelper: NexHelper? = null
    /**
     * Catalogs shown as tabs: each entry's a is the tab label and its s holds the episodes (label
     * a, link v). Only setPlayList assigns it, and showPlayCatalog indexes it by catalog position.
     */
    private var playList: List<OItems>? = null
    /**
     * The stored record for this page. Most methods dereference it with !!, so bindVideoSql or the
     * sqlId branch of onCreateView must set it before setPlayList, playItem, showPlayCatalog or
     * the bookmark button run.
     */
    var sql: VideoSql? = null
    var videoItem: E2VideoItem? = null
    /**
     * The embedded player for mode 1. Before starting, setPlayCode releases whichever of player
     * and x5Player the chosen mode does not use.
     */
    var player: FloatVideoPlayer? = null
    var x5Player: X5PlayView? = null
    var pendingUrl: String? = null

    @BindView(R.id.frameInfo)
    lateinit var frameInfo: ViewGroup

    @BindView(R.id.frameWebParser)
    lateinit var frameWebParser: FrameLayout

    @BindView(R.id.frameDf)
    lateinit var frameDf: FrameLayout

    @BindView(R.id.imgPic)
    lateinit var imgPic: ImageView

    @BindView(R.id.ttName)
    lateinit var ttName: TextView

    @BindView(R.id.ttInfo)
    lateinit var ttInfo: TextView

    @BindView(R.id.ttTitle)
    lateinit var ttTitle: TextView

    @BindView(R.id.ttLink)
    lateinit var ttLink: TextView

    @BindView(R.id.listItemCode)
    lateinit var listItemCode: YListView

    @BindView(R.id.ttBookmark)
    lateinit var ttBookmark: TextView

    @BindView(R.id.ttItemCode)
    lateinit var ttItemCode: TextView

    @BindView(R.id.listPlayCode)
    lateinit var listPlayCode: ListView

    @BindView(R.id.listPlayList)
    lateinit var listPlayList: PlayListView

    @BindView(R.id.btnSpeed)
    lateinit var btnSpeed: TextView

    @BindView(R.id.btn后台)
    lateinit var btn后台: TextView

    @BindView(R.id.framePlayMode)
    lateinit var framePlayMode: RadioGroup

    /**
     * Stopped in onDestroyView so it no longer ticks once the views are gone.
     */
    var disposable: TickTimer? = null

    /** 解析提示文本，计时器每秒把它显示在 ttItemCode 上 */
    var tipsText: String? = null

    /**
     * Shared by varHelper and nexHelper; the btnMlog dialog displays its states.
     */
    val callback: StateRecorder = VideoPageHelper()

    /**
     * Key of the episode being played, built as "catalog-episode", e.g. "0-3". It is empty when
     * nothing is chosen. showParserTips drops updates whose sign differs, so results for an
     * episode the user has left are not shown.
     */
    var playKey: String = ""

    var playName: String = ""

    /**
     * Index of the address last passed to setPlayCode, or -1 for none. Resetting it to -1 is what
     * lets setPlayCode run again for the same index.
     */
    private var playIndex: Int = -1

    /**
     * Resolved addresses per playKey. playItem reuses an entry instead of parsing again, and
     * playVideo fills an entry with a single address.
     */
    var playItemMap: MutableMap<String, List<NamedUrl>> = HashMap()

    /**
     * Read only in startWebviewParser, where a non-empty value is turned into the parser view's
     * user agent.
     */
    private var userAgent: String = ""

    /**
     * Read once from the saved preference and flipped by btn后台. While true, onPause and onResume
     * leave the players running.
     */
    private var backgroundPlay = CommonUtils.getBoolean("BOFANGQI_HOUTAI_BOFANG", false)

    /**
     * Reused by showPlayCatalog only to measure episode labels at 14dp.
     */
    val textPaint = Paint()

    /**
     * Builds the arguments that the finally block of onCreateView reads.
     */
    companion object Factory {
        // Writes the item as JSON to a temp file named by the MD5 of "video" plus nanoTime, then
        // stores the path under "e2Path". onCreateView restores the item from that file.
        fun createFromE2Item(e2Video: E2VideoItem): VideoPage = VideoPage().apply {
            arguments = Bundle()
            val itempath = AppInfo.pendingTmpPath + Fun.getMD5("video" + System.nanoTime())
            FileIOUtils.writeFileFromString(itempath, GsonUtils.toJson(e2Video))
            arguments!!.putString("e2Path", itempath)
            arguments!!.putSerializable("e2", e2Video)
        }

        // A non-empty playUrl selects the first branch in onCreateView. With isWebParser set, the
        // URL is wrapped in an E2VideoItem marked as a web parser; otherwise it is passed to
        // loadPlayUrl.
        fun createFromUrl(name: String, url: String, isWebParser: Boolean): VideoPage = VideoPage().apply {
            arguments = Bundle()
            arguments!!.apply {
                putString("playName", name)
                putString("playUrl", url)
                putBoolean("isWebParser", isWebParser)
            }
        }
    }


    /**
     * Finds or creates the record for this name and URL. An existing record restores the bookmark
     * label, the saved play list (without playing) and the info text. Unless noRecordMode is on,
     * it then updates or creates a type 8 history row and links its id. Last, it colours btn后台 to
     * match the background flag.
     */
    private fun bindVideoSql(name: String, url: String, imgurl: String) {
        // The Elvis operator keeps a record already loaded by the sqlId branch, so that record is
        // reused instead of being looked up again by name and URL.
        sql = sql ?: LitePal.where("name=? and url=?", name, url)
            .findFirst(VideoSql::class.java)
        if (sql == null) {
            sql = VideoSql()
            sql!!.name = name
            sql!!.url = url
            sql!!.info = ttInfo.text.toString()
            // Bookmark and history rows point back here through this sign, so the same name and
            // URL always give the same value.
            sql!!.sign = Fun.getMD5("video" + name + url)
            sql!!.save()
        } else {
            // 0 means not bookmarked; any other value is the id of the Bookmark row.
            if (sql!!.bookmarkRecord != 0L) {
                ttBookmark.isSelected = true
                ttBookmark.text = "已收藏"
            }
            // A stored list that fails to parse only prints the error, and the page carries on
            // with no catalogs.
            if (!CommonUtils.isEmptyText(sql!!.playListJson)) {
                try {
                    val list = Gson().fromJson<List<OItems>>(
                        sql!!.playListJson,
                        object : TypeToken<List<OItems>>() {}.type
                    )
                    // autoPlay is false, so restoring a saved list only redraws the tabs and grid;
                    // no playback starts here.
                    setPlayList(list, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Text the caller already placed in the header is kept; the stored info fills it only
            // when it is empty.
            if (ttInfo.length() == 0) {
                ttInfo.text = Html.fromHtml(sql!!.info ?: "")
            }
        }
        if (!AppInfo.noRecordMode) {
            // historyRecord is 0 for a new record, and LitePal.find returns null when no row has
            // that id, so a fresh HistorySql is used then.
            val hisql = LitePal.find(HistorySql::class.java, sql!!.historyRecord) ?: HistorySql()
            hisql.apply {
                time = System.currentTimeMillis()
                type = 8
                this.name = name
                this.imgUrl = imgurl
                value = sql!!.sign
                this.url = sql!!.url
                save()
            }
            // The history row is saved first so its id is assigned before the record stores it.
            sql!!.historyRecord = hisql.id.toLong()
            sql!!.save()
        }
        btn后台.isSelected = backgroundPlay
        if (backgroundPlay) {
            CommonUtils.setTextColor(btn后台, App.getColor(R.color.select))
        } else {
            CommonUtils.setTextColor(btn后台, App.getColor(R.color.name))
        }
    }


    /**
     * Replaces the catalogs, rebuilds the tab row and shows the saved catalog. It plays only in
     * modes 1, 2 and 3, and only when the saved positions exist. Example: with curCatalogPosition
     * 1, a catalog holding 5 episodes and curPlayPosition 4, episode 4 plays; with curPlayPosition
     * 5, nothing plays. The other modes wait for a tap.
     */
    fun setPlayList(list: List<OItems>, autoPlay: Boolean) {
        playList = list
        listPlayCode.clear()
        for (items in playList!!) {
            listPlayCode.add(ListItem(items.a))
        }
        // showPlayCatalog falls back to catalog 0 when the saved position is beyond the new list.
        showPlayCatalog(sql!!.curCatalogPosition)
        if (autoPlay && (AppInfo.videoPlayMode == 2 || AppInfo.videoPlayMode == 3 || AppInfo.videoPlayMode == 1)) {
            if (list.size > sql!!.curCatalogPosition && list[sql!!.curCatalogPosition].s.size > sql!!.curPlayPosition) {
                playItem(sql!!.curPlayPosition)
            }
        }
    }

    //初始化自E2中读取的信息
    private fun loadE2Item(e2: E2VideoItem) {
        // Reads name, url, img and msg from prevVars, falling back to the item's own name and URL.
        // It then binds the record and keeps the item's JSON in p2Json so that the sqlId branch
        // can rebuild it. With no list rule, the item URL is played as a single address; otherwise
        // a parser tree is built and started.
        videoItem = e2

        PAGE_NAME = getValueByKey(e2.prevVars, "name") ?: ""
        val url = getValueByKey(e2.prevVars, "url") ?: ""
        val path = getValueByKey(e2.prevVars, "img") ?: ""
        //过滤name中的HTML字段
        PAGE_NAME = PAGE_NAME.replace(Regex("<(/|)\\w+[^>]*>"), "")
        PAGE_URL = url
        // An empty name falls back to e2.name. An empty url falls back to e2.url.
        if (PAGE_NAME == "") {
            PAGE_NAME = e2.name
        }
        if (PAGE_URL == "" && e2.url != "") {
            PAGE_URL = e2.url
        }
        ttName.text = PAGE_NAME
        ttTitle.text = PAGE_NAME
        ttInfo.text = Html.fromHtml(getValueByKey(e2.prevVars, "msg") ?: "")
        // Falls back to the URL when msg is missing or turns into empty text.
        if (ttInfo.text.toString() == "") ttInfo.text = PAGE_URL
        ttLink.text = PAGE_URL
        AppUtils.loadImage(ctx, imgPic, path)
        bindVideoSql(PAGE_NAME, PAGE_URL, path)

        // Set on the record in memory; a later save, such as in playItem or onPause, writes it to
        // the database.
        sql!!.p2Json = Gson().toJson(e2)

        //没有列表规则时直接作为播放地址
        if (e2.e2_list_item.isEmpty()) {
            // Uses e2.name and e2.url, not the prevVars values. bindVideoSql runs again inside and
            // keeps the record already bound above.
            loadPlayUrl(e2.name, e2.url)
        } else {
            val hc = VideoPageInitViewCallback(this)
            //变量助手
            varHelper = VarHelper(callback)

            //建立nex助手
            nexHelper = NexHelper(callback)
            val lis = ArrayList<OItems>()
            // Both variable sets are loaded before nexHelper.start runs.
            varHelper!!.putUns(e2.vars)
            varHelper!!.putEns(e2.prevVars)
            val result = ""
            //定义解析器
            nexHelper!!.setResultListener(SortListParser(this, hc, lis, result))

            //建立分类
            val sort = NexParserItem("sort", e2.e2_list_catalog)
            sort.leaf = mutableListOf()
            // An empty catalog rule defaults to ".all()".
            if (CommonUtils.isEmpty(sort.rule)) sort.rule = ".all()"

            //建立分类名称
            sort.leaf!!.add(NexParserItem("s_name", e2.e2_list_catalog_name))

            //建立列表
            val list = NexParserItem("list", e2.e2_list_item)
            list.leaf = mutableListOf()

            list.leaf!!.apply {
                //建立名称
                add(NexParserItem("name", e2.e2_list_item_name))

                //建立链接
                add(NexParserItem("url", e2.e2_list_item_url))
            }

            sort.leaf!!.add(list)

            // 建立 信息
            if (!CommonUtils.isEmpty(e2.e2_info)) {
                // The info parser is added as a second root only when the item has an info rule.
                nexHelper!!.setParserItems(sort, NexParserItem("info", e2.e2_info))
            } else nexHelper!!.setParserItems(sort)

            // 初始化
            val code: Any = if (!CommonUtils.isEmpty(e2.code)) e2.code!!
            else e2.net ?: return

            // 开始处理
            nexHelper!!.start(code)
        }
    }

    @SuppressLint("NewApi")
    @OnClick(
        R.id.btnBack,
        R.id.btnMlog,
        R.id.btn后台,
        R.id.btnSpeed,
        R.id.ttInfo,
        R.id.ttBookmark,
        R.id.ttPlayCodeUrl
    )
    fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> Manager.goBack()

            R.id.btnMlog -> runIfAdded { hc ->
                val mlog = ErrorLogDialog(callback.states)
                mlog.show(hc.supportFragmentManager, null)
            }

            // The choice is stored in AppInfo.videoSpeed and applied to whichever player exists.
            // The X5 view gets the string, and the embedded player's controller gets a float, e.g.
            // "1.25" → 1.25f.
            R.id.btnSpeed -> {
                val tag = listOf("0.5", "1.0", "1.25", "1.5", "2", "2.5", "3.0", "4.0")
                DiaUtils.redio_mini(tag, UView.getX(v), UView.getY(v)) {
                    AppInfo.videoSpeed = tag[it]
                    btnSpeed.text = "倍速：${tag[it]}"
                    x5Player?.setSpeed(tag[it])
                    player?.let { p ->
                        val controller = p.controller
                        controller?.setSpeed(tag[it].toFloat())
                    }
                }
            }

            // The toggle is saved at once; it takes effect at the next onPause or onResume.
            R.id.btn后台 -> {
                backgroundPlay = !backgroundPlay
                CommonUtils.putBoolean("BOFANGQI_HOUTAI_BOFANG", backgroundPlay)
                btn后台.isSelected = backgroundPlay
                if (backgroundPlay) {
                    CommonUtils.setTextColor(btn后台, App.getColor(R.color.select))
                } else {
                    CommonUtils.setTextColor(btn后台, App.getColor(R.color.name))
                }
            }

            R.id.ttInfo -> DiaUtils.showMessage(ttInfo.text.toString())

            // Removing a bookmark deletes every type 8 Bookmark row carrying this record's sign.
            // Adding one saves a new row and keeps its id in bookmarkRecord, which bindVideoSql
            // checks to restore the label.
            R.id.ttBookmark -> {
                if (sql!!.bookmarkRecord != 0L) {
                    LitePal.deleteAll(
                        Bookmark::class.java,
                        "type=? and value=?",
                        8.toString(),
                        sql!!.sign
                    )
                    sql!!.bookmarkRecord = 0
                    sql!!.save()
                    ttBookmark.isSelected = false
                    ttBookmark.text = "收藏"
                    CommonUtils.setTextColor(ttBookmark, App.getColor(android.R.color.white))
                } else {
                    val book = Bookmark().apply {
                        name = sql!!.name
                        type = 8
                        url = sql!!.url
                        time = System.currentTimeMillis()
                        value = sql!!.sign
                    }
                    book.save()
                    sql!!.bookmarkRecord = book.id
                    sql!!.save()
                    ttBookmark.isSelected = true
                    ttBookmark.text = "已收藏"
                    CommonUtils.setTextColor(ttBookmark, App.getColor(R.color.text))
                }

            }

            // Shows the current play address with copy and cancel buttons; button index 0 copies
            // it to the clipboard.
            R.id.ttPlayCodeUrl -> {
                DiaUtils.text(
                    ttItemCode.text.toString(),
                    App.getStringRes(R.string.copy),
                    App.getStringRes(R.string.cancel)
                ) {
                    if (it == 0) {
                        val context = App.getContext()
                        val text = ttItemCode.text.toString()
                        try {
                            (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = text
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        App.toast(App.getStringRes(R.string.tipsCopyComplete))
                    }
                }
            }
            else -> App.toast("无操作")
        }
    }

    /**
     * Binds the views, sets up the address and tab lists and restores the play mode. Any exception
     * returns an error TextView instead. The finally block runs after the returned view is chosen,
     * in both cases, and loads content from the arguments.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = try {
        root = inflater.inflate(R.layout.page_video, null) as ViewGroup
        ButterKnife.bind(this, root)

        listItemCode.initAdapter(R.layout.item_tag)

        // 数据代码
        listItemCode.nAdapter?.let { adapter ->
            adapter.maxWidth = App.getColor(R.color.text)
            adapter.minWidth = App.getColor(R.color.select)
            adapter.cornerRadius = R.drawable.item_tag
            adapter.heightMode = R.drawable.item_tag_select
            adapter.onItemClickListener = VideoPageClickListener(0, this)
            adapter.onItemLongClickListener = VideoPageItemLongClickListener(this)
        }
        listItemCode.visibility = View.GONE
        ttItemCode.text = ""
        // 数据按钮
        listPlayCode.initList(R.layout.item_playcode_tab, 1, true)
        listPlayCode.nAdapter?.let { adapter ->
            adapter.selectColor = App.getColor(R.color.kuanlv)
            adapter.textColor = App.getColor(R.color.text)
            adapter.onItemClickListener = VideoPageClickListener(1, this)
        }

        btnSpeed.text = "倍速：${AppInfo.videoSpeed}"

        //播放方式选择
        for (i in 0 until framePlayMode.childCount) {
            val view = framePlayMode.getChildAt(i)
            if (view is RadioGroup) {
                view.setOnCheckedChangeListener(VideoPageModeChangeListener(this, i))
            }
        }

        // 播放方式
        if (AppInfo.videoPlayMode == 2) {
            if (AppInfo.isX5Loaded) setPlayMode(2)
            else setPlayMode(1)
        } else setPlayMode(AppInfo.videoPlayMode)
        // Indexed by mode − 1, e.g. mode 3 checks modeFloat; the range check keeps other modes
        // from indexing out of bounds.
        val radioButtons = intArrayOf(
            R.id.modeDefault, R.id.modeX5, R.id.modeFloat, R.id.modeDlna,
            R.id.modeDownload, R.id.modeApp, R.id.modeMx, R.id.modeIdm
        )
        if (AppInfo.videoPlayMode in 1..8) {
            root.findViewById<RadioButton>(radioButtons[AppInfo.videoPlayMode - 1]).isChecked =
                true
        }

        root
    } catch (e: Exception) {
        e.printStackTrace()
        val view = View.inflate(inflater.context, R.layout.page_error, null) as TextView
        view.text = e.toString()
        view
    } finally {
        // Branches are tried in this order: playUrl, then e2Path, then sqlId. arguments must be
        // set, as both factory methods do.
        arguments!!.apply {
            val playUrl = getString("playUrl", "")
            if (!playUrl.isNullOrEmpty()) {
                //arguments赋值
                val name = getString("playName")!!
                val url = getString("playUrl")!!
                if (getBoolean("isWebParser", false)) {
                    E2VideoItem().apply {
                        this.url = url
                        this.name = name
                        isWebPraser = true
                        loadE2Item(this)
                    }
                } else {
                    //赋予初始ui
                    loadPlayUrl(name, url)
                }
                PAGE_NAME = name
                PAGE_URL = "video"
            } else if (!getString("e2Path", "").isNullOrEmpty()) {
                try {
                    val str = FileIOUtils.readFile2String(getString("e2Path"))
                    loadE2Item(GsonUtils.fromJson(str ?: "", E2VideoItem::class.java))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                //否则从数据库读取
                val id = getLong("sqlId", 0)
                if (id != 0L) {
                    this@VideoPage.sql = LitePal.find(VideoSql::class.java, getLong("sqlId"))
                    // An empty p2Json marks a record made from a plain URL, which is replayed
                    // through loadPlayUrl; otherwise the stored E2VideoItem is rebuilt.
                    if (this@VideoPage.sql!!.p2Json == "") {
                        loadPlayUrl(
                            this@VideoPage.sql!!.name,
                            this@VideoPage.sql!!.url
                        )
                    } else {
                        val item = Gson().fromJson(
                            this@VideoPage.sql!!.p2Json,
                            E2VideoItem::class.java
                        )
                        loadE2Item(item)
                    }
                }
            }
        }
    }

    /**
     * Kills the web parser views, stops the timer and releases both players before the views are
     * destroyed.
     */
    override fun onDestroyView() {
        frameWebParser.children.forEach {
            if (it is VideoParserVue) {
                it.kill()
            }
        }
        disposable?.stop()
        releasePlayer()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        if (sql == null) return
        //保存视频设置
        if (!(AppInfo.noRecordMode && sql!!.bookmarkRecord == 0L)) sql!!.save()
        frameWebParser.children.forEach {
            if (it is VideoParserVue) {
                it.onPause()
            }
        }
        // With background play on, both players keep running while the page is paused.
        if (!backgroundPlay) {
            player?.pause()
            x5Player?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        frameWebParser.children.forEach {
            if (it is VideoParserVue) {
                it.onResume()
            }
        }
        if (!backgroundPlay) {
            player?.resume()
            x5Player?.onResume()
        }
    }

    /**
     * Stops the float window and current players, clears the address row and resets playKey,
     * playIndex and playName. Next it moves the selection in the grid and builds the key, e.g.
     * catalog 1, episode 4 → "1-4". On a cache miss it starts parsing the episode link, resolved
     * against the record URL; on a hit it lists the cached addresses and plays the first.
     */
    fun playItem(position: Int) {
        //关掉窗口播放
        FloatPlayerUtils.exit()
        //关闭重置播放器
        player?.release()
        //关闭重置播放器
        x5Player?.onPause()
        //复位选项码
        listItemCode.setList(ArrayList())
        playKey = ""
        playIndex = -1
        playName = ""

        //当剧集调整时，进度归零
        if (sql!!.curPlayPosition != position) {
            sql!!.curPlayProgress = 0
        }
        sql!!.curPlayPosition = position

        //出错处理
        if (position >= listPlayList.list.size) {
            // The bad position was already stored above, so it is reset to 0 before returning.
            sql!!.curPlayPosition = 0
            App.toast("播放项目不存在")
            return
        }

        //更新列表选择
        for (i in listPlayList.list) {
            i.isSelect = false
        }
        listPlayList.list[position].isSelect = true
        listPlayList.refreshList()

        playName = listPlayList.list[position].name
        // This local shadows the field, which is assigned just below.
        val playKey =
            "" + sql!!.curCatalogPosition + "-" + sql!!.curPlayPosition
        player?.setNTitle(playName)
        this.playKey = playKey
        if (playItemMap[playKey] == null) {
            val u = listPlayList.list[position].url
            // resolveUrl uses the record URL as the base, so relative episode links work.
            startParserVideo(playKey, UrlParser.resolveUrl(u, sql!!.url))
        }
        //直接播放
        else {
            runIfAdded {
                for (item in playItemMap[this.playKey]!!) {
                    val listItem = IListItem(item.name)
                    listItem.url = item.url
                    listItem.t = this.playKey
                    listItemCode.addItem(listItem)
                    listItemCode.visibility = View.VISIBLE
                }
                // playIndex was reset to -1 above, so index 0 is not skipped as a repeat.
                setPlayCode(0)
            }
        }
        if (AppInfo.noRecordMode) return
        sql!!.save()
    }

    //设置播放模式
    fun setPlayMode(mode: Int) {
        var playMode = mode
        if (playMode == 0) playMode = 1 //默认模式为1

        AppInfo.videoPlayMode = playMode
        CommonUtils.putInt("VideoPlayMode", playMode)
        if (playIndex != -1) {
            FloatPlayerUtils.exit()
            val i = playIndex
            playIndex = -1
            setPlayCode(i)
        }
    }


    /**
     * 显示目录
     */
    fun showPlayCatalog(catalog: Int) {

        // With no tabs there is nothing to show. An out-of-range catalog retries with 0, which is
        // always valid once the size is above 0.
        if (listPlayCode.size() == 0) return
        if (catalog >= listPlayCode.size()) {
            showPlayCatalog(0)
        } else {
            listPlayCode.setSelected(catalog)
            sql!!.curCatalogPosition = catalog

            val items = playList!![catalog]
            // A single episode always gets one column.
            val num = if (items.s.size > 1) {
                textPaint.textSize = Fun.dp2px(ctx, 14).toFloat()
                var mLen = 1f
                for (item in items.s) {
                    val len = textPaint.measureText(item.a)
                    if (len > mLen) {
                        mLen = len
                    }
                }
                // Columns = (AppInfo.screenWidth - 20dp) / (30dp + widest label), capped at the
                // episode count and at least 1. For example, with 1080, 20dp = 60px, 30dp = 90px
                // and a widest label of 150px, (1080 - 60) / (90 + 150) gives 4 columns.
                var pnum = (AppInfo.screenWidth - Fun.dp2px(ctx, 20)) /
                        (Fun.dp2px(ctx, 30) + mLen.toInt())

                //数量大于剧集总数，则等于剧集总数
                if (pnum > items.s.size) pnum = items.s.size
                pnum
            } else 1

            // A result of 0, e.g. when one column is wider than the screen, is raised to 1.
            val snum = if (num < 1) 1 else num
            listPlayList.blackMode = false

            listPlayList.rowSize = snum

            if (listPlayList.list.size > 0) listPlayList.list.clear()

            listPlayList.layoutManager = IGridLayoutManager(listPlayList.context, snum)
            listPlayList.setPadding(0, 0, 0, 0)

            val defaultItemAnimator = listPlayList.itemAnimator
            if (defaultItemAnimator is SimpleItemAnimator) {
                // Turned off so that the per-item notifyItemChanged calls below redraw without the
                // change animation.
                defaultItemAnimator.supportsChangeAnimations = false
            }
            listPlayList.nAdapter = listPlayList.PlayListAdapter(
                R.layout.mplayer_playlist_item,
                listPlayList.list
            )
            listPlayList.adapter = listPlayList.nAdapter


            listPlayList.nAdapter.bindToRecyclerView(listPlayList)
            listPlayList.nAdapter.onItemClickListener = com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener { _, _, i1 ->
                sql!!.curCatalogPosition = catalog
                playItem(i1)
            }

            listPlayList.nAdapter.onItemLongClickListener = PlayCatalogLongClickListener(this)
            listPlayList.refreshList()

            for (i in playList!![catalog].s) {
                // Shortens the stored label itself to 30 characters, so later measurements see the
                // cut text.
                if (i.a.length > 30) i.a = i.a.substring(0, 30)
                val li = VideoPlayListItem(i.a, i.v)
                listPlayList.list.add(li)

                val i1 = listPlayList.list.size - 1
                listPlayList.nAdapter.notifyItemChanged(i1)
            }

            // The highlight is restored only when playKey belongs to this catalog; e.g. with
            // playKey "1-4" and catalog 1, episode 4 is marked when the list has it.
            if (playKey != "" && (substringBefore(playKey, "-")
                    ?: "") == catalog.toString()
            ) { //已经选择某剧集
                for (i in listPlayList.list.indices) {
                    if (i == sql!!.curPlayPosition) {
                        listPlayList.list[sql!!.curPlayPosition].isSelect = true
                    }
                }
            }

        }
    }


    /**
     * Creates a web parser view using the item's injected script and URL regex, plus the user
     * agent when one is set. When the item has no parser header, it copies nexHelper's request
     * headers with values run through varHelper; otherwise it reads "Key:Value" lines. A trailing
     * "@{...}" JSON block in the URL adds headers and is cut off; e.g. u@{"k":"v"} loads u with
     * header k = v.
     */
    fun startWebviewParser(
        sign: String,
        _url: String
    ) {
        var url = _url
        val pv = VideoParserVue(ctx)

        pv.inin()

        //需要载入的动态JS本地脚本
        pv.putJs = videoItem!!.webParserPutScript
        pv.eqVideoUrlRegex = videoItem!!.playUrlRegex

        if (!CommonUtils.isEmpty(userAgent)) {
            pv.settings?.userAgentString = NetUtils.getUserAgent(userAgent)
        }

        pv.nParserEvent = WebParserEvents(this, sign, pv, _url)
        val map = HashMap<String, String>()

        if (videoItem?.parserHeader.isNullOrEmpty()) {
            nexHelper?.netItem?.heads?.let { headers ->
                for ((k, v) in headers) {
                    map[k] = varHelper?.parserContent(v) ?: v
                }
            }
        } else for (line in videoItem!!.parserHeader.split("\n")) {
            val k = substringBefore(line, ":")
            var v = substringAfter(line, ":") ?: ""
            // Lines without a key are skipped; the value is run through varHelper when one exists.
            if (!CommonUtils.isEmptyText(k)) {
                varHelper?.parserContent(v)?.let { v = it }
                map[k!!] = v
            }
        }

        val json = substringAfterLast(url, "@{")
        // A null result skips header merging. The "{" is put back because the split removed it.
        if (json != null) {
            try {
                val maps = GsonUtils.fromJson<Map<String, String>>(
                    "{$json",
                    GsonUtils.getMapType(String::class.java, String::class.java)
                )
                for ((k, v) in maps) {
                    map[k] = v
                }
                // Malformed JSON leaves the URL and the headers collected so far unchanged.
                substringBeforeLast(url, "@{")?.let { url = it }
            } catch (e: Exception) {
            }
        }
        pv.load(url, map)

        frameWebParser.addView(pv)
        frameWebParser.visibility = View.VISIBLE
    }

    /**
     * Each player call is null-checked, so this also works when neither player exists. Both
     * references are then cleared and the info frame is shown again.
     */
    fun releasePlayer() {
        frameDf.removeAllViews()
        //播放窗口
        x5Player?.onKill()
        player?.release()
        x5Player = null
        player = null
        frameDf.visibility = View.GONE
        frameInfo.visibility = View.VISIBLE

    }

    /**
     * Builds one catalog "CODE" holding one episode "P01" that points at the URL, stores it as the
     * record's play list and starts playback.
     */
    private fun loadPlayUrl(
        name: String,
        url: String
    ) {
        //赋予初始ui
        bindVideoSql(name, url, "")
        ttName.text = name
        ttTitle.text = name
        ttInfo.text = Html.fromHtml(url)
        if (ttInfo.text.toString() == "") ttInfo.text = url
        ttLink.text = url


        // 播放列表
        val pl = ArrayList<OItems>()
        val codes = ArrayList<OItem>()
        codes.add(OItem("P01", url))
        pl.add(OItems("CODE", codes))

        // Replaces any list that bindVideoSql restored from the record.
        sql!!.playListJson = Gson().toJson(pl)
        setPlayList(pl, true)
    }

    /**
     * 播放
     */
    fun setPlayCode(position: Int) {

        showParserTips(State.complete, playKey)

        // Repeats of the same index are ignored; callers that want a replay set playIndex to -1
        // first.
        if (playIndex == position) return
        playIndex = position
        runIfAdded {
            if (position < listItemCode.list.size && position > -1) {
                listItemCode.setSelected(position)
                val item = listItemCode.getItem(position) ?: return@runIfAdded
                val sign = item.t ?: return@runIfAdded
                val list = playItemMap[sign] ?: return@runIfAdded
                // listItemCode was filled from this list in the same order, so the same index
                // picks the matching address.
                if (list.size > position && position >= 0) {
                    val code = list[position]
                    val url = code.url
                    ttItemCode.text = url
                    ttItemCode.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    when (AppInfo.videoPlayMode) {
                        1 -> {
                            if (x5Player != null) releasePlayer()
                            // The saved progress is passed so playback resumes where it stopped.
                            val progress = sql!!.curPlayProgress
                            if (player == null) {
                                frameDf.removeAllViews()
                                player = FloatVideoPlayer(ctx)
                                player!!.controller?.setFloatMode(false)
                                player?.controller?.onSpeedChangeListener = DfPlaySpeedAction(this)
                                player?.controller?.progressCallbackListener = DfPlayProgressAction(this)
                                frameDf.addView(player!!)
                            }
                            player!!.playUrl(url, progress, code.headers)
                            frameDf.visibility = View.VISIBLE
                            frameInfo.visibility = View.GONE
                        }
                        2 -> {
                            if (player != null) releasePlayer()
                            val progress = sql!!.curPlayProgress
                            runIfAdded(StartX5PlayAction(this, url, progress))
                        }
                        else -> {
                            releasePlayer()
                            when (AppInfo.videoPlayMode) {
                                3 -> FloatPlayerUtils.start(code.name, url, null, sql!!.curPlayProgress)
                                4 -> WidgetUtils.dlna(playName, url)
                                5 -> WebUtils.downloadFile(
                                    ttName.text.toString() + "-" + playName,
                                    url, null, null, null, 0L
                                )
                                7 -> {
                                    val ctx = this@VideoPage.ctx
                                    // Tries the two package names in order; the toast appears only
                                    // if both fail.
                                    if (!WebUtils.openVideo(ctx, "com.mxtech.videoplayer.pro", url, null)
                                        && !WebUtils.openVideo(ctx, "com.mxtech.videoplayer.ad", url, null)
                                    ) {
                                        App.toast("无法调用MX播放器")
                                    }
                                }
                                8 -> WebUtils.openInIdm(url)
                                else -> WebUtils.openVideo(ctx, null, url, "没有可调用的App")
                            }
                        }
                    }
                }
            }
        }
    }

    fun showParserTips(state: State, sign: String, url: String? = null) {
        // Updates for any sign other than the current playKey are dropped.
        if (sign == playKey) {
            runIfAdded(ParserTipsAction(this, state, sign, url ?: ""))
        }
    }


    /**
     * 开始视频解析
     * @param sign   播放项的标识
     * @param url    视频页面
     */
    fun startParserVideo(sign: String, url: String) {
        runIfAdded(VideoPageStartParserVideo(this, sign, url))
    }

    /**
     * 直接把链接作为该播放项的唯一地址（名称 "0"），并从当前剧集开始播放
     */
    fun playVideo(sign: String, url: String) {
        // playItem then finds this entry only when sign matches the key it builds from the current
        // catalog and episode.
        playItemMap[sign] = arrayListOf(NamedUrl("0", url, null))
        playItem(sql!!.curPlayPosition)
    }


    /**
     * Runs obj on the current activity only while this fragment is added; otherwise the call is
     * dropped.
     */
    fun runIfAdded(obj: (AppCompatActivity) -> Unit) {
        App.runOnCurrentActivity {
            if (isAdded) obj(it)
        }
    }

    /**
     * Returns true only when the embedded player was playing and got paused; with no player it
     * returns false.
     */
    override fun onBack(): Boolean = player?.pauseIfPlaying() == true

}
