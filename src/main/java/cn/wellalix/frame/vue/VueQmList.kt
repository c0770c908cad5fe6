/*
 * Shows scripts stored as QmSql rows through LitePal, with one tab per catalog and a hidden search
 * panel. Construction wires the add button, tab long-press, search field and search list, then
 * calls onReload, which passes OnReloadLambda to the current activity; onPageRecycle, reload and
 * refresh all route there. The companion functions build a catalog tab, add rows to it, and show
 * the per-item popup menu and the catalog manager dialog; the instance wrappers forward to them
 * with this. Each row carries the script id, its sign in t and its version in msg, and opening a
 * script uses the sign.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.wellalix.config.App
import cn.wellalix.config.sql.QmSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem

import d.a.page.list.HelpClickListener
import d.a.page.list.QmButtonClickListener
import d.a.page.list.QmItemClickListener
import d.a.page.list.QmItemLongClickListener
import d.a.page.list.SortSelectedClickListener

import app.pages.local.TabbedPageView

import com.chad.library.adapter.base.BaseQuickAdapter

import org.litepal.LitePal

/**
 * 脚本清单
 */
class VueQmList: TabbedPageView {

    companion object {

        const val DEFAULT_INDEX = 0;

        /** 添加一个脚本清单页面 **/
        @JvmStatic
        fun createQmList(self: VueQmList, catalogName: String, catalogId: Int) {
            val listView = ListView(self.context)
            listView.setup(R.layout.item_card_block, 2)
            listView.nAdapter?.hideNullView = false
            listView.nAdapter?.onItemClickListener = QmItemClickListener(self,listView)
            listView.nAdapter?.onItemLongClickListener = QmItemLongClickListener(self,catalogName,catalogId,listView)
            listView.nAdapter?.onItemChildClickListener = QmButtonClickListener(self,catalogName,catalogId,listView)
            // The page_error layout's root must be a TextView, or this cast throws; the same holds
            // for the search list's empty view.
            listView.nAdapter?.setEmptyView(
                (View.inflate(self.context,R.layout.page_error,null) as TextView)
                    .apply {
                        this.text = App.getStringRes(R.string.tips_qm_empty)
                    }
            )
            // Registers the list as a tab titled catalogName and keyed by catalogId.
            self.addPage(catalogName,listView,catalogId)
        }

        /** 在一个脚本清单页面增加一个item **/
        @JvmStatic
        fun addQmItem(self: VueQmList, view: View, qm: QmSql) {
            // Views that are not a ListView are skipped silently, so nothing is added.
            if(view is ListView) {
                // A null name becomes an empty label rather than failing.
                view.addItem(ListItem(qm.name?:"").apply {
                    id = qm.id.toInt()
                    t = qm.sign
                    // For example, a version of 3 shows as "v:3".
                    msg = "v:${qm.version}"
                })
            }
        }

        /** 首页目录的item的操作菜单 **/
        @JvmStatic
        fun showItemMenu(
            self: VueQmList,
            catalogName: String,
            catalogId: Int,
            view: View,
            listView: ListView,
            position: Int) {
            // A position with no item returns without showing a menu.
            val item = listView.getItem(position)?:return
            // The on-screen position of the pressed view anchors the popup, so the menu opens next
            // to the item.
            val x = UView.getX(view)
            val y = UView.getY(view)
            val listener = LongClickItemListener(
                self,
                item,
                catalogId,
                catalogName,
                listView,
                position
            )
            // LongClickItemListener is built without these labels, so any change to their order or
            // count has to be matched there.
            val listString = arrayOf(
                App.getStringRes(R.string.run),
                App.getStringRes(R.string.edit),
                App.getStringRes(R.string.manager),
                App.getStringRes(R.string.clone),
                App.getStringRes(R.string.catalog),
                App.getStringRes(R.string.toHome),
                App.getStringRes(R.string.createSign),
                App.getStringRes(R.string.createJson),
                App.getStringRes(R.string.导出文件),
                App.getStringRes(R.string.delete)
            )
            val items = java.util.ArrayList<IListItem>()
            for (s in listString) {
                items.add(IListItem((s)))
            }
            // Shows the ten labels as a small choice popup at the pressed position;
            // LongClickItemListener handles whichever entry is picked.
            DiaUtils.redio_mini(items, listener, null, 120, x, y)

        }

        /** 首页目录的操作菜单 **/
        @JvmStatic
        fun showCatalogManager(self: VueQmList, catalogId: Int,catalogName: String) {
            // Returns without showing anything when there is no context.
            self.context ?: return
            val view = View.inflate(self.context, R.layout.view_sortmanager, null)
            val listView = view.findViewById<ListView>(R.id.listView)
            listView.setup(R.layout.item_check_block, 2)
            listView.enableTouchSort()
            // Scripts already in this catalog come first, checked, ordered by position ascending.
            for(qm in LitePal.order("position asc").where("catalogName=?",catalogName)
                .find(QmSql::class.java)) {
                listView.addItem(ListItem(qm.name ?: "").apply {
                    id = qm.id.toInt()
                    b = true
                    isSelected = true
                })
            }
            // Uncategorised scripts follow, unchecked.
            for(qm in LitePal.order("position asc").where("catalogName=?",App.getStringRes(R.string.weifenlei))
                .find(QmSql::class.java)) {
                listView.addItem(ListItem(qm.name ?: "").apply {
                    id = qm.id.toInt()
                    b = false
                    isSelected = false
                })
            }
            // Scripts of every other catalog come last, unchecked. Under SQL rules, a row whose
            // catalogName is NULL matches none of the three queries and is not listed.
            for(qm in LitePal.order("position asc").where("catalogName!=? and catalogName != ?", App.getStringRes(R.string.weifenlei),catalogName)
                .find(QmSql::class.java)) {
                listView.addItem(ListItem(qm.name ?: "").apply {
                    id = qm.id.toInt()
                    b = false
                    isSelected = false
                })
            }
            // Check changes on rows are handled by SelectItemCallback.
            listView.nAdapter?.onItemChecked = SelectItemCallback(listView)
            val ttName = view.findViewById<TextView>(R.id.ttName)
            ttName.text = catalogName

            view.findViewById<View>(R.id.btnHelp).setOnClickListener(HelpClickListener.helpClickListener)

            // Toggles touch sorting on the same list that enableTouchSort prepared.
            view.findViewById<View>(R.id.btnTouchSort).setOnClickListener(SortSelectedClickListener(listView))
            // The rename button gets ttName so it can change the shown title.
            view.findViewById<View>(R.id.btnEdit).setOnClickListener(
                RenameCatalogClick(
                    catalogName,
                    ttName
                )
            )

            // The dialog listener gets the view, title, id and list, so it can read the checked
            // rows and their order when the dialog is answered.
            val listener = RenameCatalogDialog(
                self,
                view,
                catalogName,
                ttName,
                catalogId,
                listView
            )
            DiaUtils.newView(view,listener)
        }
    }

