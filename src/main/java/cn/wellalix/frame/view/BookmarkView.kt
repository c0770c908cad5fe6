/*
 * Shows the bookmarks of one catalog as a list and lets the user open, edit, reorder, export and
 * import them. Rows come from the LitePal Bookmark table, filtered by catalogId and ordered by
 * position, and onReload turns each one into a ListItem through addBookmarkItem. A long press
 * opens a seven-entry menu whose chosen index picks the action. setSortMode(false) writes the
 * on-screen order back as positions, which the next onReload reads. Export and import both run
 * inside a Pw permission callback and use RecordUtils to build or parse the bookmark HTML.
 */
package cn.wellalix.frame.view

import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.view.View
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.Bookmark
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.dialog.BookmarkDialog
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.Pw
import cn.wellalix.utils.RecordUtils
import cn.wellalix.widget.FileSelector
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.wellalix.config.type.DataType
import core.browser.view.listener.ItemClickListener
import app.ui.FileUtils
import cn.nr19.utils.android.UView
import app.ui.AppUtils2 as Utils
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import org.jsoup.Jsoup
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 书签网页视图
 */
class BookmarkView(context: Context, val catalogId: Int) : ListView(context) {

    /**
     * When true, folders open in a BookmarkDialog; when false they load the "m:bookmark/<id>"
     * page. It is set only through setDialog.
     */
    private var dialog = false
    /**
     * Called after a bookmark or folder page is opened, or when the folder dialog closes, so the
     * host can react, for example by closing itself.
     */
    var onOpenPageListener : (()->Unit)? = null

    init {
        // The first load waits until App reports ready, and then also needs an activity before
        // onReload runs.
        App.onReady {
            App.withActivity { onReload() }
        }
    }

    /**
     * t2 holds the bookmark type copied from Bookmark.type in addBookmarkItem, and type 15 marks a
     * folder.
     */
    fun openItem(item: ListItem) {
        // 类型 15 为文件夹
        if(item.t2 == 15){
            App.withActivity { a->
                if(dialog){
                    // This local val shadows the dialog field, so inside this branch dialog means
                    // the BookmarkDialog instance.
                    val dialog = BookmarkDialog.newInstance(item.id)
                    // In dialog mode the listener fires when the dialog closes, not when it opens.
                    dialog.closeCallback = {
                        onOpenPageListener?.invoke()
                    }
                    dialog.show(a.supportFragmentManager,null)
                }else{
                    onOpenPageListener?.invoke()
                    // The listener runs before the folder page is loaded.
                    Manager.loadUrl("m:bookmark/${item.id}")
                }
            }
        }else{
            // Every non-folder type is opened by RecordUtils using the row id.
            RecordUtils.openBookmark(item.id)
            onOpenPageListener?.invoke()
        }
    }

    fun setDialog(b:Boolean){
        dialog = b
    }

    /**
     * 设置拖动模式
     * @param m true 进入拖动模式，false 退出拖动模式
     */
    fun setSortMode(m:Boolean){
        // Leaving sort mode saves the current list order; entering it saves nothing.
        if(!m){
            list.forEach {
                // Logs the name and id of each item, in list order, before the positions are
                // written.
                App.log("a",it.name,it.id)
            }
            // Positions start at 1 because of the pre-increment. If the items are dragged into the
            // order C, A, B, they get positions 1, 2 and 3, and the "position asc" query in
            // onReload gives back that same order.
            var index = 0
            list.forEach {
                val values = ContentValues()
                values.put("position",++index)
                LitePal.update(Bookmark::class.java,values,it.id.toLong())
            }
            // The click listener is cleared here and set again by onReload.
            nAdapter?.onItemClickListener = null
            onReload()
        }else{
            // Enables drag sorting with an empty callback, so drags only change the in-memory list
            // until sort mode is turned off.
            enableTouchSort {  }
        }
    }

