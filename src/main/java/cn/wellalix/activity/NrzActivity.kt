/*
 * Edits one NrzItem on a screen made of a name label, a type label and an editable list of
 * variables whose fields depend on the type. onCreate restores an item from the JSON extra
 * "itemJson". The buttons then change the name, type, network source and variable values, and
 * buildItem turns the on-screen state back into a new NrzItem. The network source is edited on a
 * separate copy, selectedNet, which buildItem, the debug action and the element tool prefer over
 * nrzItem.net. finish always returns nrzItem under "result" with result code 13, so the caller
 * gets whatever was last built or loaded.
 */
package cn.wellalix.activity

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import cn.wellalix.config.App
import cn.wellalix.config.item.DataItem
import cn.wellalix.config.item.OItem
import cn.wellalix.dialog.ErrorLogDialog
import cn.wellalix.exten.nrz.NrzItem
import cn.wellalix.exten.nrz.list.NrzListView
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.net.netbug.NetEr
import cn.wellalix.utils.net.netbug.NetItem
import cn.wellalix.widget.MySwipeRefreshLayout
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.list_ed.EdListItem
import cn.nr19.u.view.list.list_ed.EdListView
import app.card.data.CardDefaults
import app.card.data.CardSearcher
import app.card.data.nrz.NrzCardData
import app.fileselect.InputDialog
import app.net.util.StateRecorder
import app.touch.DialogFlagClearer
import app.ui.AppUtils2
import app.ui.ids.ViewIds
import app.ui.AppUtils2 as CloneUtils
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

class NrzActivity : AppCompatActivity() {

    @BindView(R.id.ttName)
    lateinit var ttName: TextView

    @BindView(R.id.ttType)
    lateinit var ttType: TextView

    @BindView(R.id.listVars)
    lateinit var listVars: EdListView

    /**
     * Holds the last loaded or built item. Save and a clean back press replace it through
     * buildItem, and finish returns it.
     */
    lateinit var nrzItem: NrzItem
    /**
     * Working copy of the network source, null until the host button first opens it. Once set, it
     * takes precedence over nrzItem.net in buildItem, debug and the element tool.
     */
    var selectedNet: NetItem? = null
    /**
     * Set by edits and cleared only by save. While it is true, the back button asks before
     * discarding.
     */
    var dirty = false

    /* 可选类型 默认[0, 2] */
    var typeFilter: ArrayList<Int> = arrayListOf(0, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Dark status and navigation icons are chosen only when the background colour is light, so
        // they stay readable on it.
        val darkFont = AppUtils2.isLightColor(App.getColorRes(R.color.back))
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(darkFont, 0.2f)
        bar.navigationBarDarkIcon(darkFont, 0.2f)
        bar.fitsSystemWindows(false)
        bar.statusBarColorInt(getColor(R.color.back))
        bar.init()

        setContentView(R.layout.activity_nrz)

        ButterKnife.bind(this )

        // An empty or absent "types" list keeps the default filter, so the type picker always has
        // entries to offer.
        intent.getIntegerArrayListExtra("types")?.let {
            if (it.isNotEmpty()) typeFilter = it
        }

        // Tapping a row edits only its value. The row's sign and name stay as they are.
        listVars.nAdapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            var item = listVars.itemList[i]

            InputDialog.show(this, 0, item.name, item.value) { t ->
                listVars.getListItem(i).value = t
                listVars.refreshItem(i)
                dirty = true
            }
        }