    /**
     * Both lateinit fields are assigned in init below, before any search runs.
     */
    lateinit var divSearch: View;
    lateinit var listSearch: ListView;

    constructor(context: Context) : super(context)

    init {
        getAddButton().setImageResource(R.mipmap.ic_add)
        getAddButton().visibility = View.VISIBLE;
        getAddButton().setOnClickListener(CreateMenuClickListener(this))
        // A long-press on a tab opens catalog management through TabManagerListener.
        mTabLayout.setOnTabLongClickListener(TabManagerListener(this))

        divSearch = findViewById(R.id.divSearch);
        // The search panel starts hidden and is shown only through the search buttons.
        divSearch.visibility = View.GONE;

        val tdSearch = findViewById<EditText>(R.id.tdSearch);
        tdSearch.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Every keystroke re-runs the search on the whole current text, so clearing the
                // field lists all scripts again.
                searchQm(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        listSearch = findViewById(R.id.listSearch)
        listSearch.nAdapter?.hideNullView = false;
        listSearch.setup(R.layout.item_card_block, 2)
        listSearch.nAdapter?.setEmptyView(
            (View.inflate(context,R.layout.page_error,null) as TextView)
                .apply {
                    this.text = App.getStringRes(R.string.没有搜索记录)
                }
        )

        // 点击打开脚本首页
        listSearch.nAdapter?.onItemClickListener =  BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            onOpenPageListener?.invoke()
            // The open-page listener fires before the null check, so it fires even when the row
            // has no sign and nothing opens.
            listSearch.getItem(position)?.t?.let { QmManager.openHome(it) }
        }

        // 长按查看菜单
        listSearch.nAdapter?.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener {
            // Search results belong to no catalog, so the menu gets an empty name and -1 as the
            // id.
            adapter, view, position ->
            showItemMenu(
                this,
                "",
                -1,
                view,
                listSearch,
                position
            )
            // Returning true consumes the long-press, so no click follows it.
            true
        }

        // 按钮点击查看菜单
        listSearch.nAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener {
            adapter, view, position ->
            when (view.id) {
                // Only the child view with id button opens the menu; other child clicks are
                // ignored.
                R.id.button -> {
                    showItemMenu(
                        this,
                        "",
                        -1,
                        view,
                        listSearch,
                        position
                    )
                }
            }
        }

        // 开关搜索框
        findViewById<View>(R.id.btnSearch).setOnClickListener(SearchToggleListener(0,this,tdSearch))
        // The same listener class serves both buttons, told apart by its first argument.
        findViewById<View>(R.id.btnCloseSearch).setOnClickListener(SearchToggleListener(1,this,tdSearch))

        // The list is loaded when the page is built, and again on coming back (onPageRecycle).
        onReload()
    }

