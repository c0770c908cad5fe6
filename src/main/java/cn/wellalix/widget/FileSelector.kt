/*
 * Shows a bottom-sheet browser over the local file system and passes the path of the chosen file
 * to a callback. Instances are made only through the companion's show functions, which first ask
 * Pw for the WRITE_EXTERNAL_STORAGE permission. The constructor shows the dialog and then loads
 * the folder last saved under the "fileSelector" key. Taps on a folder or the parent entry rebuild
 * the list through toSort. A confirmed file tap saves that file's folder, calls the listener and
 * closes the dialog.
 */
package cn.wellalix.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.utils.Configs
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Pw
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.util.Arrays
import java.util.Collections

/**
 * The listener gets the full path of the selected file. hzs limits which file extensions are
 * listed.
 */
class FileSelector private constructor(
    private val ctx: Context,
    listener: (String) -> Unit ,
    vararg hzs: String
) {

    private val nEvent: (String) -> Unit
    private val mRoot: View
    private var dialog: BottomSheetDialog
    private val mList: IListView //List 主体

    //  当前路径
    private var nCutPath: String? = null
    //  上级路径
    private var nLeadPath: String? = null
    //  上级目录类型定义值
    private var typeParent = 0
    //  目录类型定义值
    private val typeDir = 1
    //  文件类型定义值
    private val typeFile = 2
    //  显示的文件扩展名(空则为全部)
    private val nHz = ArrayList<String>()

    /**
     * The dialog is shown as soon as the object is built, and load fills the list after that.
     */
    init {
        nEvent = listener
        for (hz in hzs) {
            nHz.add(hz)
        }
        mRoot = View.inflate(ctx, R.layout.fileselector, null)
        dialog = BottomSheetDialog(ctx)
        dialog.setContentView(mRoot)

        mRoot.findViewById<View>(R.id.complete)
            .setOnClickListener { dialog.dismiss() }

        mList = mRoot.findViewById(R.id.list)
        mList.inin(R.layout.fileselector_item)
        mList.nAdapter?.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, i: Int) {
                // A tap on a position that mList.get cannot resolve is ignored.
                val item = mList.get(i) ?: return
                // The parent entry navigates the same way as a folder, using the path stored in
                // its url.
                if (item.type2 == typeDir || item.type2 == typeParent) {
                    toSort(item.url?:"")
                } else if (item.type2 == typeFile) {
                    DiaUtils.text2(App.getString(R.string.select) + " > " + item.name) { i ->
                        if (i == 0) {
                            // Stores the folder part of the path so the next selector opens there.
                            // If UText.Left2 gives null, the full url is stored instead.
                            Configs.set("fileSelector", UText.Left2(item.url, "/")?:item.url)
                            nEvent(item.url?:"")
                            dialog.dismiss()
                        }
                    }
                }
            }
        })
        // The sheet view is looked up after setContentView; the !! throws if it is not found.
        val view2 = dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(view2!!)
        // The sheet cannot be swiped into the hidden state.
        behavior.isHideable = false
        // Any exception from the cast or from setting the background is printed and ignored.
        try {
            (mRoot.parent as ViewGroup).setBackgroundResource(R.color.transparent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialog.show()
        load()
    }

    //  读取默认配置
    private fun load(){
        // Falls back to AppInfo.SdPath when no folder has been saved.
        val p = Configs.get("fileSelector",AppInfo.SdPath)

        toSort(p)
    }

    /**
     * Rebuilds the list for a path in this order: the parent entry, then folders, then files. The
     * path must not be empty, because its last character is read. For example, "/sdcard/Download/"
     * becomes "/sdcard/Download" with parent "/sdcard". For "/sdcard" the parent text is empty, so
     * no parent entry is added.
     */
    private fun toSort(path0: String) {
        var path = path0
        nCutPath = path
        nLeadPath = null
        mList.clear()
        // Only one trailing slash is removed.
        if (path[path.length - 1].toString() == "/") {
            path = path.substring(0, path.length - 1)
        }
        val n = path.lastIndexOf("/")
        if (n != -1) {
            nLeadPath = path.substring(0, n)
            if (!J.empty(nLeadPath)){
                addItem(nLeadPath!!, typeParent)
            }
        }
        val list = ArrayList<String>()
        val file = File(path)
        val fileList = file.listFiles()
        // listFiles gives null when the path cannot be listed, and then only the parent entry
        // appears.
        if (fileList != null) {
            val sortedList = Arrays.asList(*fileList)
            // Names are compared with String.compareTo, which is case-sensitive, so "B" sorts
            // before "a".
            Collections.sort(sortedList, Comparator<File> { f1, f2 -> f1.name.compareTo(f2.name) })
            for (f in sortedList) {
                App.log("fie", f.name, sortedList.size)
                // Folders are added as they are met, while files go into list and are added after
                // the loop. That puts every folder ahead of every file. Folders whose path
                // contains "/." are skipped; this check is not applied to files.
                if (!f.isFile) {
                    if (f.isDirectory) {
                        if (!f.path.contains("/.")) {
                            addItem(f.path, typeDir)
                        }
                    }
                    continue
                }
                // With no extensions given, every file is listed.
                if (nHz.size == 0) {
                    list.add(f.path)
                    continue
                }
                for (s in nHz) {
                    // The comparison is case-sensitive, so an extension given as "txt" does not
                    // match "TXT".
                    if (UUrl.getFileExt(f.path).equals(s, ignoreCase = false)
                    ) {
                        list.add(f.path)
                    }
                }
            }
            for (s in list){
                addItem(s,typeFile)
            }
        }
    }

    /**
     * type is stored in type2 so the click handler can tell parent, folder and file entries apart.
     * The parent entry shows the fixed label "上级" in place of the file name.
     */
    private fun addItem(path: String, type: Int) {
        val item = IListItem()
        item.name = UText.getFileName(path)
        item.url = path
        if (type == typeDir) {
            item.imgId = R.mipmap.ic_folder
        } else if (type == typeFile) {
            item.imgId = R.mipmap.ic_file
        } else if (type == typeParent) {
            item.name = "上级"
            item.imgId = R.mipmap.ic_back
        }
        item.type2 = type
        mList.add(item)
    }

    companion object {

        /**
         * 根据配置文件弹出文件选择器
         * hz传入多个文件扩展 可以限制显示的文件类型
         * 例如[.txt] 则显示文件 1.txt、1.jpg 只会显示1.txt
         */
        fun show(ctx: Context, hz: String?, event: (String) -> Unit){
            // A denied permission only shows a message. Otherwise a non-null hz becomes the single
            // allowed extension, and a null hz lists all files.
            Pw({ a ->
                if (!a)
                    App.echo("未给予文件读写权限！")
                else
                    hz?.let { FileSelector(ctx, event, it) } ?: FileSelector(ctx, event)
            },"android.permission.WRITE_EXTERNAL_STORAGE")
        }

        fun show(
            ctx: Context,
            event: (String) -> Unit,
            vararg hz: String
        ) {
            Pw({ result ->
                if (!result) {
                    App.echo("未给予文件读写权限！")
                    return@Pw
                }
                // With no hz arguments the selector lists every file.
                FileSelector(ctx, event, *hz)
            },"android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }
}
