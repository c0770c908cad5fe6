/*
 * Shows the card catalog rows stored through LitePal as tabs of a tabbed pager, building one page
 * view per row according to its type, and lets the user manage those tabs. A long press on a tab
 * opens a menu to share, rename, move or delete that catalog, and the more button opens a menu to
 * create a catalog, import one from text, or open one of two URLs from string resources. Most
 * edits write to the database and then rebuild every tab with clearPages followed by loadCatalogs,
 * so after a rebuild the tab order comes from the stored position column. loadCatalogs also
 * renumbers positions so they have no gaps, and seeds three default catalogs when the table is
 * empty.
 */
package cn.wellalix.exten.card

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.view.View
import app.ui.FileUtils
import app.touch.DiskCache
import app.pages.local.TabbedPageView
import cn.nr19.mbrowser.widget.slidingtab.OnTabLongClickListener
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.CardCatalogSql
import cn.wellalix.config.sql.CardSql
import cn.wellalix.frame.vue.BookmarkListView
import cn.wellalix.frame.vue.HistoryListView
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.RadioMiniAction
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.ShareCodeDialogAction
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import app.util.text.StringHelper
import app.ui.AppUtils2
import org.litepal.LitePal
import java.io.File

/*
* 卡片部件
*
* */
class VueCard(context: Context): TabbedPageView(context) {
    /**
     * Sets up the tab long-press menu, builds the first set of tabs, then hooks the more button,
     * which is looked up in this view, so the layout returned by getLayout must contain
     * R.id.btnMore.
     */
    init {
        mTabLayout.setOnTabLongClickListener(object : OnTabLongClickListener {
            override fun click(v: View, index: Int) {
                // The menu is built per press: the R.string.左移 entry only appears when index > 0,
                // and the R.string.右移 entry only when the tab is not the last. For the first of
                // three tabs the menu is share, R.string.编辑, R.string.右移, delete. Because these
                // optional entries shift positions, the listener below matches the picked entry by
                // its text, not its index.
                val item = mutableListOf<IListItem>().apply {
                    add(IListItem(App.getStringRes(R.string.share)))
                    add(IListItem(App.getStringRes(R.string.编辑)))
                    if(index > 0)
                        add(IListItem(App.getStringRes(R.string.左移)))
                    if(index < nPagerList.size - 1)
                        add(IListItem(App.getStringRes(R.string.右移)))
                    add(IListItem(App.getStringRes(R.string.delete)))
                }
                // This is the catalog id passed to addPage(name, view, id) in addPage, read back so the row can
                // be looked up.
                val id = nPagerList[index].id

                // A tab without a title shows no menu at all. The title captured here is also the
                // key used to find this catalog's CardSql rows when renaming and deleting.
                val toName = mTabLayout.getTitle(index) ?: return
                App.runOnCurrentActivity(
                RadioMiniAction(item, listener@{ i: Int ->
                    val name = item[i].name
                    if(name == App.getStringRes(R.string.share)){
                        try {
                            // Share reloads the catalog row by its id, turns it into JSON with
                            // CardPageItem.toJson and hands that to a share code dialog. A missing
                            // row or null JSON ends silently, and any exception is only printed.
                            val catalog = LitePal.find(CardCatalogSql::class.java, id.toLong())
                                ?: return@listener
                            val pageJson = CardPageItem.toJson(catalog)
                            pageJson?:return@listener

                            App.runOnCurrentActivity(ShareCodeDialogAction(pageJson))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }else if(name == App.getStringRes(R.string.编辑)){
                        // Rename. On success the visible title changes at once, then the catalog
                        // row and every CardSql row whose catalogName equals the old title are
                        // rewritten to the new name, and all tabs are rebuilt.
                        DiaUtils.showTextDialog(
                            App.getStringRes(R.string.rename),
                            App.getStringRes(R.string.name),
                            toName
                        ) { td0, td1 ->
                            if (td0 == toName || AppUtils2.isBlankText(td0)) {
                                return@showTextDialog
                            }
                            // A name already used by any catalog, matched exactly as typed, is
                            // refused with a message, so two catalogs cannot share a name through
                            // this dialog.
                            val catalogCount = LitePal.where("name=?" , td0).count(CardCatalogSql::class.java)
                            if (catalogCount > 0) {
                                DiaUtils.showMessage(App.getStringRes(R.string.不可重名))
                                return@showTextDialog
                            }
                            val titles = mTabLayout.titles
                            // The bounds check only guards the on-screen title; when it fails, the
                            // database is still updated and the rebuild below shows the new name.
                            if (titles != null && titles.size > index && index >= 0) {
                                mTabLayout.titles[index] = td0
                                mTabLayout.notifyDataSetChanged()
                            }

                            val catalog = LitePal.find(CardCatalogSql::class.java, id.toLong())
                                ?: return@showTextDialog
                            catalog.name = td0
                            catalog.save()

                            val values = ContentValues().apply {
                                put("catalogName", td0)
                            }
                            // Cards are tied to a catalog through the catalogName text, so this
                            // update carries every card of the renamed catalog over to the new
                            // name.
                            LitePal.updateAll(CardSql::class.java,values,"catalogName=?" , toName)
                            clearPages()
                            loadCatalogs()
                        }
                    }else if(name == App.getStringRes(R.string.delete)){
                        // Delete asks for confirmation. Only option 0 removes the cards whose
                        // catalogName is the tab title, then the catalog row by id, then rebuilds
                        // the tabs; any other choice leaves everything as it is.
                        App.runOnCurrentActivity(
                            TextOptions(
                                null,App.getStringRes(R.string.tipsDelete),
                                App.getStringRes(R.string.confirm),
                                { poss: Int ->
                                    if(poss == 0){
                                        LitePal.deleteAll(CardSql::class.java,"catalogName=?" , toName)
                                        LitePal.delete(CardCatalogSql::class.java,id.toLong())

                                        clearPages()
                                        loadCatalogs()
                                    }
                                },
                                App.getStringRes(R.string.cancel)
                            )
                        )
                    }else if(name == App.getStringRes(R.string.左移) || name == App.getStringRes(R.string.右移)){
                        // toIndex is the neighbouring tab. The menu only offers these entries when
                        // that neighbour exists, so toIndex stays inside nPagerList. Example:
                        // index 2 moving left gives toIndex 1, so the pressed catalog gets
                        // position 1 and the one at tab 1 gets position 2.
                        val toIndex = if(name == App.getStringRes(R.string.左移)) index-1 else index+1

                        // toCatalog holds the row of the pressed tab, and catalog, read next,
                        // holds the neighbour's row.
                        val toCatalog = LitePal.find(CardCatalogSql::class.java,id.toLong())

                        val toID = nPagerList[toIndex].id
                        val catalog = LitePal.find(CardCatalogSql::class.java, toID.toLong())

                        // The two positions are swapped only when both rows exist. The tabs are
                        // rebuilt in every case, and loadCatalogs keeps positions contiguous.
                        if(toCatalog != null && catalog != null){
                            toCatalog.position = toIndex
                            catalog.position = index
                            toCatalog.save()
                            catalog.save()
                        }

                        clearPages()
                        loadCatalogs()
                    }
                }, null,120
                    , StringHelper.readViewFloat(v,"UView.getX(view)")
                    , StringHelper.readViewFloatChecked(v,"UView.getY(view)")
            )
            )
            }
        })
        // Builds the tabs once when the view is constructed.
        loadCatalogs()

        // The four entries are handled by their index 0 to 3 in the when below.
        findViewById<View>(R.id.btnMore).setOnClickListener {v->
            val item = mutableListOf<IListItem>().apply {
                add(IListItem(App.getStringRes(R.string.createPage)))
                add(IListItem(App.getStringRes(R.string.importPage)))
                add(IListItem(App.getStringRes(R.string.获取扩展)))
                add(IListItem(App.getStringRes(R.string.name_help)))
            }
            App.runOnCurrentActivity(
                RadioMiniAction(item, {it: Int ->
                when (it) {
                    0 -> {
                        // Create. The submenu index pos2 picks the page kind, and the when below
                        // maps indexes 0, 1, 2 and 3 to stored types 0, 3, 1 and 2, the values
                        // addPage switches on.
                        val item = mutableListOf<IListItem>().apply {
                            add(IListItem(App.getStringRes(R.string.自由卡片)))
                            add(IListItem(App.getStringRes(R.string.同步卡片)))
                            add(IListItem(App.getStringRes(R.string.书签首页)))
                            add(IListItem(App.getStringRes(R.string.历史首页)))
                        }
                        App.runOnCurrentActivity(
                            RadioMiniAction(item, { pos2: Int ->
                            DiaUtils.showSimpleInput(
                                App.getStringRes(R.string.title),
                                App.getStringRes(R.string.title)
                            ) { td0, td1 ->
                                if(StringHelper.isEmptyChecked(td0, "td0", td1, "td1", td0)
                                    || LitePal.where("name=?" , td0.trim()).count(CardCatalogSql::class.java) > 0) {
                                    // Reached when StringHelper.isEmptyChecked reports true or
                                    // when the trimmed title already names a catalog; both cases
                                    // show the same message and create nothing.
                                    DiaUtils.showMessage(App.getStringRes(R.string.标题不可重名))
                                    return@showSimpleInput
                                }

                                val catalogSql = CardCatalogSql()
                                // The new catalog goes last: its position is the current row
                                // count. With three catalogs at positions 0 to 2 it gets 3, which
                                // relies on loadCatalogs keeping positions free of gaps.
                                catalogSql.position = LitePal.count(CardCatalogSql::class.java)
                                catalogSql.name = td0.trim()
                                when (pos2) {
                                    // FREE_TYPE is 0, so this branch matches the first submenu
                                    // entry.
                                    FREE_TYPE -> {
                                        catalogSql.type = FREE_TYPE
                                    }
                                    1 -> {
                                        // A synced catalog is not saved here. It is saved only
                                        // after its URL has been fetched and parsed, which is why
                                        // this branch ends with a return that skips the common
                                        // save below.
                                        catalogSql.type = 3
                                        App.runOnCurrentActivity(
                                            TextOptions(
                                                null, App.getStringRes(R.string.同步页面介绍),
                                                App.getStringRes(R.string.confirm), confirm@{ poss: Int ->
                                                    if (poss == 1)
                                                        return@confirm
                                                    // Option 1 stops. Any other choice asks for the URL
                                                    // of the page JSON.
                                                    DiaUtils.showSimpleInput(
                                                        App.getStringRes(R.string.url),
                                                        App.getStringRes(R.string.url)
                                                    ) { td0, td1 ->
                                                        App.runOnSingleThread {
                                                            // The fetch runs on a worker thread. The loading
                                                            // dialog is closed in finally for every outcome,
                                                            // including the early return on invalid data.
                                                            try {
                                                                App.showLoadingDialog()
                                                                // GET request with a 15000 ms connect timeout. Any
                                                                // failure, including a null body, becomes null and
                                                                // then an empty string, so CardPageItem.fromJson
                                                                // alone decides whether the content is usable.
                                                                val pageJson =
                                                                    try {
                                                                        com.zhy.http.okhttp.request.RequestCall(
                                                                            com.zhy.http.okhttp.request.GetRequest(
                                                                                td0,
                                                                                null,
                                                                                null,
                                                                                mutableMapOf(
                                                                                    "Accept" to "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8",
                                                                                    "User-Agent" to AppInfo.webviewUa
                                                                                ),
                                                                                0
                                                                            )
                                                                        ).apply {
                                                                            connTimeOut(15000L)
                                                                        }.execute()
                                                                            .body()!!.string()
                                                                    } catch (e: Exception) {
                                                                        null
                                                                    } ?: ""
                                                                val item = CardPageItem.fromJson(
                                                                    pageJson
                                                                )
                                                                // Content that fromJson rejects only shows a toast;
                                                                // no catalog row is written.
                                                                if (item == null) {
                                                                    App.toast(App.getStringRes(R.string.无效))
                                                                    return@runOnSingleThread
                                                                } else {
                                                                    // The directory at AppInfo.cachePath is created if
                                                                    // missing before the fetched JSON is written to the
                                                                    // "net" DiskCache under the URL as key.
                                                                    val file =
                                                                        File(AppInfo.cachePath)
                                                                    if (!file.exists()) {
                                                                        file.mkdirs()
                                                                    }
                                                                    val network = DiskCache("net")
                                                                    network.writeCache(
                                                                        td0,
                                                                        43200L,
                                                                        pageJson
                                                                    )
                                                                    // The URL is stored on the row so the synced page
                                                                    // can be tied back to its source.
                                                                    catalogSql.url = td0
                                                                    catalogSql.save()

                                                                    // addPage creates views and changes the tab layout,
                                                                    // so it is posted to the current activity instead of
                                                                    // being called from the worker thread.
                                                                    App.runOnCurrentActivity {
                                                                        addPage(catalogSql)
                                                                    }
                                                                }
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                                App.toast(App.getStringRes(R.string.fail))
                                                            } finally {
                                                                App.closeLoadingDialog()
                                                            }
                                                        }
                                                    }
                                                }, App.getStringRes(R.string.cancel)
                                            )
                                        )
                                        return@showSimpleInput
                                    }
                                    // Bookmark and history catalogs need no content of their own;
                                    // only their type is set.
                                    2 -> {
                                        catalogSql.type = 1
                                    }
                                    3 -> {
                                        catalogSql.type = 2
                                    }
                                }

                                // Free, bookmark and history catalogs are saved and appended as
                                // the last tab directly, without a full rebuild.
                                catalogSql.save()
                                addPage(catalogSql)
                            }
                        }, null
                                    , 120
                                    , StringHelper.readViewFloat(v,"UView.getX(v)")
                                    , StringHelper.readViewFloatChecked(v,"UView.getY(v)")
                        ))
                    }
                    1 -> {
                        // Import. The text of the clipboard's first item prefills the dialog. With
                        // no clip, no items or any exception, the field starts as an empty string.
                        var text = ""
                        try {
                            val clip =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            if (clip.primaryClip != null) {
                                if (clip.primaryClip?.itemCount!! > 0) {
                                    val item = clip.primaryClip!!.getItemAt(0)
                                    if (item != null) {
                                        text = item.text?.toString() ?: ""
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        DiaUtils.showTextDialog(
                            App.getStringRes(R.string.importPage),
                            App.getStringRes(R.string.value),
                            text
                        ) { td0, td1 ->
                            if (StringHelper.isEmptyChecked(td0, "td0", td1, "td1", td0)) {
                                return@showTextDialog
                            }
                            // A non-null result means the page was installed, so the tabs are
                            // rebuilt to show it; null shows the install failure message.
                            CardPageItem.loadAndInstall(td0) { pageSql ->
                                if (pageSql != null) {
                                    clearPages()
                                    loadCatalogs()
                                } else {
                                    DiaUtils.showMessage(App.getStringRes(R.string.扩展安装失败))
                                }
                            }
                        }
                    }
                    // Opens the R.string.getExt URL and notifies onOpenPageListener; the help
                    // entry below does the same two steps in the opposite order.
                    2 -> {
                        Manager.loadUrl(App.getStringRes(R.string.getExt))
                        onOpenPageListener?.invoke()
                    }
                    3 -> {
                        onOpenPageListener?.invoke()
                        Manager.loadUrl(App.getStringRes(R.string.urlPageHelp))
                    }
                }
            }, null, 120
                    , StringHelper.readViewFloat(v,"UView.getX(v)")
                    , StringHelper.readViewFloatChecked(v,"UView.getY(v)")
            )
            )
        }
    }
    /**
     * Every hide rebuilds all tabs from the database, replacing the current page views.
     */
    override fun onPageHide() {
        clearPages()
        loadCatalogs()
    }

    override fun getLayout(): Int {
        return R.layout.card_vue
    }

    /**
     * Reads every catalog by ascending position and adds a tab for each in that order. A stored
     * position that differs from the row's place in the order is rewritten, so stored positions 0,
     * 2, 5 are saved as 0, 1, 2. Existing tabs are not cleared here, so every rebuild in this
     * class calls clearPages first.
     */
    fun loadCatalogs(){
        var i = 0
        LitePal.order("position asc")
            .find(CardCatalogSql::class.java)
            .forEach {
                if(it.position != i){
                    it.position = i
                    it.save()
                }
                addPage(it)
                i++
            }
        // An empty table is seeded with three catalogs, a free card catalog filled from the asset
        // text/card.txt, a bookmark catalog and a history catalog, then the method calls itself
        // once. Because the rows are now saved, that second call finds three rows and adds them as
        // tabs without seeding again.
        if(i == 0){
            CardCatalogSql().apply {
                name = App.getStringRes(R.string.卡片)
                position = 0
                type = FREE_TYPE
                // Any failure reading or parsing the asset, including a null item from fromJson,
                // is only printed, and the free catalog is still saved.
                try {
                    val json = FileUtils.readAsset(context, "text/card.txt")
                    val item = CardPageItem.fromJson(json?:"")
                    CardPageItem.saveItems(item!!, this)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                save()
            }
            CardCatalogSql().apply {
                name = App.getStringRes(R.string.bookmark)
                position = 1
                type = 1
                save()
            }
            CardCatalogSql().apply {
                name = App.getStringRes(R.string.history)
                position = 2
                type = 2
                save()
            }
            loadCatalogs()
        }
    }

    // type: 0 free card, 3 synced card, 1 bookmarks, 2 history
    fun addPage(sql: CardCatalogSql) {
        // Types 0 and 3 both use CardPageVue with the catalog id and name, 1 uses BookmarkListView
        // and 2 uses HistoryListView. Each child's open-page callback is forwarded to this view's
        // onOpenPageListener. Any other type gives null and no tab is added.
        val v: View? = when (sql.type) {
            0, 3 -> {
                CardPageVue(context , sql.id,sql.name).apply {
                    onOpenNewPageListener = {
                        this@VueCard.onOpenPageListener?.invoke()
                    }
                    onRefreshListener = {
                    }
                }
            }
            1 -> {
                BookmarkListView(context, 0).apply {
                    dialog = true
                    onOpenPageListener = {
                        this@VueCard.onOpenPageListener?.invoke()
                    }
                }
            }
            2 -> {
                HistoryListView(context).apply {
                    onOpenNewPageListener = {
                        this@VueCard.onOpenPageListener?.invoke()
                    }
                }
            }
            else->null
        }
        v?:return

        // The catalog id is narrowed to Int and kept as the tab id, which the long-press handler
        // reads back from nPagerList to find the row.
        addPage(sql.name, v , sql.id.toInt())
    }

    companion object{
        /**
         * Stored type of free card catalogs, also used as the first index in the create submenu.
         */
        const val FREE_TYPE = 0
    }
}
