/*
 * Local page that lists qm package files found on storage and lets the user install, upgrade,
 * uninstall or delete them. The constructor builds the list, wires both click handlers and starts
 * a background thread with QmScanRunnable. scanFiles walks directories and hands each mqz file to
 * addItemFromFile, which parses it with Gson, compares it with the QmSql table by sign and appends
 * an InstallItem. Each row keeps the file path in msg and the sign in sign, and handleItemClick
 * reads both back to install or remove the package, then refreshes that row.
 */
package cn.wellalix.page.local

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.Manager
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.install.InstallListView
import cn.nr19.u.view_list.install.InstallState
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import app.ui.FileUtils
import app.ui.FileUtils as PathUtils
import list.install.InstallItem
import app.pages.local.BaseFramePage as LocalPage
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter

@SuppressLint("ViewConstructor")
class QmInstallView : LocalPage {

    lateinit var root: View
    /**
     * Loading tips view, shown and hidden by ShowTipsAction and HideTipsAction through this field.
     */
    lateinit var tips: View
    lateinit var title: TextView
    lateinit var tipsText: TextView
    lateinit var list: InstallListView

    companion object{
        const val DEFAULT_MODE = 0

        /**
         * Acts on row i by its state: an installed row is uninstalled and reset to no, a row in no
         * or up is installed in Replace mode, and any other state does nothing.
         */
        private fun handleItemClick(view: QmInstallView, i:Int) {
            val b = view.list.items[i]
            // A missing file gives null text, which Gson turns into a null item, so the click
            // returns without action; uninstalling therefore also needs the file at msg to be
            // readable.
            val item = Gson().fromJson(readText(b.msg), QItem::class.java) ?: return
            when(b.state){
                InstallState.end -> {
                    // uninstall: remove the stored qm, its files and its home entry
                    val sign: String = b.sign
                    val sql: QmSql? = LitePal.where("sign=?", sign).findFirst(QmSql::class.java)
                    if (sql != null) {
                        val id = sql.id
                        // If this lookup by id returns null, nothing is deleted, yet the row is
                        // still reset to no below.
                        val qm: QmSql? = LitePal.find(QmSql::class.java, id)
                        if (qm != null) {
                            // Files under qmPath are removed only when the sign is longer than 20
                            // characters; the database rows are deleted either way.
                            if (qm.sign.length > 20) {
                                FileUtils.delete(AppInfo.qmPath + qm.sign)
                            }
                            LitePal.delete(QmSql::class.java, id)
                            // Home entries for this package use a qm: prefix plus the sign, e.g.
                            // sign abc gives url qm:abc.
                            val url = "qm:" + qm.sign
                            LitePal.deleteAll(HomeItemSql::class.java, "url=?", url)
                            Manager.upEngineList()
                        }
                    }
                    // The row is reset to no even when no stored record matched the sign.
                    b.state = InstallState.no
                    view.list.re(i)
                }
                InstallState.no,InstallState.up->{
                    // The state changes only in this callback, so the row keeps showing no or up
                    // until the install reports back.
                    ExtendUtils.installQmItem(item, InstallMode.Replace) {
                        b.state = InstallState.end
                        view.list.re(i)
                    }
                }
                else -> {}
            }
        }

        // Reads the file as UTF-8 text, null when it is missing or unreadable
        private fun readText(path: String): String? {
            val exists = try {
                File(path).exists()
            } catch (e: Exception) {
                false
            }
            if (!exists) return null
            return try {
                FileInputStream(File(path)).use { stream ->
                    val bs = ByteArray(stream.available())
                    stream.read(bs)
                    String(bs, Charsets.UTF_8)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    constructor(context: Context) : super(context, null) {

        root = View.inflate(context,R.layout.lpage_install,this)

        tips = root.findViewById(R.id.loadTips)

        title = root.findViewById(R.id.title)
        title.text = "轻站导入"

        tipsText = root.findViewById(R.id.tipstext)

        list = root.findViewById<View>(R.id.list) as InstallListView

        list.initAdapter(DEFAULT_MODE)

        // A click on a child view of a row runs the action straight away, without the menu below.
        list.nAdapter!!.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            handleItemClick(this@QmInstallView, position)
        }

        list.nAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val mode = list.items[position].state
            val n1 = when(mode){
                InstallState.end -> "卸载"
                InstallState.up -> "升级"
                else -> "安装"
            }
            DiaUtils.redio_mini(
                UView.getX(view),
                UView.getY(view),
                { bt ->
                    if(bt==0){
                        handleItemClick(this@QmInstallView,position)
                    } else if(bt==1){
                        DiaUtils.text(App.getString(R.string.tips_delete)) { confirm ->
                            if (confirm == 0) {
                                // msg holds the file path set by addItemFromFile, so this removes
                                // the file from storage, not the installed package.
                                FileUtils.delete(list.get(position)!!.msg)
                                list.nAdapter!!.remove(position)
                            }
                        }
                    }
                },
                n1,
                App.getString(R.string.delete)
            )
        }

        // QmScanRunnable receives this view; UI changes made by scanFiles and addItemFromFile go
        // through App.withActivity.
        Thread(
            QmScanRunnable(this)
        ).start()
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: View.OnTouchListener) {
        super.setOnTouchListener(listener)
        list.setOnTouchListener(listener)
    }

    fun onRefresh() {

    }

    /**
     * Recursively searches path for mqz files; when first is false, each directory is left right
     * after its first regular file, whatever its type.
     */
    fun scanFiles(path:String,first: Boolean){
        // The loop counts slashes after position 0 plus one: /a/b ends with itemIndex 2, while
        // /s/e/0/a/b/c/d has six further slashes, reaches 7 and returns.
        var index:Int = 0
        var max = 6
        var itemIndex = 0
        // stop when the path is more than six levels deep
        while (index!=-1) {
            index++
            index = path.indexOf("/",index)
            itemIndex++
            if(itemIndex>max){
                return
            }
        }
        App.withActivity {
            tipsText.text = path
        }
        // listFiles gives null for unreadable or non-directory paths, in which case nothing is
        // scanned.
        val list = File(path).listFiles()
        if(list!=null)
        for (item:File in list) {
            if(item.isFile) {
                val type = PathUtils.getFileType(item.path) ?: ""
                // Files of any other type are not added.
                if(type == "mqz") {
                    this.addItemFromFile(item.path)
                }
                if(!first){
                    return
                }
            } else if (item.isDirectory){
                // skip hidden directories
                if(!item.path.contains("/.")) {
                    this.scanFiles(item.path, first)
                }
            }
        }
    }

    // 从文件构建项目
    fun addItemFromFile(path:String){
        // Any exception, including malformed JSON, is swallowed, so one broken file does not stop
        // the scan.
        try {
            val text = readText(path)
            val item = Gson().fromJson(text, QItem::class.java) ?: return
            val b = InstallItem()
            var stat:InstallState = InstallState.no
            // An item with an empty sign skips the lookup and stays in state no.
            val sql:QmSql? = if(item.sign!=""){
                LitePal.select("id","version")
                        .where("sign=?",item.sign)
                        .findFirst(QmSql::class.java)
            }else null
            if(sql != null){
                // Example: stored version 2 and file version 3 give up; a file version of 2 or
                // lower gives end.
                stat = if(item.version > sql.version)
                    InstallState.up
                else
                    InstallState.end
            }
            b.state = stat
            // The name is prefixed with the file type in brackets, e.g. [mqz] followed by the item
            // name.
            b.name = "[${PathUtils.getFileType(path)}] ${item.name}"
            b.msg = path
            b.sign = item.sign
            // Rows are appended through App.withActivity because this runs during the scan started
            // in the constructor.
            App.withActivity { list.add(b) }
        }catch (e:Exception){}
    }

}