    /** 加载本地脚本列表 **/
    fun onReload() {
        //加载本地的脚本列表
        App.runOnCurrentActivity(OnReloadLambda(this))
    }

    // LocalPage.onResume calls this on coming back (e.g. from the light-site editor)
    override fun onPageRecycle() = onReload()
    // 菜单与对话框（LongClickItemListener、RenameCatalogDialog、TabMenuItemListener …）使用的叫法
    fun reload() = onReload()
    /**
     * refresh is another alias for onReload.
     */
    fun refresh() = onReload()
    /**
     * Forwards to the companion builder, passing this page.
     */
    fun createQmList(catalogName: String, catalogId: Int) = createQmList(this, catalogName, catalogId)
    /**
     * A null script is ignored, so no row is added.
     */
    fun addQmItem(view: View, qm: QmSql?) { addQmItem(this, view, qm ?: return) }
    /**
     * Opens the manager dialog for this catalog.
     */
    fun managerCatalog(catalogId: Int, catalogName: String) = showCatalogManager(this, catalogId, catalogName)

    /**
     * Supplies the layout resource that TabbedPageView uses for this page.
     */
    override fun getLayout(): Int {
        return R.layout.lpage_qm;
    }

    /**
     * An empty key lists every script. Otherwise it matches names with SQL LIKE on a substring;
     * SQLite ignores ASCII case here, so "ad" finds "Reader", and a % or _ in the key acts as a
     * wildcard.
     */
    fun searchQm(key:String) {
        val list: List<QmSql> = if(key.isEmpty())
            LitePal.findAll(QmSql::class.java)
        else
            LitePal.where("name like ?","%${key}%")
                .find(QmSql::class.java)

        // Clears old results first so each search replaces the list instead of adding to it.
        listSearch.clearList()
        for (q in list) {
            // Rows use the same format as addQmItem, so the click handler can open a script by its
            // sign in t.
            listSearch.addItem(ListItem(q.name?:"").apply {
                id = q.id.toInt()
                t = q.sign
                msg = "v:${q.version}"
            })
        }
    }

}
