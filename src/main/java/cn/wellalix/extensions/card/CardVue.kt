/*
 * Shows the user's card catalogs as tabs in a tabbed pager, with one page for each CardCatalogSql
 * row read from LitePal in position order. Long-pressing a tab opens a menu to share, rename,
 * reorder or delete that catalog. The more button offers creating a catalog, importing one from
 * pasted text, or opening fixed pages. Most edits write to the database and then rebuild all tabs
 * with clearPages followed by initCatalogs, so the database, not the tab strip, decides order and
 * names. addPage picks the view from the catalog type and forwards each page's open event to
 * onOpenNewPageListener.
 */
package cn.wellalix.extensions.card

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.CardCatalogSql
import cn.wellalix.config.sql.CardSql
import cn.wellalix.frame.vue.BookmarkListView as BookmarkView
import cn.wellalix.frame.vue.HistoryListView as HistoryView
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import java.io.File
import org.apache.commons.lang3.StringUtils
import app.touch.DiskCache
import app.pages.local.TabbedPageView as TabPagerVue
import app.ui.FileUtils as AssetUtils
import org.litepal.LitePal
import com.zhy.http.okhttp.request.GetRequest
import com.zhy.http.okhttp.request.RequestCall
import cn.wellalix.exten.card.CardPageItem
import cn.wellalix.exten.card.CardPageVue

class CardVue(context: Context) : TabPagerVue(context){

    companion object{
        const val DEFAULT_INDEX = 0
    }

    /**
     * Every page built by addPage forwards its open event here through a lambda that reads this
     * property when it runs, so setting it after construction still reaches pages created earlier.
     */
    var onOpenNewPageListener: (() -> Unit)? = null

