/*
 * Builds the bookmark page for one catalog: a BookmarkListView titled with the catalog's name, an
 * add menu, mode and sort buttons, and a search box. Typing queries bookmarks by name through
 * LitePal, listing matches in this catalog before matches elsewhere. Clearing the text reloads the
 * catalog. toggleSortMode swaps the toolbar between its normal and sorting states and passes the
 * state to the list; it refuses to enter sorting while search text is present.
 */
package cn.wellalix.frame.vue

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.pages.local.TitledFramePage
import app.ui.AppUtils2
import app.ui.ids.ViewIds
import app.ui.AppUtils2 as Utils
import cn.wellalix.config.App
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RecordUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import org.litepal.LitePal

class VueBookmark(ctx: Context,catalogId: Int): TitledFramePage(ctx,null) {

    var mBookList:BookmarkListView
    /**
     * ModeClickListener mode 1 reads this to flip the mode.
     */
    var sortMode = false
    var pageName = ""
    var viewSearch:View
    var editRetrieval: EditText

    override fun getLayout() = R.layout.lpage_bookmark

    init {
        mBookList = BookmarkListView(ctx,catalogId)
        mBookList.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }

        pageName = App.getStringRes(R.string.bookmark)
        // Catalog 0 keeps the default title. Otherwise the bookmark row with that id supplies the
        // name, falling back when the row or its name is null.
        if(catalogId != 0){
            LitePal.find(Bookmark::class.java,catalogId.toLong())?.apply {
                pageName = name ?: pageName
            }
        }

        setName(pageName)
        setView(mBookList)

        btnAdd?.setOnClickListener { v ->

            DiaUtils.redio_mini(UView.getX(v), UView.getY(v), listOf(
                App.getStringRes(R.string.addsort),
                App.getStringRes(R.string.添加书签),
                App.getStringRes(R.string.nameImport) + App.getStringRes(R.string.bookmark),
                App.getStringRes(R.string.nameEcho) + "html"
            )
            ) {
                //新增分组
                when(it) {
                    0-> DiaUtils.showSimpleInput(App.getStringRes(R.string.addsort),"name"){ name, _ ->
                        if(Utils.isEmpty(name)) App.toast(App.getStringRes(R.string.notNullName))
                        else {
                            // A new group is saved with type 15 under the current catalog; the
                            // reload makes it appear.
                            Bookmark().apply {
                                this.type = 15
                                this.catalog = catalogId
                                this.name = name
                            }.save()
                            mBookList.reloadBookmarks()
                        }
                    }
                    //添加当前网页
                    1-> RecordUtils.addWebBookmark("", ""){ s ->
                        if(s){
                            mBookList.reloadBookmarks()
                        } else App.toast(App.getStringRes(R.string.tips_error))
                    }
                    //导入文件
                    2-> mBookList.导入文件()
                    3-> mBookList.echoHtml()

                }
            }

        }

        val btnMode = findViewById<ImageView>(ViewIds.btnMode)
        btnMode.setOnClickListener(ModeClickListener(0,this))

        viewSearch = findViewById(R.id.divSearch)
        editRetrieval = findViewById(R.id.editRetrieval)


        val btnSort = findViewById<ImageView>(ViewIds.btnSort)
        val btnComplete = findViewById<TextView>(ViewIds.btnComplete)
        editRetrieval.clearFocus()
        // Clearing the text here fires onTextChanged with an empty key, which reloads the
        // unfiltered catalog.
        editRetrieval.setOnKeyListener { v, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                try {
                    AppUtils2.toggleKeyboard(ctx,editRetrieval,true)
                    editRetrieval.clearFocus()
                }finally {
                    editRetrieval.setText("")
                }
            }
            false
        }

        btnSort.setOnClickListener(ModeClickListener(1,this))
        btnComplete.setOnClickListener(ModeClickListener(2,this))

        editRetrieval.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val key = s.toString()

                if (Utils.isEmpty(key)) {
                    mBookList.reloadBookmarks()
                } else {
                    // The catalog's rows are added first, then rows from all other catalogs. For
                    // example, with catalogId 3 and key "news", matches with catalog=3 come first,
                    // followed by matches in other catalogs.
                    mBookList.clearList()

                    LitePal.where("catalog=? and name like ?",mBookList.catalogId.toString(),"%$key%").find(Bookmark::class.java)?.forEach {
                        mBookList.addBookmark(it)
                    }
                    LitePal.where("catalog!=? and name like ?",mBookList.catalogId.toString(),"%$key%").find(Bookmark::class.java)?.forEach {
                        mBookList.addBookmark(it)
                    }
                    // The adapter is refreshed once, after all matches are added.
                    mBookList.refreshAdapter()
                }
            }

        })


    }


    /**
     * Returns the mode in effect afterwards. Passing false always leaves sorting and restores the
     * search and add controls. Passing true with text in the search box shows a toast and returns
     * false, changing nothing.
     */
    fun toggleSortMode(sortMode: Boolean): Boolean {
        if(!sortMode){
            this.sortMode = false

            findViewById<LinearLayout>(ViewIds.divSearch).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.btnSort).visibility = View.VISIBLE
            btnAdd?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.btnMode).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.btnComplete).visibility = View.GONE
        }else{

            // While a search is shown, the list may hold matches from other catalogs.
            if (!Utils.isEmpty(editRetrieval.text.toString())) {
                App.toast(App.getStringRes(R.string.搜索排序提示))
                return false
            }

            this.sortMode = true

            findViewById<LinearLayout>(ViewIds.divSearch).visibility = View.GONE
            findViewById<ImageView>(ViewIds.btnSort).visibility = View.GONE
            btnAdd?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.btnMode).visibility = View.GONE
            findViewById<TextView>(ViewIds.btnComplete).visibility = View.VISIBLE
        }
        // Reached in both branches, so the list always ends in the same mode as the page.
        mBookList.setSortMode(this.sortMode)

        App.toast(App.getStringRes(
            if(this.sortMode) R.string.搜索排序模式1
            else R.string.搜索排序模式2
        ))

        return this.sortMode
    }
}
