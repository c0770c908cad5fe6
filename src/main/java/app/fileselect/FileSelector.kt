/*
 * Shows a bottom-sheet file browser that opens at a directory read from config and passes row
 * clicks to a FileSelector2 built with the caller's callback. The init block builds the sheet and
 * list first, then calls loadDirectory, which clears the shared list and currentDir and refills
 * them on every call. Each refill adds a parent entry, then subfolders, then files that pass the
 * filters; addItem turns each path into one row.
 */
package app.fileselect

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.widget.FileSelector2
import cn.nr19.mbrowser.R
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.AppUtils2
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File

class FileSelector(private val context: Context, private val callback: (String) -> Unit, filters: Array<String>) {
    private val root: View

    private val filters = mutableListOf<String>()
    private val list: IListView
    private var dialog: BottomSheetDialog
    private var currentDir:String? = null
    /**
     * Orders directories before files, then by String.compareTo on the name. So a folder "z" comes
     * before "a.txt", and "B" comes before "a" because upper-case letters sort first.
     */
    internal class FileComparator : Comparator<File> {
        override fun compare(f1: File, f2: File): Int {
            if (f1.isDirectory && f2.isFile) return -1
            if (f1.isFile && f2.isDirectory) return 1
            return f1.name.compareTo(f2.name)
        }

        companion object {
            var instance = FileComparator()
        }
    }

    /**
     * The label is the text after the last slash, with any query cut off: "/sdcard/a.txt?x=1"
     * gives "a.txt". Type 0 replaces the label with a fixed parent label, 1 and 2 pick the folder
     * and file icons, and the type is copied to type2.
     */
    fun addItem(url: String, type: Int) {
        val item = IListItem()
        var name: String? = null
        try {
            var path = url
            if (path.contains("?")) {
                path = path.substring(0, path.indexOf("?"))
            }
            var li = path.lastIndexOf("/")
            if (li != -1) {
                path = path.substring(li + 1)
            }
            name = path
        } catch (e: Exception) {
        }
        item.name = name
        item.setUrl(url)
        if (type == 1) {
            item.imgId = R.mipmap.folder
        } else if (type == 2) {
            item.imgId = R.mipmap.ic_file
        } else if (type == 0) {
            item.name = "上级"
            item.imgId = R.mipmap.ic_back
        }
        item.type2 = type
        list.addItem(item)
    }

    fun loadDirectory(no: String) {
        var no = no
        currentDir = null
        list.clearItems()
        // Cutting a trailing slash makes "/sdcard/Download/" and "/sdcard/Download" give the same
        // parent, "/sdcard", for the back entry.
        if (no.substring(no.length - 1) == "/") {
            no = no.substring(0, no.length - 1)
        }
        val li = no.lastIndexOf("/")
        if (li != -1) {
            currentDir = no.substring(0,li)
            if (!AppUtils2.isEmpty(currentDir)){
                addItem(currentDir!!, 0)
            }

        }

        //获取文件和目录。
        val filesL: MutableList<String> = ArrayList()
        val files = File(no).listFiles()
        if (files != null) {
            // This local list holds the sorted File array and hides the view field inside this
            // block; addItem still writes to the view.
            val list = files.toMutableList()
            list.sortWith(FileComparator.instance)
            for (f in list) {
                App.log("fie",f.name,list.size)
                if (f.isFile) {
                    if (filters.size == 0) {
                        filesL.add(f.path)
                        continue
                    }
                    for (s in filters) {
                        // This is a prefix test on the extension, so a filter "mp" admits both mp3
                        // and mp4. Files are only gathered here, so they are added after every
                        // folder.
                        if ((UrlParser.getExtension(f.path) ?: "").startsWith(s)) {
                            filesL.add(f.path)
                            break
                        }
                    }
                } else if (f.isDirectory) {
                    // The test covers the whole path, so hidden folders and every folder beneath
                    // them are skipped; files are not checked.
                    if (!f.path.contains("/.")) addItem(f.path, 1)
                }
            }
        }
        //在列表中添加文件。
        for (fileP in filesL) {
            addItem(fileP, 2)
        }
    }

    init {
        // Here filters is the constructor array, which shadows the field inside init; later
        // methods read the copied list.
        for (s in filters) this.filters.add(s)
        root = View.inflate(context, R.layout.fileselector, null)
        dialog = BottomSheetDialog(context)
        dialog.setContentView(root)
        root.findViewById<View>(R.id.complete).setOnClickListener(TipDismissListener(this@FileSelector))
        list = root.findViewById(R.id.list)
        list.configure(R.layout.fileselector_item)
        list.nAdapter?.onItemClickListener = FileSelector2(this, callback)
        val view = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
        val from = BottomSheetBehavior.from<View?>(view!!)
        from.isHideable = false
        try {
            (root.parent as ViewGroup).setBackgroundResource(R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.show()
        // This runs last because it fills list, which is only assigned above. The start directory
        // is the "fileSelector" config value, defaulting to AppInfo.SdPath.
        loadDirectory(AppUtils2.getConfig("fileSelector", AppInfo.SdPath))
    }
}
