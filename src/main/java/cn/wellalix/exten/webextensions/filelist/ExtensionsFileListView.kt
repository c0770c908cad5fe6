/*
 * Shows the files under rootPath as a flat list that grows as directories are opened. openDir
 * reads one directory, sorts it, and inserts its entries after the row at the given index, so
 * child rows follow their parent. The items list is the same object the adapter displays, so
 * changes to it show up after notifyDataSetChanged, which is posted to the browser activity.
 * TouchListener stores the touch coordinates in nDownX and nDownY.
 */
package cn.wellalix.exten.webextensions.filelist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.explorer.list.FileItem
import app.explorer.list.FileItemViewType
import app.explorer.list.FileListAdapter
import app.ui.FileNameComparator
import app.ui.UrlParser
import app.ui.substringAfterLast
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import java.io.File
import java.util.Arrays
import java.util.Collections

class ExtensionsFileListView : RecyclerView {
    var nDownX = 0f
    var nDownY = 0f
    var items: MutableList<FileItem> = ArrayList()
    var listAdapter = FileListAdapter(
        R.layout.extensions_filelist_item,
        items
    )
    var rootPath: String = ""
    //加载目录
    fun openDir(path: String, index: Int) {
        //读取目录文件
        val fullPath = rootPath + path
        val list = Arrays.asList(*File(fullPath).listFiles())

        Collections.sort(list, FileNameComparator.INSTANCE)

        // Children go right after the parent row: opening the directory at index 2 inserts its
        // entries at 3, 4 and so on. When the list is empty, the first load starts at 0 whatever
        // index is passed.
        var i = index + 1
        if(items.size == 0) i = 0
        //加入列表项目
        for(file in list) {
            val a = FileItem()
            // Paths are kept relative to rootPath: with rootPath /a/, the file /a/page/x.js is
            // stored as page/x.js.
            a.path = file.absolutePath.substring(rootPath.length)
            //名称、文件类型
            var p = a.path
            if (p.contains("?")) p = substringBefore(p, "?")!!
            a.name = substringAfterLast(p,"/") ?: a.path
            a.type = when {
                file.isDirectory -> ExtensionsFileType.dir
                // start.json is matched by name at any depth, before the extension is checked.
                a.name == "start.json" -> ExtensionsFileType.start
                else -> when(UrlParser.getExtension(a.name)){
                    "js" -> ExtensionsFileType.js
                    "html" -> ExtensionsFileType.html
                    "json" -> ExtensionsFileType.json
                    else -> ExtensionsFileType.t
                }
            }
            //加入列表
            items!!.add(i++,a)
        }
        App.runOnBrowserActivity {
            listAdapter!!.notifyDataSetChanged() //刷新
        }
    }

    constructor(context: Context) : super(context) {
        setAdapter(listAdapter)
        layoutManager = LinearLayoutManager(context)
        addOnItemTouchListener(TouchListener(this))
        listAdapter.setOnItemLongClickListener(FileItemViewType(this))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setAdapter(listAdapter)
        layoutManager = LinearLayoutManager(context)
        addOnItemTouchListener(TouchListener(this))
        listAdapter.setOnItemLongClickListener(FileItemViewType(this))
    }
}
