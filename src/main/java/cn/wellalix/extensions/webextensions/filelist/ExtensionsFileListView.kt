/*
 * Shows the files of one extension's folder as a flat list in which a directory opens in place.
 * `inin` points `dirPath` at the extension's folder and sets up item clicks. It then uses
 * `App.thread` to run `CreateStartFileAction`, which creates any missing `start.json`, `res` and
 * `page`, lists the root through `openDir`, and passes `start.json` to the listener on the UI
 * thread. Opening a directory inserts its entries right after its row, and the item's `flag`
 * records that it is already open. `ItemMenuAction`, `ItemRefreshAction` and
 * `CreateStartFileAction` are function objects handed to dialogs, `App.runOnBrowserActivity` and
 * `App.thread`.
 */
package cn.wellalix.extensions.webextensions.filelist

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.extensions.webextensions.item.ExtensionsConfigItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.widget.FileSelector
import cn.nr19.mbrowser.R
import com.google.gson.Gson
import lib.ui.extension.web.filelist.ExtensionsFileAdapter
import lib.ui.extension.web.filelist.ExtensionsFileItem
import app.ui.FileUtils as FileHelper
import app.ui.FileNameComparator.INSTANCE as FileSorter
import app.ui.FileUtils as FileUtil
import app.ui.StringUtils as StringUtil
import java.io.File
import java.util.Arrays
import java.util.Collections

private const val HTML: String = "html"

private const val JS: String = "js"

class ExtensionsFileListView : RecyclerView {
    /**
     * Stays empty until `inin`, which sets it to a path ending in "/". Each item's `url` is
     * relative to this path.
     */
    var dirPath = ""
    /**
     * `refresh` and `openDir` change this list in place and then call `notifyDataSetChanged` on
     * `listAdapter`, which received the list at construction.
     */
    var items = mutableListOf<ExtensionsFileItem>()
    var listAdapter = ExtensionsFileAdapter(R.layout.extensions_filelist_item,items)

