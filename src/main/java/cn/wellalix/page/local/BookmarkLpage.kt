/*
 * Builds the bookmark page for one catalog: a BookmarkView list inside a titled page, with add,
 * sort order, sort mode and done buttons and a search field. The buttons hand off to
 * ActionClickListener and AddMenuClickListener, which call back into mBookList and applySortMode.
 * Search and sort mode exclude each other: typing replaces the list with database query results,
 * entering sort mode is refused while the field has text, and sort mode hides the search bar.
 */
package cn.wellalix.page.local

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.pages.local.TitledFramePage as LocalPage
import cn.wellalix.config.App
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.frame.view.BookmarkView
import cn.nr19.mbrowser.R
import app.ui.AppUtils2 as Utils
import org.litepal.LitePal

class BookmarkLpage(ctx:Context,id:Int):LocalPage(ctx,null){

    lateinit var mBookList:BookmarkView
    var sortMode = false

    var pageName = ""

    lateinit var viewSearch:View;
    lateinit var editRetrieval:EditText

    init {

        mBookList = BookmarkView(ctx,id)
        //BookmarkView 转发页面打开事件
        mBookList.onOpenPageListener = {
            onOpenPageListener?.invoke()
        }
        pageName = App.getString(R.string.bookmark)

        // Catalog 0 keeps the generic title; any other id takes its title from the Bookmark row
        // with that id, falling back to the generic one when no row exists.
        if(id != 0){
            val catalog = LitePal.find(Bookmark::class.java,id.toLong())
            pageName = catalog?.name ?: pageName
        }

        setName(pageName)
        setView(mBookList)



        btnAdd?.setOnClickListener(AddMenuClickListener(this,id))


        (findCachedView(R.id.btnMode) as ImageView).setOnClickListener(ActionClickListener(0,this))
        viewSearch = findViewById(R.id.divSearch)
        editRetrieval = findViewById(R.id.editRetrieval)
        (findCachedView(R.id.btnSort) as ImageView).setOnClickListener(ActionClickListener(1,this));
        (findCachedView(R.id.btnComplete) as TextView).setOnClickListener(ActionClickListener(2,this))
        editRetrieval.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                val keyword = s.toString()
                // Clearing the field restores the normal catalog listing; any other text replaces
                // the list with search results.
                if(Utils.isEmpty(keyword)){
                    mBookList.onReload()
                }else{
                    // The list is emptied so results replace it; each query matches names
                    // containing the keyword anywhere, e.g. ab becomes the pattern %ab%.
                    mBookList.clear()
                    //先列出当前目录中的匹配项，再列出其它目录中的
                    for(book in LitePal.where("catalog=? and name like ?", mBookList.catalogId.toString(),
                            "%$keyword%").find(Bookmark::class.java)){
                        mBookList.addBookmarkItem(book)
                    }
                    for(book in LitePal.where("catalog!=? and name like ?", mBookList.catalogId.toString(),
                            "%$keyword%").find(Bookmark::class.java)){
                        mBookList.addBookmarkItem(book)
                    }
                }
            }

        })
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Looks each view up once and reuses it; a lookup that finds nothing stores null, which the
     * next call treats as a miss and looks up again.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache =  HashMap();
        }
        var view = viewCache?.get(id)
        if (view != null) {
            return view
        }
        view = findViewById(id)
        viewCache?.put(id, view)
        return view
    }


    override fun getLayout(): Int {
        return R.layout.lpage_bookmark
    }


    //使视图进入或离开排序模式
    //返回是否处于排序模式
    fun applySortMode(b:Boolean):Boolean{
        //离开模式
        if(!b){
            // Leaving always succeeds: the search bar and the add, order and sort buttons come
            // back and the done button is hidden.
            sortMode = false
            (findCachedView(R.id.divSearch) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.btnSort) as ImageView).visibility = View.VISIBLE
            btnAdd?.visibility = View.VISIBLE
            (findCachedView(R.id.btnMode) as ImageView).visibility = View.VISIBLE
            (findCachedView(R.id.btnComplete) as TextView).visibility = View.GONE
        }
        //进入模式
        else{
            //搜索框有内容时不允许排序
            if(!Utils.isEmpty(editRetrieval.text.toString())){
                App.showTip(App.getString(R.string.搜索排序提示))
                // A refusal leaves sortMode and every view unchanged and reports false to the
                // caller.
                return false
            }
            // Entering hides the search bar and every toolbar button except done, which becomes
            // the only visible way out.
            sortMode = true
            (findCachedView(R.id.divSearch) as LinearLayout).visibility = View.GONE
            (findCachedView(R.id.btnSort) as ImageView).visibility = View.GONE
            btnAdd?.visibility = View.GONE
            (findCachedView(R.id.btnMode) as ImageView).visibility = View.GONE
            (findCachedView(R.id.btnComplete) as TextView).visibility = View.VISIBLE
        }
        // The list gets the final mode on both paths so its items match the toolbar.
        mBookList.setSortMode(sortMode)
        //提示
        App.showTip(
            App.getString(
                if(sortMode)
                    R.string.搜索排序模式1
                else R.string.搜索排序模式2)
        )
        return sortMode
    }

    fun setDialogMode(b:Boolean){
        // Only the list switches its dialog behaviour; the page itself is unchanged.
        mBookList.setDialog(b)
    }

    /**
     * 载入页面: windowMode true lays the page out for a dialog (window head height, no state bar),
     * false for a full page.
     */
    fun load(windowMode: Boolean) {
        setWindow(windowMode)
        setWindowMode(windowMode)
    }
}