    init {
        // The menu is built on each long press. Share, Edit and Delete always appear; a left move
        // appears only when position > 0 and a right move only when position < nPagerList.size -
        // 1. For example, with three tabs the first gets no left entry and the last no right
        // entry. Because the list length varies, the chosen entry is matched by its label text,
        // not its index.
        mTabLayout.setOnTabLongClickListener { v, position ->
            var list = ArrayList<IListItem>()
            list.add(IListItem(App.getString(R.string.share)))
            list.add(IListItem(App.getString(R.string.编辑)))
            if(position>0){
                list.add(IListItem(App.getString(R.string.左移)))
            }
            if(position<nPagerList.size-1)
                list.add(IListItem(App.getString(R.string.右移)))
            list.add(IListItem(App.getString(R.string.delete)))
            // The page id is the catalog row id, since addPage passes catalog.id as the page id;
            // this is how the menu maps a tab back to its database row.
            val id = nPagerList[position].id.toLong()
            // The current title is needed both to spot an unchanged rename and to find the cards
            // whose catalogName points at this catalog; without a title the menu is not shown at
            // all.
            val oriTitle = mTabLayout.getTitle(position)?:return@setOnTabLongClickListener
            DiaUtils.redio_mini(list,{i: Int ->
                val item = list[i].name
                if(item == App.getString(R.string.share)){
                    try {
                        // The row is reloaded rather than taken from tab state. Sharing stops
                        // silently if the row is gone or yields no JSON, and any exception is only
                        // logged.
                        val cat = LitePal.find(CardCatalogSql::class.java,id)?:return@redio_mini
                        val url = CardPageItem.toJson(cat)?:return@redio_mini
                        ExtendUtils.sharePage(url)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }else if(item == App.getString(R.string.编辑)){
                    // A rename is rejected when the name is unchanged, empty, or already used by a
                    // catalog. The tab title is patched in place so the strip updates without a
                    // rebuild, then the catalog row is saved.
                    DiaUtils.showInput(App.getString(R.string.rename), App.getString(R.string.name), oriTitle){ name,_->
                        if(name == oriTitle || StringUtils.isEmpty(name))
                            return@showInput
                        if(LitePal.where("name=?",name).count(CardCatalogSql::class.java)>0){
                            DiaUtils.showTip(App.getString(R.string.不可重名))
                            return@showInput
                        }
                        val titles = mTabLayout.titles
                        if(titles != null && titles.size > position && position >= 0){
                            titles[position] = name
                            mTabLayout.notifyDataSetChanged()
                        }
                        val cat = LitePal.find(CardCatalogSql::class.java,id)?:return@showInput
                        cat.name = name
                        cat.save()
                        // Cards refer to their catalog by name, so this bulk update moves every
                        // card with the old title to the new one and keeps them attached after the
                        // rename.
                        val card = ContentValues()
                        card.put("catalogName",name)
                        LitePal.updateAll(CardSql::class.java,card,"catalogName=?",oriTitle)
                    }
                }else if(item == App.getString(R.string.delete)){
                    // Button code 0 confirms. Cards are deleted by the old title before the
                    // catalog row, then the tabs are rebuilt. The rebuild renumbers the remaining
                    // positions, so deleting the middle of 0,1,2 leaves 0,1.
                    DiaUtils.text(null, App.getString(R.string.tips_delete),
                        App.getString(R.string.determine),
                        {code->
                            if(code == 0){
                                LitePal.deleteAll(CardSql::class.java,"catalogName=?",oriTitle)
                                LitePal.delete(CardCatalogSql::class.java,id)
                                clearPages()
                                initCatalogs()
                            }
                        }, App.getString(R.string.cancel))
                }else if(item == App.getString(R.string.左移)){
                    // A move swaps the stored positions of this catalog and its neighbour. For
                    // example, moving the tab at 2 left sets it to 1 and the tab at 1 to 2.
                    // Nothing is saved unless both rows exist, but the tabs are rebuilt from
                    // database order either way.
                    val curCat = LitePal.find(CardCatalogSql::class.java,id)
                    val leftCat = LitePal.find(CardCatalogSql::class.java,nPagerList[position-1].id.toLong())
                    if(curCat != null && leftCat != null){
                        curCat.position = position - 1
                        leftCat.position = position
                        curCat.save()
                        leftCat.save()
                    }
                    clearPages()
                    initCatalogs()
                }else if(item == App.getString(R.string.右移)){
                    val curCat = LitePal.find(CardCatalogSql::class.java,id)
                    // This is the same swap as the left move, with the neighbour at position + 1.
                    val leftCat = LitePal.find(CardCatalogSql::class.java,nPagerList[position+1].id.toLong())
                    if(curCat != null && leftCat != null){
                        curCat.position = position + 1
                        leftCat.position = position
                        curCat.save()
                        leftCat.save()
                    }
                    clearPages()
                    initCatalogs()
                }
            }, null, 120, UView.getX(v), UView.getY(v))
        }
        initCatalogs()
        // The entries of the more menu are matched by index in the when below, so their order here
        // must stay in step with those branches.
        findViewById<View>(R.id.btnMore).setOnClickListener { v ->
            val list = ArrayList<IListItem>()
            for(s in arrayOf(
                App.getString(R.string.createPage),
                App.getString(R.string.importPage),
                App.getString(R.string.获取扩展),
                App.getString(R.string.name_help)
            )){
                list.add(IListItem(s))
            }
            DiaUtils.redio_mini(list,
                { i->

                    when(i){
                        0 ->{
                            val list1 = ArrayList<IListItem>()
                            for(s in arrayOf(
                                App.getString(R.string.自由卡片),
                                App.getString(R.string.同步卡片),
                                App.getString(R.string.书签首页),
                                App.getString(R.string.历史首页)
                            )){
                                list1.add(IListItem(s))
                            }
                            // The second menu's index sets the catalog type: 0 keeps type 0, 1
                            // becomes type 3 (fetched from a URL), 2 becomes type 1 and 3 becomes
                            // type 2. addPage later turns these into a card page, a bookmark list
                            // or a history list.
                            DiaUtils.redio_mini(list1, { pos2 ->
                                DiaUtils.showBlankInput(App.getString(R.string.title), App.getString(R.string.title)){ title, _->
                                    if(title.isEmpty() || LitePal.where("name=?",title.trim()).count(CardCatalogSql::class.java)>0){
                                        DiaUtils.showTip(App.getString(R.string.标题不可重名))
                                        return@showBlankInput
                                    }
                                    val sql = CardCatalogSql()
                                    // A new catalog goes at the end. With three rows the count is
                                    // 3, which is the next free position as long as positions run
                                    // from 0 without gaps, as initCatalogs keeps them.
                                    sql.position = LitePal.count(CardCatalogSql::class.java)
                                    sql.name = title.trim()
                                    when(pos2){
                                        0 -> sql.type = 0
                                        1 -> {
                                            sql.type = 3
                                            // The URL-backed type returns early without saving and
                                            // is saved only after the fetched content parses, so a
                                            // bad URL leaves no empty catalog behind. Button code
                                            // 1 cancels.
                                            DiaUtils.text(null, App.getString(R.string.同步页面介绍),
                                                App.getString(R.string.determine),
                                                { code ->
                                                    if(code == 1)
                                                        return@text
                                                    DiaUtils.showBlankInput(App.getString(R.string.url), App.getString(R.string.url)){ url, _->
                                                        App.runOnBackground {
                                                            try {
                                                                try {
                                                                    App.showLoadingDialog()
                                                                    var code: String? = null
                                                                    try {
                                                                        val headers = LinkedHashMap<String, String>()
                                                                        headers["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                                                                        headers["User-Agent"] = AppInfo.webviewUa
                                                                        // The request is a GET with a browser-like Accept
                                                                        // header and the WebView user agent, and a 15000 ms
                                                                        // connect timeout.
                                                                        val call = RequestCall(GetRequest(url, null, null, headers, 0))
                                                                        call.connTimeOut(15000L)
                                                                        code = call.execute().body()!!.string()
                                                                    } catch (e: Exception) {
                                                                        // a failed request is treated as empty content
                                                                    }
                                                                    if(code == null)
                                                                        code = ""
                                                                    // A failed request leaves an empty string, so fetch
                                                                    // errors and content that does not parse both end
                                                                    // with the same invalid toast.
                                                                    if(CardPageItem.fromJson(code) == null){
                                                                        App.toast(App.getString(R.string.无效))
                                                                    }else{
                                                                        // cache the fetched page under the "net" key for 43200 seconds
                                                                        val dir = File(AppInfo.cachePath)
                                                                        // The cache path directory is created first when it
                                                                        // is missing.
                                                                        if(!dir.exists())
                                                                            dir.mkdirs()
                                                                        DiskCache("net").writeCache(url, 43200L, code)
                                                                        sql.url = url
                                                                        sql.save()
                                                                        App.runOnUi {
                                                                            addPage(sql)
                                                                        }
                                                                    }
                                                                } catch (e: Exception) {
                                                                    e.printStackTrace()
                                                                    App.toast(App.getString(R.string.fail))
                                                                }
                                                            } finally {
                                                                App.closeLoadingDialog()
                                                            }
                                                        }
                                                    }
                                                }, App.getString(R.string.cancel))
                                            return@showBlankInput
                                        }
                                        2 -> sql.type = 1
                                        3 -> sql.type = 2
                                    }
                                    // Types other than the URL-backed one are saved and shown at
                                    // once.
                                    sql.save()
                                    addPage(sql)
                                }
                            }, null, 120, UView.getX(v), UView.getY(v))
                        }
                        1->{
                            // The clipboard's first item is offered as the default input; if
                            // reading it fails, the error is logged and the field starts empty.
                            var clip = ""
                            try {
                                val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                val primaryClip = cm.primaryClip
                                if(primaryClip != null && primaryClip.itemCount > 0){
                                    val text = primaryClip.getItemAt(0)?.text
                                    if(text != null)
                                        clip = text.toString()
                                }
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                            DiaUtils.showInput(App.getString(R.string.importPage), App.getString(R.string.value), clip){ s, _->
                                if(s.isEmpty())
                                    return@showInput
                                // A non-null result means the install succeeded, and all tabs are
                                // rebuilt so the new catalog appears in database order.
                                CardPageItem.loadAndInstall(s){
                                    if(it!=null){
                                        clearPages()
                                        initCatalogs()
                                    }else{
                                        DiaUtils.showTip(App.getString(R.string.扩展安装失败))
                                    }

                                }
                            }
                        }
                        2->{
                            // Opens a URL taken from resources and notifies the host that a new
                            // page was opened.
                            Manager.loadUrl(App.getString(R.string.getExt))
                            onOpenNewPageListener?.invoke()
                        }
                        3->{
                            onOpenNewPageListener?.invoke()
                            Manager.loadUrl(App.getString(R.string.urlPageHelp))
                        }
                    }
                }, null, 120, UView.getX(v), UView.getY(v))
        }
    }

    /**
     * The tabs are rebuilt from the database each time the pager is hidden, so changes made
     * elsewhere appear the next time it shows.
     */
    override fun onPageHide() {
        clearPages()
        initCatalogs()
    }

    override fun getLayout(): Int {
        return R.layout.card_vue
    }

    /**
     * Adds a tab for every catalog in ascending position and rewrites any position that differs
     * from its index, so stored positions 0,2,5 become 0,1,2. It does not clear existing tabs, so
     * callers that rebuild run clearPages first. When the table is empty it seeds three catalogs
     * and calls itself once more; that call finds rows and stops.
     */
    fun initCatalogs(){
        var x = 0
        for(item in LitePal.order("position asc").find(CardCatalogSql::class.java)){
            if(item.position!=x) {
                item.position = x
                item.save()
            }
            addPage(item)
            x++
        }
        // first run: create the default card, bookmark and history catalogs
        if(x == 0) {
            // The default card catalog is filled from a bundled asset. If reading or parsing
            // throws, the error is logged and the catalog row is still saved.
            val card = CardCatalogSql()
            card.apply {
                name = App.getString(R.string.卡片)
                position = 0
                type = 0
            }
            try{
                val str = AssetUtils.readText(context, "text/card.txt") ?:""
                val item = CardPageItem.fromJson(str)!!
                CardPageItem.saveItems(item,card)
            }catch (e:Exception){
                e.printStackTrace()
            }
            card.save()
            val bookmark = CardCatalogSql()
            bookmark.apply {
                name = App.getString(R.string.bookmark)
                position = 1
                type = 1
            }.save()
            val history = CardCatalogSql()
            history.apply {
                name = App.getString(R.string.history)
                position = 2
                type = 2
            }.save()
            initCatalogs()
        }
    }

    /**
     * Maps the catalog type to a view: types 0 and 3 both use CardPageVue, 1 a bookmark list and 2
     * a history list, while any other type adds no tab. Each view's open-page callback is routed
     * to this class's onOpenNewPageListener.
     */
    fun addPage(catalog:CardCatalogSql){
        val v : RecyclerView = when(catalog.type){
            0->{
                CardPageVue(context,catalog.id,catalog.name).apply {
                    onOpenNewPageListener = {
                        this@CardVue.onOpenNewPageListener?.invoke()
                    }
                    onRefreshListener = {

                    }
                }
            }
            1->{
                BookmarkView(context, 0).apply {
                    onOpenPageListener = {
                        this@CardVue.onOpenNewPageListener?.invoke()
                    }
                }
            }
            2->{
                HistoryView(context).apply {
                    onOpenNewPageListener = {
                        this@CardVue.onOpenNewPageListener?.invoke()
                    }
                }
            }
            3->CardPageVue(context,catalog.id,catalog.name).apply {
                onOpenNewPageListener = {
                    this@CardVue.onOpenNewPageListener?.invoke()
                }
                onRefreshListener = {

                }
            }
            else->return
        }
        // The catalog id becomes the page id, which the long-press menu later reads back to find
        // the row.
        addPage(catalog.name,v,catalog.id.toInt())
    }
}