        // A long press opens a small menu at the finger's x and the row's y, with edit, copy and
        // delete at indices 0, 1 and 2.
        listVars.nAdapter?.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener { _, view, i ->
            var x = listVars.nDownPositionX
            var y = UView.getY(view)

            val list = ArrayList<IListItem>()
            for (s in arrayOf(getString(R.string.edit), App.getStringRes(R.string.copy), App.getStringRes(R.string.delete))) {
                list.add(IListItem(s))
            }

            DiaUtils.redio_mini(list, listener@{ id ->
                    if (id == 0) {
                        // 编辑
                        DiaUtils.input(getString(R.string.edit), getString(R.string.variable),
                            listVars.getListItem(i).sign, 1,
                            getString(R.string.value), listVars.getListItem(i).value,
                            null, null,
                            App.getStringRes(R.string.confirm), getString(R.string.cancel)) { td0, td1 ->
                                if (td0.isEmpty()) return@input
                                // An empty sign is rejected just above. A non-empty one becomes
                                // both the sign and the shown name of the row.
                                val item = listVars.getListItem(i)
                                item.sign = td0
                                item.name = td0
                                item.value = td1
                                listVars.refreshItem(i)
                            }
                    }
                    // 复制
                    else if (id == 1) {
                        var v = listVars.getListItem(i).value
                        // A null value is copied as an empty string. A clipboard failure is only
                        // logged, and the completion toast still shows.
                        try {
                            val cm = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            cm.setText(v?: "")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        App.toast(App.getStringRes(R.string.tipsCopyComplete))
                    }
                    // 删除
                    else if (id == 2) {
                        // Only button 0 of the confirm dialog removes the row.
                        DiaUtils.text(null, App.getStringRes(R.string.delete),App.getStringRes(R.string.confirm), { if (it == 0) { listVars.removeItem(i)}}, App.getStringRes(R.string.cancel))
                    } else {
                        return@listener
                    }
                    // Reached for choices 0 to 2 as soon as the menu item is picked, before the
                    // edit or delete dialog is answered, so the screen counts as changed even if
                    // that dialog is cancelled.
                    dirty = true

                }, null, 120, x, y)

            true
        }
        listVars.nAdapter?.notifyDataSetChanged()

        // Order matters here: applyType first rebuilds the rows for the saved type, then saved
        // values are copied onto rows whose sign equals OItem.a, and saved entries with no
        // matching row are dropped. If parsing or restoring throws, the catch replaces nrzItem
        // with a fresh NrzItem even when the name is already shown.
        if (!AppUtils2.isEmpty(intent.getStringExtra("itemJson"))) {
            try {
                val item: NrzItem = Gson().fromJson(intent.getStringExtra("itemJson"), NrzItem::class.java)
                nrzItem = item
                ttName.text = item.name

                applyType(nrzItem.type)

                // The break stops at the first row with that sign, so if two rows share a sign
                // only the first receives the value.
                for (oItem in nrzItem.vars) {
                    for (dataItem in listVars.list) {
                        if (dataItem.sign == oItem.a) {
                            dataItem.value = oItem.v
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                // new Item
                nrzItem = NrzItem()
            }
        } else {
            // new item
            nrzItem = NrzItem()
        }
    }

    override fun onResume() {
        super.onResume()
        // Records this screen as the app's current activity each time it comes back to the
        // foreground.
        App.currentActivity = this
    }

    @OnClick(R.id.btnBack, R.id.btnDebug, R.id.btnElementck, R.id.btnHost, R.id.btnName, R.id.btnSave, R.id.btnType)
    fun onClick(v: View) {
        when (v.id) {

            R.id.btnBack -> {
                // With unsaved changes, leaving through button 0 returns the item as last saved or
                // loaded, apart from a net written by the debug action, and not the on-screen
                // edits.
                if (dirty) {
                    DiaUtils.text(null, "内容已被更改但未保存，是否放弃修改继续退出？", "放弃",
                        {
                            if (it == 0) finish()
                        }, "取消")
                } else {
                    // Rebuild so nrzItem reflects the screen when finish() places it in the
                    // result.
                    nrzItem = buildItem()
                    finish()
                }
            }

            R.id.btnHost -> {
                // The source is deep-copied on first use so NetEr works on the copy instead of
                // nrzItem.net. A null copy becomes an empty NetItem.
                if (selectedNet == null) {
                    val copy = CloneUtils.deepCopy(nrzItem.net)
                    selectedNet = (copy ?: NetItem()) as NetItem
                }
                // The callback replaces selectedNet with the edited source. dirty is set when the
                // editor opens, whether or not anything changes.
                NetEr(selectedNet!!) { net : NetItem -> selectedNet = net}.show(this.supportFragmentManager, null)
                dirty = true
            }

            R.id.btnType -> {
                val typeNames = HashMap<Int, String>()
                typeNames[0] = "单列表"
                typeNames[1] = "单列表无图"
                typeNames[2] = "视频"
                typeNames[3] = "阅读器"
                typeNames[4] = "单网站"
                typeNames[5] = "标签集"
                typeNames[6] = "文本"
                typeNames[7] = "搜索标签"

                val items = ArrayList<IListItem>()

                // Only ids in typeFilter are offered, which with the default filter means 0 and 2.
                // An id outside 0 to 7 gets a null name.
                for (t in typeFilter) {
                    items.add(IListItem(t, typeNames[t]))
                }

                DiaUtils.redio_mini(items, { i ->
                        if (ttType.text.toString() != items[i].name) {
                            applyType(items[i].id)
                            dirty = true
                        }

                    }, null, 120, UView.getX(v), UView.getY(v))
            }

            R.id.btnSave -> {
                // Save only rebuilds nrzItem in memory. The caller receives it when finish places
                // it in the result.
                nrzItem = buildItem()
                DiaUtils.showMessage(App.getStringRes(R.string.saveComplete))
                dirty = false
            }

            R.id.btnName -> {
                DiaUtils.showInput(App.getStringRes(R.string.name), getString(R.string.name)) {
                    t0,_ -> ttName.text = t0
                    dirty = true
                }
            }

            R.id.btnDebug -> {
                // A url on either source is required before debugging.
                if (selectedNet?.url == null && nrzItem.net?.url == null) {
                    DiaUtils.showMessage("未配置数据源")
                    return
                }
                if (selectedNet?.url != null) {
                    // A working source with a url is written into nrzItem.net here and stays there
                    // even without a save. Only the net changes, so the run uses the type and
                    // variables of the last built or loaded item, not unsaved rows.
                    nrzItem.net = selectedNet
                }
                // The checks above ensure nrzItem.net and its url are non-null here. A url
                // containing #KEY# first asks for a keyword, otherwise the search runs with an
                // empty keyword.
                if (nrzItem.net!!.url!!.contains("#KEY#")) {
                    DiaUtils.showInputWithText(App.getStringRes(R.string.keyword),App.getStringRes(R.string.keyword),"我的") {
                            t0,t1 -> showDebug(this, nrzItem, t0!!)
                    }
                    return
                }
                showDebug(this, nrzItem, "")
            }

            R.id.btnElementck -> {
                val intent = Intent(this, CssToolsActivity::class.java)
                // The url comes from the working source first, then the saved one, then an empty
                // string.
                intent.putExtra("url", (selectedNet ?: nrzItem.net)?.url ?: "")
                // Rows are copied into plain DataItems so the tool receives name, sign and value
                // as JSON under "data".
                val list = ArrayList<DataItem>()
                for (item in listVars.list) {
                    val dataItem = DataItem()
                    dataItem.name = item.name
                    dataItem.sign = item.sign
                    dataItem.value = item.value
                    list.add(dataItem)
                }
                intent.putExtra("data", Gson().toJson(list))
                // Request code 14. onActivityResult below tests the result code against 14, not
                // the request code.
                startActivityForResult(intent, 14)
            }


        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 14 with a non-null "data" string is applied.
        if (resultCode == 14 && data != null) {
            var dataStr = data!!.getStringExtra("data")
            if (dataStr != null) {
                var items = Gson().fromJson(dataStr, DataItemListType().type) as List<DataItem>
                // Each returned value goes to every row with the same sign, and unknown signs are
                // ignored. refreshAll runs once per returned item.
                for (dataItem in items) {
                    for (dataItem2 in listVars.list) {
                        if (dataItem.sign == dataItem2.sign) {
                            dataItem2.value = dataItem.value
                        }
                    }
                    listVars.refreshAll()
                }

                dirty = true
            }
        }
    }

    /**
     * Every exit path, including the discard path of the back button, returns result code 13 with
     * nrzItem under "result".
     */
    override fun finish() {
        val intent = Intent()
        intent.putExtra("result", nrzItem)
        setResult(13, intent)
        super.finish()
    }

    /**
     * Builds a new item from the screen. Only name, type, net and vars are filled, and any other
     * field of the loaded item is left at the NrzItem default.
     */
    fun buildItem(): NrzItem {
        var item = NrzItem()

        item.name = ttName.text.toString()

        // The type is recovered by matching the label text against this table, so the labels
        // applyType takes from CardDefaults.getTypes() must equal these strings. For example, a
        // label equal to typeNames[2] gives type 2.
        val selType = ttType.text.toString()
        val typeNames = HashMap<Int, String>()
        typeNames[0] = "单列表"
        typeNames[1] = "单列表无图"
        typeNames[2] = "视频"
        typeNames[3] = "阅读器"
        typeNames[4] = "单网站"
        typeNames[5] = "标签集"
        typeNames[6] = "文本"
        typeNames[7] = "搜索标签"
        var type: Int = 0
        var found = false
        for (i in typeNames.keys) {
            if (typeNames[i] == selType) {
                type = i
                found = true
                break
            }
        }
        // An unmatched label shows a toast, and the item keeps type 0.
        if (!found) App.toast("选中类型无效")

        item.type = type
        // The working source wins over the saved one, and both can be null.
        item.net = selectedNet ?: nrzItem.net

        // Every row becomes an OItem of sign and value, in list order.
        var list = listVars.list
        var vars = ArrayList<OItem>()
        if (list != null) {
            for (dataItem in list) {
                vars.add(OItem(dataItem.sign, dataItem.value))
            }
        }
        item.vars = vars

        return item
    }

    /**
     * Sets the type label from CardDefaults.getTypes() and replaces all rows with the field set
     * for that type. Values typed into the old rows are not carried over.
     */
    fun applyType(type: Int) {
        val typeNames = CardDefaults.getTypes()
        ttType.text = typeNames[type]

        // Type 0, type 4 and any other unlisted id all use CardDefaults.getItems().
        listVars.setList(when (type) {
            0 -> CardDefaults.getItems()
            1 -> {
                val list = ArrayList<EdListItem>()
                list.add(EdListItem("list", "列表项", 5))
                list.add(EdListItem("name", "标题", 2))
                list.add(EdListItem("msg", "简介", 2))
                list.add(EdListItem("url", "地址", 3))
                list
            }
            2 -> {
                val list = ArrayList<EdListItem>()
                list.add(EdListItem("list", "列表项", 5))
                list.add(EdListItem("name", "标题", 2))
                list.add(EdListItem("msg", "简介", 2))
                list.add(EdListItem("img", "图片", 4))
                list.add(EdListItem("msg2", "评分", 2))
                list.add(EdListItem("url", "地址", 3))
                list.add(EdListItem("play_sort", "播放源分类", 5))
                list.add(EdListItem("play_sort_name", "播放源标题", 2))
                list.add(EdListItem("play_list", "播放项", 5))
                list.add(EdListItem("play_name", "视频标题", 2))
                list.add(EdListItem("play_url", "视频地址", 3))
                list
            }
            3 -> {
                val list = ArrayList<EdListItem>()
                list.add(EdListItem("list", "表项", 5))
                list.add(EdListItem("name", "标题", 2))
                list.add(EdListItem("msg", "简介", 2))
                list.add(EdListItem("img", "图片", 4))
                list.add(EdListItem("url", "地址", 3))
                list.add(EdListItem("msg2", "作者", 2))
                list.add(EdListItem("r_sort_list", "章节表项", 5))
                list.add(EdListItem("r_sort_name", "章节名称", 2))
                list.add(EdListItem("r_sort_url", "章节地址", 3))
                list.add(EdListItem("r_text", "正文", 1))
                list.add(EdListItem("r_next", "正文下页", 3))
                list
            }
            5 -> {
                val list = ArrayList<EdListItem>()
                list.add(EdListItem("list", "列表项", 5))
                list.add(EdListItem("name", "标题", 2))
                list.add(EdListItem("url", "地址", 3))
                list
            }
            6 -> {
                val list = ArrayList<EdListItem>()
                list.add(EdListItem("text", "文本", 2))
                list
            }
            7 -> {
                val list = ArrayList<EdListItem>()
                list.add(EdListItem("list", "列表项", 5))
                list.add(EdListItem("name", "标题", 2))
                list
            }
            else -> CardDefaults.getItems()
        })
    }

    /**
     * Shows a dialog that runs CardSearcher for the item and keyword and lists the resulting
     * cards. One DebugErrorListener records states for the first search and for every
     * pull-to-refresh, so the log button shows them all together.
     */
    fun showDebug(ctx: AppCompatActivity, nrzItem: NrzItem, keyword: String) {
        val logRec = DebugErrorListener()

        val view: View? = View.inflate(ctx, R.layout.nrz_debug, null)
        var listData: NrzListView = view!!.findViewById(R.id.listData)
        var listRefreshLayout: MySwipeRefreshLayout = view.findViewById(R.id.listRefreshLayout)

        // Pull-to-refresh searches again with -1L instead of the 60L used by the first search,
        // then replaces the list with the new result.
        listRefreshLayout.setOnRefreshListener {

            CardSearcher.search(nrzItem, -1L, keyword, logRec) {
                _, result: List<NrzCardData> ->
                listRefreshLayout.isRefreshing = false
                listData.setList(emptyList())

                for (d in result) {
                    listData.add(d)
                }
            }
        }
        // The spinner shows before the first search starts and turns off when a search result
        // arrives.
        listRefreshLayout.isRefreshing = true


        // 记录信息
        val btnLog: ImageView =view.findViewById(ViewIds.btnLog)
        btnLog.setOnClickListener(ErrorLogClickListener(logRec,ctx))

        val tTips: View = view.findViewById(R.id.ttTitle)
        // The title shows the keyword, which is empty when the url had no placeholder.
        AppUtils2.setText(tTips, keyword)

        // Tapping a card shows its fields as text.
        listData!!.nAdapter.onItemClickListener = ShowLogClickListener(listData)


        val builder = androidx.appcompat.app.AlertDialog.Builder(ctx)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()

        ctx.windowManager.defaultDisplay
        dialog.setOnDismissListener(DialogFlagClearer(dialog))

        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when it finds no text-input view. Clearing it
        // after show lets the soft keyboard appear for views inside this layout.
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)


        val btnClose: TextView =view.findViewById(ViewIds.btnClose)
        btnClose.setOnClickListener(CloseClickListener(dialog))

        val ttTitle: TextView =view.findViewById(ViewIds.ttTitle)
        // Tapping the title asks for a new keyword, opens a fresh debug dialog with it, then
        // dismisses this one. The new dialog gets its own recorder, so its log starts empty.
        ttTitle.setOnClickListener { v: View? ->
            DiaUtils.showInput(
                App.getStringRes(R.string.keyword),
                App.getStringRes(R.string.keyword)
            ) { t0: String, t1: String ->
                showDebug(
                    ctx,
                    nrzItem,
                    t0
                )
                dialog.dismiss()
            }
        }

        // The first search starts at once. Both this callback and the refresh callback clear the
        // list before adding cards, so each result replaces the previous list.
        CardSearcher.search(nrzItem, 60L, keyword, logRec) {
                _, result: List<NrzCardData> ->

            listRefreshLayout.isRefreshing = false
            listData.setList(emptyList())

            for (d in result) {
                listData.add(d)
            }
        }
    }

    /**
     * TypeToken subclass that keeps the List<DataItem> element type for Gson, so onActivityResult
     * receives DataItems rather than generic maps.
     */
    class DataItemListType : com.google.gson.reflect.TypeToken<List<DataItem>>()

    class CloseClickListener(private val dialog: Dialog?) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog!!.dismiss()
        }
    }

    /**
     * Opens the error log dialog with the states the shared recorder has gathered so far.
     */
    class ErrorLogClickListener(private val listener: DebugErrorListener, private val ctx: AppCompatActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            ErrorLogDialog(listener.states).show(ctx.supportFragmentManager, null)
        }
    }

    /**
     * Shows each a = v pair of the clicked card, separated by blank lines. A card with no items
     * shows an empty message.
     */
    class ShowLogClickListener(private val listView: NrzListView) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
            var s = ""
            for (item in listView.list[i].items) {
                s = s + item.a + " = " + item.v + "\n\n"
            }
            DiaUtils.showMessage(s)
        }
    }

    /**
     * StateRecorder with nothing added. One instance is shared by the searches and the log button
     * of a single debug dialog.
     */
    class DebugErrorListener : StateRecorder()

}
