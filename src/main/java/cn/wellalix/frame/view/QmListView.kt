/*
 * Shows QmSql rows as tabbed card lists, one tab per catalog built by createSubList. It adds a
 * search list that is refilled on each keystroke and popup menus for item actions and catalog
 * management. loadView runs from init: it wires the add button, tab long-press and search field,
 * configures listSearch, and then calls onReload, which posts a ReloadTask to the UI thread. Each
 * ListItem carries the row id, the sign in t (opened through QmManager.open) and a "v:" version
 * label. The companion helpers take the view explicitly so the separate listener classes can call
 * back into it.
 */
package cn.wellalix.frame.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import app.frame.page.base.TabPageView
import app.frame.view.listener.SortHelpClick
import app.frame.view.listener.SubListItemChildClick
import app.frame.view.listener.SubListItemClick
import app.frame.view.listener.SubListItemLongClick
import app.frame.view.listener.TouchSortClick

import cn.wellalix.config.App
import cn.wellalix.config.sql.QmSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.NewViewDialog
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.QmManager
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem

import org.litepal.LitePal

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QmListView(context: Context) : TabPageView(context) {

    /**
     * 打开新页面
     */
    var onOpenNewPageListener:(()-> Unit)? = null
        set(value) {
            field = value
            // Any assignment, including null, also makes the statebar view transparent, so the
            // layout must already contain R.id.statebar.
            findViewById<View>(R.id.statebar).setBackgroundColor(App.getColor(R.color.transparent))
        }
    /**
     * Assigned in loadView after the text watcher is registered, which is safe because the watcher
     * only reads it once text changes. Reading it before that assignment throws.
     */
    lateinit var listSearch:ListView

    init {
        loadView()
    }



    override fun getLayout(): Int {
        return R.layout.lpage_qm
    }

    override fun onReload() {
        // The reload is posted as a ReloadTask rather than run inline, so calling onReload from
        // background callbacks is allowed.
        App.runOnUi(ReloadTask(this))
    }


    /*
     *  视图载入 -----------------------------------------------
     */
    private fun loadView(){

        addButton.setImageResource(R.mipmap.ic_add)
        addButton.visibility = View.VISIBLE
        addButton.setOnClickListener(
            AddClick(
                this
            )
        )
        mTabLayout.setOnTabLongClickListener(
            TabLongClick(
                this
            )
        )

        findViewById<EditText>(R.id.tdSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //搜索
                if(s.toString().length == 0){
                    listSearch.visibility = View.GONE
                }else{
                    listSearch.visibility = View.VISIBLE
                    listSearch.clear()
                    // The query runs synchronously on every keystroke, and a typed % or _ goes
                    // into the LIKE pattern unescaped.
                    for (sql in LitePal.where("name like ?","%${s.toString()}%").find(QmSql::class.java)){
                        listSearch.add(ListItem( sql.name ).apply {
                            id = sql.id.toInt()
                            // t holds the sign that the click handler later passes to
                            // QmManager.open.
                            t = sql.sign
                            msg = "v:${sql.version}"
                        })
                    }
                }
            }
        })

        listSearch = findViewById(R.id.listSearch)

        listSearch.nAdapter?.let {
            it.animationEnabled  = false
        }

        // Setup comes after the animation flag and before the empty view and listeners are
        // attached to nAdapter.
        listSearch.setup(R.layout.item_card_block,2)

        listSearch.nAdapter?.let {
            val tips = App.getString(R.string.没有搜索记录)
            val errorView = View.inflate(context, R.layout.page_error, null) as TextView
            errorView.text = tips
            it.Q(errorView)
        }

        listSearch.nAdapter?.let {
            it.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(d1: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                    // The open-page listener is notified before the item is opened.
                    if(onOpenNewPageListener != null){
                        onOpenNewPageListener!!()
                    }
                    // Nothing opens when get returns null or the item has no sign.
                    listSearch.get(i)?.t?.let { QmManager.open(it) }
                }
            }
        }

        listSearch.nAdapter?.let {
            it.onItemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener {
                override fun onItemLongClick(d1: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int): Boolean {
                    // Search results belong to no tab, so the menu gets an empty catalog name and
                    // page -1.
                    showItemMenu(this@QmListView,"",-1,view,listSearch,i)
                    return true
                }
            }
        }
        listSearch.nAdapter?.let {
            it.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(d1: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                    // Only a tap on the child with id button opens the menu; other child clicks
                    // are ignored.
                    if(view.id == R.id.button)
                        showItemMenu(this@QmListView,"",-1,view,listSearch,i)
                }

            }
        }

        // Stays hidden until the search field has text.
        listSearch.visibility = View.GONE

        // The first load of the tabs happens here, after all listeners are in place.
        onReload()
    }

    companion object{

        const val INDEX_ZERO = 0

        /**
         *
         * 创建子目录list
         */
        @JvmStatic
        fun createSubList(view: QmListView,catalogName: String,page: Int){
            // Each catalog tab gets its own ListView. Its listeners are given the page view, the
            // catalog name, the page index and the list, so menu actions affect the right tab.
            val list = ListView(view.context)
            list.setup(
                R.layout.item_card_block,
                2
            )
            list.nAdapter?.let {
                it.animationEnabled = false
            }
            list.nAdapter?.onItemClickListener = SubListItemClick(
                view,
                list
            )
            list.nAdapter?.onItemLongClickListener = SubListItemLongClick(
                view,
                catalogName,
                page,
                list
            )
            list.nAdapter?.onItemChildClickListener = SubListItemChildClick(
                view,
                catalogName,
                page,
                list
            )

            list.nAdapter?.let {
                val tips = App.getString(R.string.tips_qm_empty)
                val errorView = View.inflate(view.context, R.layout.page_error, null) as TextView
                errorView.text = tips
                it.Q(errorView)
            }

            // The list is added as a tab titled with the catalog name at index page.
            view.addPage(catalogName,list,page)

        }

        @JvmStatic
        fun addSqlItem(view: QmListView,list: View,sql: QmSql){
            // Views that are not a ListView are ignored, and the row is not added.
            if(list is ListView){
                list.add(ListItem(sql.name).apply {
                    id = sql.id.toInt()
                    t = sql.sign
                    msg = "v:${sql.version}"
                })
            }
        }

        @JvmStatic
        fun showCreateCatalog(view: QmListView){
            // The entered title is delivered to CreateCatalogAction, which receives this view.
            DiaUtils.input(
                App.getString(R.string.addsort),
                App.getString(R.string.title),
                CreateCatalogAction(view)
            )
        }

        //菜单
        @JvmStatic
        fun showItemMenu(qmView: QmListView, catalogName: String, page: Int, view: View, list: ListView, pos: Int
        ) {
            val item = list.get(pos)
            // When get returns null for pos, no menu is shown.
            if(item != null){
                // The anchor view's screen position places the popup menu.
                val x = UView.getX(view)
                val y = UView.getY(view)
                val listener = LongClickItemListener(
                    qmView,
                    item,
                    page,
                    catalogName,
                    list,
                    pos
                )
                val dataList = ArrayList<IListItem>()
                // The menu shows these labels in this exact order, and LongClickItemListener is
                // the listener for selections in it, so reordering the array changes which label
                // sits at each position.
                for (name in arrayOf(
                    App.getString(R.string.run),App.getString(R.string.edit),App.getString(R.string.manager),
                    App.getString(R.string.clone),"分类","放到首页",
                    App.getString(R.string.createSign),
                    App.getString(R.string.createJson),App.getString(R.string.导出文件),
                    App.getString(R.string.delete)
                )) {
                    dataList.add(IListItem(name))
                }
                App.runOnCurrentActivity(
                    RadioMiniAction(
                        dataList,
                        listener, null, 120, x, y
                    )
                )
            }
        }

        /**
         * 管理分类，将目录下的项目按分类显示处理
         */
        @JvmStatic
        fun showManagerCatalog(view: QmListView,page: Int,catalogName: String) {
            // Without a context no view can be inflated, so the method stops here.
            if(view.context == null)
                return
            val v = View.inflate(view.context,R.layout.view_sortmanager,null)
            val list = v.findViewById<ListView>(R.id.listView)
            list.setup(R.layout.item_check_block, 2)
            // Dragging lets the user reorder rows, and ManagerCatalogSortListener is attached
            // below.
            list.enableDrag()
            // Three queries, each sorted by position, fill the list in order: this catalog's rows
            // (checked), then uncategorized rows, then all remaining rows (unchecked). For catalog
            // A with rows x in A, y uncategorized and z in B, the list shows x checked, then y and
            // z unchecked.
            for (sql in LitePal.order("position asc").where("catalogName=?",catalogName).find(
                QmSql::class.java)){
                list.add(ListItem(
                    sql.name?:"").apply {
                    id = sql.id.toInt()
                    b = true
                    isSelected = true
                })
            }
            for (sql in LitePal.order("position asc").where("catalogName=?",App.getString(R.string.weifenlei)).find(
                QmSql::class.java)){
                list.add(ListItem(
                    sql.name?:"").apply {
                    id = sql.id.toInt()
                    b = false
                    isSelected = false
                })
            }
            // This query excludes both the current catalog and the uncategorized one, so each row
            // is listed only once when catalogName differs from the uncategorized name.
            for (sql in LitePal.order("position asc").where("catalogName!=? and catalogName != ?",App.getString(R.string.weifenlei),catalogName).find(
                QmSql::class.java)){
                list.add(ListItem(
                    sql.name?:"").apply {
                    id = sql.id.toInt()
                    b = false
                    isSelected = false
                })
            }

            list.nAdapter?.adapterStateListener = ManagerCatalogSortListener(list)
            val ttName = v.findViewById<TextView>(R.id.ttName).apply {
                text = catalogName
            }
            val btnHelp = v.findViewById<View>(R.id.btnHelp).apply {
                setOnClickListener(SortHelpClick.INSTANCE)
            }

            val btnTouchSort = v.findViewById<View>(R.id.btnTouchSort).apply {
                setOnClickListener(TouchSortClick(list))
            }

            // The edit handler gets the title view so a renamed catalog shows its new name right
            // away.
            val btnEdit = v.findViewById<View>(R.id.btnEdit).apply {
                setOnClickListener(ManagerCatalogEditClick(
                    catalogName,
                    ttName
                ))
            }
            // The save handler gets the page view, dialog view, catalog name, title view, page and
            // list, and it is paired with the dialog when shown on the current activity.
            val o = ManagerCatalogSave(
                view,
                v,
                catalogName,
                ttName,
                page,
                list
            )
            App.runOnCurrentActivity(NewViewDialog(v,o))
        }


    }
}