    /**
     * Raw screen coordinates of the last event that `TouchListener` saw.
     */
    var nDownX = 0f
    var nDownY = 0f

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        setUp()
    }

    private fun setUp() {
        dirPath = ""
        this.adapter = listAdapter
        this.layoutManager = LinearLayoutManager(context)
        addOnItemTouchListener(TouchListener(this))
    }

    // Remembers where the last touch went down.
    class TouchListener(private val listView: ExtensionsFileListView) : RecyclerView.OnItemTouchListener{
        /**
         * Returning false leaves scrolling and clicks to the RecyclerView, so this listener only
         * records coordinates.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            listView.nDownX = e.rawX
            listView.nDownY = e.rawY
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }

    }

    /**
     * The index picks a menu entry: 0 asks for a file name, 1 asks for a directory name, and 2
     * opens `FileSelector`. Entries 0 and 1 return at once when the entered text is empty.
     */
    class ItemMenuAction( private val listView: ExtensionsFileListView, private val item: ExtensionsFileItem, private val position:Int ): (Int) -> Unit{
        override fun invoke(index: Int) {
            when(index){
                0 -> DiaUtils.input(App.getString(R.string.fileName),App.getString(R.string.tips_filename2ext)){
                    td0, td1 ->
                    if(td0.isEmpty()){
                        return@input
                    }
                    // An unopened directory is only marked open and its row redrawn, and the
                    // callback stops there. An opened directory uses its own `url`. A file uses
                    // `StringUtil.before(url, "/")`, or "" when that returns null.
                    var fPath = if(item.type == ExtensionsFileType.dir && !item.flag){
                        item.flag = true
                        listView.listAdapter.refreshItem(position)
                        return@input
                    }else if(item.type == ExtensionsFileType.dir) item.url
                    else (StringUtil.before(item.url,"/") ?: "")
                    // For example, "page" becomes "page/", while "" and "/" are left unchanged
                    // because their length is at most 1.
                    if(fPath.length > 1 && !fPath.endsWith("/")){
                        fPath += "/"
                    }
                }

                1 -> DiaUtils.input(App.getString(R.string.dirName),""){
                    td0, td1 ->
                    if(td0.isEmpty()){
                        return@input
                    }
                    var fPath = if(item.type == ExtensionsFileType.dir && !item.flag){
                        item.flag = true
                        listView.listAdapter.refreshItem(position)
                        return@input
                    }else if(item.type == ExtensionsFileType.dir) item.url
                    else (StringUtil.before(item.url,"/") ?: "")
                    if(fPath.length > 1 && !fPath.endsWith("/")){
                        fPath += "/"
                    }
                }

                2 -> App.ui { ctx ->
                    FileSelector.show(ctx, null) {
                        path ->
                            var fPath = if(item.type == ExtensionsFileType.dir && !item.flag){
                                item.flag = true
                                listView.listAdapter.refreshItem(position)
                                return@show
                            }else if(item.type == ExtensionsFileType.dir) item.url
                            else (StringUtil.before(item.url,"/") ?: "")
                            if(fPath.length > 1 && !fPath.endsWith("/")){
                                fPath += "/"
                            }
                    }
                }

                3 -> {

                }
            }
        }

        class PositionZeroHandler(private val action: ItemMenuAction) : (Int) -> Unit {
            override fun invoke(index: Int) {
                when(index){
                    0 -> {

                    }
                }
            }


        }
    }


    /**
     * Redraws one row once `App.runOnBrowserActivity` supplies a `BrowserActivity`.
     */
    class ItemRefreshAction(private val listView: ExtensionsFileListView, private val pos: Int):(BrowserActivity) -> Unit{
        override fun invoke(browser: BrowserActivity) {
            listView.listAdapter.refreshItem(pos)
        }
    }

    // 载入扩展目录：点击文件回调其完整路径与类型，点击目录展开；没有启动文件时先创建
    fun inin(sign: String, listener: (String, ExtensionsFileType) -> Unit) {
        // For example, sign "abc" gives `AppInfo.extensionsPath` + "abc/".
        dirPath = AppInfo.extensionsPath + sign + "/"
        // A file reports `dirPath` plus its relative `url`. A directory opens only while `flag` is
        // false, so its entries are never inserted twice. Clicking an opened directory does
        // nothing.
        listAdapter.setOnItemClickListener { _, _, i ->
            val item = items[i]
            if (item.type != ExtensionsFileType.dir) listener(dirPath + item.url, item.type)
            else if (!item.flag) {
                item.flag = true
                openDir(item.url, i)
                App.runOnBrowserActivity(ItemRefreshAction(this, i))
            }
        }
        // The folder setup and the first listing run off the UI thread.
        App.thread(CreateStartFileAction(this, sign, listener))
    }

    // 重新读取根目录
    fun refresh() {
        items.clear()
        // `items` is empty at this point, so `openDir` inserts from index 0.
        openDir("", 0)
    }

    // Lists the entries of dirPath + path and inserts them after the given position.
    fun openDir( path:String,position: Int ) {
        val fliePath = dirPath + path
        val files = Arrays.asList(*File( fliePath ).listFiles())
        // Entries are sorted before insertion, so they appear in `FileSorter` order under their
        // directory.
        Collections.sort(files, FileSorter)
        // Entries go directly after the directory row: a directory at index 3 gets its entries at
        // 4, 5, and so on. With an empty list they start at 0.
        var pos = position + 1
        if(items.size == 0) pos = 0
        files.forEach {
            file ->
            val item = ExtensionsFileItem()
            item.apply {
                // Cutting off the `dirPath` prefix gives a relative path. For example, ".../abc/"
                // and ".../abc/page/a.js" give "page/a.js", with no leading "/" because `dirPath`
                // ends in one.
                url = file.absolutePath.substring(this@ExtensionsFileListView.dirPath.length)
                var urlPath = url
                // Anything from "?" onward is dropped before the name is taken.
                if(urlPath.contains("?")){
                    urlPath = StringUtil.before(urlPath,"?")!!
                }
                // A top-level entry contains no "/", so it falls back to the whole `url`.
                name = StringUtil.afterLast(urlPath,"/") ?: url
                // Directories come first, then the exact name "start.json", then the extension
                // html, js or json. Anything else becomes `t`.
                type = if(file.isDirectory) ExtensionsFileType.dir else when{
                    name == "start.json" -> ExtensionsFileType.start
                    else -> when(FileUtil.getExtension(name)){
                        HTML -> ExtensionsFileType.html
                        JS -> ExtensionsFileType.js
                        "json" -> ExtensionsFileType.json
                        else -> ExtensionsFileType.t
                    }
                }
            }
            items.add(pos,item)
            pos ++
        }

        // The notify is posted to the UI thread because `openDir` also runs on the background
        // thread from `CreateStartFileAction`.
        App.ui {
            listAdapter.notifyDataSetChanged()
        }
    }

    class CreateStartFileAction(private val listView: ExtensionsFileListView, private val sign: String, private val listener: (String, ExtensionsFileType) -> Unit ): (() -> Unit) {
        override fun invoke() {
            val parentFile = File(listView.dirPath)
            if(!parentFile.exists()){
                parentFile.mkdirs()
            }
            val fh = FileHelper
            val startPath = listView.dirPath + "start.json"
            // An existing `start.json` is kept. A new one is the JSON of an `ExtensionsConfigItem`
            // that carries `sign`.
            if( !fh.exists(startPath) ){
                val startFile = ExtensionsConfigItem()
                startFile.setSign(sign)
                fh.write(
                    listView.dirPath + "start.json",
                    Gson().toJson(startFile)
                )
            }
            fh.mkdirs(listView.dirPath + "res")
            fh.mkdirs(listView.dirPath + "page")

            // The root listing is built here on the worker thread, before the UI thread is
            // notified.
            listView.openDir( "",0 )
            App.ui{
                listView.listAdapter.notifyDataSetChanged()
                // The listener always receives `start.json` once setup finishes.
                listener(listView.dirPath + "start.json",ExtensionsFileType.start)
            }
        }
    }
}