    /**
     * Copies a Bookmark into a ListItem: t2 gets the type, t gets value, and msg is the subtitle.
     * Folders show the folder label as msg; other types show their url.
     */
    fun addBookmarkItem(book:Bookmark){
        val item = ListItem()
        item.t2 = book.type
        item.name = book.name
        item.id = book.id.toInt()
        item.url = book.url
        item.t = book.value
        item.msg = if (book.type == 15) App.getString(R.string.folder) else book.url
        // A non-empty stored image wins; otherwise the icon resource for the bookmark type is
        // used.
        if (book.img != "") {
            item.img = book.img
        }else{
            item.imgId = DataType.getTypeImgResId(book.type)
        }
        addItem(item)
    }

    /**
     * 导出书签为 html 文件
     */
    fun echoHtml() {
        // Pw passes b as whether the storage permission was granted; a message dialog is shown in
        // both cases.
        Pw({ b ->
            val msg: String
            if (!b) {
                msg = App.getString(R.string.tips_noFileRead2WritePw)
            } else {
                val dir = AppInfo.exportDir
                // The file name holds only the day, so a second export on the same day writes to
                // the same path.
                val date = SimpleDateFormat("yyyyMMdd").format(Date(System.currentTimeMillis()))
                val path = dir + "bookmark_" + date + ".html"
                FileUtils.mkdirs(AppInfo.exportDir)
                // The exported body comes from RecordUtils.buildBookmarkHtml(0), wrapped in a
                // header and a dl element. Import passes the same 0 to importBookmarks.
                val html = "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n<TITLE>Bookmarks</TITLE>\n<H1>Bookmarks</H1>\n<dl>\n" +
                        RecordUtils.buildBookmarkHtml(0) + "\n</dl>\n"
                FileUtils.writeText(path, html)
                msg = App.getString(R.string.tips_write_file_complete) + "\n\n" + path
            }
            DiaUtils.text(msg)
        }, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * 从 html 文件导入书签
     */
    fun 导入文件() {
        // On a denied permission it only shows a toast; otherwise the user picks an html file and
        // its contents are imported.
        Pw({ b ->
            if (!b) {
                App.toast(App.getString(R.string.未给予文件读写权限))
            } else {
                App.withActivity { a ->
                    FileSelector.show(a, "html") { path ->
                        var code: String? = null
                        var exists = false
                        try {
                            // If the existence check throws, the file is treated as missing.
                            exists = File(path).exists()
                        } catch (e: Exception) {
                        }
                        if (exists) {
                            try {
                                FileInputStream(File(path)).use { stream ->
                                val bytes = ByteArray(stream.available())
                                stream.read(bytes)
                                code = String(bytes, Charsets.UTF_8)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // code stays null when the file is missing or reading threw. An empty file
                        // yields "" and still goes to import.
                        if (code == null) {
                            DiaUtils.text(App.getString(R.string.内容为空))
                        } else {
                            // The parsed document body is imported, and then the list is rebuilt
                            // to show the new rows.
                            RecordUtils.importBookmarks(Jsoup.parse(code).body(), 0)
                            onReload()
                        }
                    }
                }
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE")
    }

    /**
     * Rebuilds the list from scratch: it clears the items, sets the layout, sets both listeners
     * again, and reloads the rows. The listeners are set here each time because setSortMode(false)
     * clears the click listener.
     */
    fun onReload() {
        clearItems()
        App.withActivity { a->
            val mode = AppInfo.getInt("bookmarkSortMode",1)
            var padding = 0
            // bookmarkSortMode defaults to 1. Only 0 selects item_book_1 with no padding; any
            // other value selects item_book_2 with 3dp padding on all sides.
            if(mode == 0){
                setItemLayout(R.layout.item_book_1, 1)
            }else{
                setItemLayout(R.layout.item_book_2, 2)
                padding = Utils.dp2px(context,3)
            }
            setPadding(padding,padding,padding,padding)
            overScrollMode = View.OVER_SCROLL_NEVER
            nAdapter?.onItemClickListener = ItemClickListener(this)
            nAdapter?.onItemLongClickListener = BaseQuickAdapter.OnItemLongClickListener{
                    _, view, position ->
                getItemAt(position)?.let { item ->
                    LitePal.find(Bookmark::class.java,item.id.toLong()) ?: return@let
                    // The menu is placed at the last touch-down X and the pressed view's Y. which
                    // is the index of the label list below: 0 open, 1 edit, 2 delete, 3 clear, 4
                    // copy URL, 5 add to home, 6 add to desktop.
                    DiaUtils.redio_mini(nDownX, UView.getY(view), { which ->
                        when(which){
                            0->{
                                openItem(item)
                            }
                            1->{
                                // Folders are renamed through a plain text input, and an empty or
                                // unchanged name is ignored. Other types go to
                                // RecordUtils.editWebBookmark.
                                if(item.t2 == 15){
                                    DiaUtils.input(App.getString(R.string.edit), "") { t, _ ->
                                        if (t == "" || t == item.name) return@input
                                        item.name = t
                                        // The row is fetched again before saving. The in-memory
                                        // name has already changed even if the row is gone, but
                                        // the row is only redrawn when the save happens.
                                        val b2 = LitePal.find(Bookmark::class.java,item.id.toLong())
                                        if (b2 != null) {
                                            b2.name = item.name ?: ""
                                            b2.save()
                                            notifyItemChanged(position)
                                        }
                                    }
                                }else{
                                    // When change is true, name, url and msg are reloaded from the
                                    // database so the row shows the saved values.
                                    RecordUtils.editWebBookmark(item.id){ change ->
                                        if(change){
                                            LitePal.find(Bookmark::class.java,item.id.toLong())?.let {
                                                item.name = it.name
                                                item.url = it.url
                                                item.msg = it.url
                                                notifyItemChanged(position)
                                            }
                                        }
                                    }
                                }
                            }
                            2->{
                                DiaUtils.text(App.getString(R.string.tips_delete)) { which ->
                                    if (which == 0) {
                                        // The argument is whatever LitePal.find returns for the
                                        // id, looked up again at confirm time.
                                        RecordUtils.deleteBookmark(
                                            LitePal.find(Bookmark::class.java,item.id.toLong())
                                        )
                                        // Removes the row by the adapter position captured when
                                        // the menu opened.
                                        removeItem(position)
                                    }
                                }
                            }
                            3->{
                                DiaUtils.text(App.getString(R.string.tips_clear)) {
                                    if(it == 0){
                                        // Clear deletes every bookmark whose catalog equals
                                        // catalogId, not only the pressed one, and then empties
                                        // the list.
                                        LitePal.where("catalog=${catalogId}").find(Bookmark::class.java).forEach {b ->
                                            RecordUtils.deleteBookmark(b)
                                        }
                                        clearItems()
                                    }
                                }
                            }
                            4->{
                                val ctx = App.context()
                                val url = item.url
                                try {
                                    (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = url ?: ""
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                App.toast(App.getString(R.string.tips_copycomplete))
                            }
                            5->{
                                // Null name, url or image become "" before the home-item editor
                                // opens. The toast runs only from the editor's callback.
                                val itemSql = HomeItemSql().add()
                                itemSql.name = item.name ?: ""
                                itemSql.url = item.url ?: ""
                                itemSql.icon = item.img ?: ""
                                AppUtils.edit首页项目(App.getString(R.string.add2home),itemSql){
                                    App.toast(App.getString(R.string.tips_addcomplete))
                                }
                            }
                            // The desktop shortcut is created only after the launcher
                            // INSTALL_SHORTCUT permission is granted through Pw.
                            6->{
                                App.withActivity { a->
                                    Pw({
                                        if (it){

                                            var success: Boolean
                                            // The shortcut icon is always the app's ic_browser
                                            // mipmap, never the bookmark's own image.
                                            val d = App.context().resources.getDrawable(R.mipmap.ic_browser, null)
                                            val w = d.intrinsicWidth
                                            val h = d.intrinsicHeight
                                            // w and h are read from this same drawable, so a
                                            // BitmapDrawable's bitmap is used as it is.
                                            val bitmap = if (d is BitmapDrawable) {
                                                if (w != d.intrinsicWidth || h != d.intrinsicHeight) {
                                                    Bitmap.createScaledBitmap(d.bitmap, w, h, true)
                                                } else {
                                                    d.bitmap
                                                }
                                            } else {
                                                // Other drawables are drawn into a new ARGB_8888
                                                // bitmap at their intrinsic size. Their original
                                                // bounds are saved and put back afterwards, so the
                                                // shared drawable keeps its layout.
                                                val bounds = d.bounds
                                                val left = bounds.left
                                                val top = bounds.top
                                                val right = bounds.right
                                                val bottom = bounds.bottom
                                                val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                                                d.setBounds(0, 0, w, h)
                                                d.draw(Canvas(bitmap))
                                                d.setBounds(left, top, right, bottom)
                                                bitmap
                                            }
                                            val name = item.name
                                            val url = item.url
                                            try {
                                                // 8.0 起不再支持安装快捷方式广播，改用 ShortcutManager
                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                                    // Before Android O the shortcut is requested by
                                                    // broadcast. Its label comes from the app_name
                                                    // string resource, and its intent is ACTION_VIEW on
                                                    // the bookmark url.
                                                    val addShortcutIntent = Intent(
                                                        "com.android.launcher.action.INSTALL_SHORTCUT"
                                                    )
                                                    addShortcutIntent.putExtra(
                                                        Intent.EXTRA_SHORTCUT_ICON,
                                                        bitmap
                                                    )
                                                    addShortcutIntent.putExtra(
                                                        Intent.EXTRA_SHORTCUT_NAME,
                                                        a.getString(org.litepal.R.string.app_name)
                                                    )
                                                    val shortcutIntent = Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse(url)
                                                    )
                                                    // 指定调用的activity
                                                    addShortcutIntent.putExtra(
                                                        Intent.EXTRA_SHORTCUT_INTENT,
                                                        shortcutIntent
                                                    )
                                                    a.sendBroadcast(addShortcutIntent)
                                                } else {
                                                    // If the launcher does not support pinning, no
                                                    // request is made, but success is still set to true.
                                                    val shortcutManager = a.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
                                                    if (shortcutManager.isRequestPinShortcutSupported) {
                                                        val shortcutIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                                        // The VIEW intent is addressed explicitly to
                                                        // BrowserActivity.
                                                        shortcutIntent.setClass(a, BrowserActivity::class.java)
                                                        val pinShortcutInfo =
                                                            ShortcutInfo.Builder(
                                                                a,
                                                                Utils.hash(url)
                                                            )
                                                                .setShortLabel(name ?: "")
                                                                .setIcon(Icon.createWithBitmap(bitmap))
                                                                .setIntent(shortcutIntent)
                                                                .build()
                                                        shortcutManager.requestPinShortcut(pinShortcutInfo, null)
                                                    }
                                                }
                                                // success only means no exception was thrown; it
                                                // does not confirm that the launcher added the
                                                // shortcut.
                                                success = true
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                success = false
                                            }
                                            App.toastRes(if (success) R.string.complete else R.string.err)


                                        }
                                    },
                                        "com.android.launcher.permission.INSTALL_SHORTCUT"
                                    )
                                }
                            }
                        }
                    },
                        App.getString(R.string.open),
                        App.getString(R.string.edit),
                        App.getString(R.string.delete),
                        App.getString(R.string.clear),
                        App.getString(R.string.name_copy_url),
                        App.getString(R.string.add2home),
                        App.getString(R.string.add2desktop)
                    )
                }
                // Returning true consumes the long press, so no click follows it.
                true
            }
            // Rows are matched by catalog and ordered by ascending position, the values
            // setSortMode writes. Each row goes through addBookmarkItem.
            LitePal.where("catalog=?",catalogId.toString()).order("position asc").find(Bookmark::class.java).forEach {
                addBookmarkItem(it)
            }
        }
    }
}
