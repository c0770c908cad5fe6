/*
 * Searches shared storage for .mqz files and lists each one with an install state. A background
 * thread started in init walks directories through scanFiles, and each matching file goes to
 * getQmItem, which parses it into a QItem, compares it by sign with the stored QmSql record, and
 * posts a row. Choosing a row calls onClickItem, which rereads the file and installs, upgrades or
 * uninstalls by the row's state.
 */
package cn.wellalix.frame.vue

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.view.View
import android.widget.TextView
import app.ui.FileUtils
import app.ui.UrlParser
import list.install.InstallItem
import app.pages.local.BaseFramePage
import cn.wellalix.config.App
import cn.wellalix.config.sql.QmSql
import cn.wellalix.config.type.InstallMode
import cn.wellalix.exten.qm.item.QItem
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ExtendUtils
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.install.InstallListView
import cn.nr19.u.view_list.install.InstallState
import org.litepal.LitePal
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread

@SuppressLint("ViewConstructor")
class VueQmScan(context: Context): BaseFramePage(context) {

    lateinit var mRoot:View
    /**
     * Loading hint shown during the scan; HideScanTipsAction sets it to GONE once scanFiles
     * returns.
     */
    lateinit var mTips:View
    lateinit var title:TextView
    lateinit var mTipsText:TextView
    lateinit var mList: InstallListView

    init {

        mRoot = View.inflate(context,R.layout.lpage_install,this)

        mTips = mRoot.findViewById(R.id.loadTips)
        title  = mRoot.findViewById<View>(R.id.title) as TextView
        title.text = "扫描轻站"
        mTipsText  = mRoot.findViewById<View>(R.id.tipstext) as TextView
        mList = mRoot.findViewById<View>(R.id.list) as InstallListView
        // The adapter must exist before the listeners below dereference nAdapter with !!.
        mList.initAdapter(LIST_TYPE)
        mList.nAdapter!!.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, index ->
            onClickItem(index)
        }
        // A plain row tap opens a small menu at the tapped view's position: the first label
        // follows the row state and the second deletes the file.
        mList.nAdapter!!.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, view, index ->

            val installItem = mList.items[index]

            var de = "安装"
            when(installItem.state){
                InstallState.no -> de = "安装"
                InstallState.up -> de = "升级"
                InstallState.end -> de = "卸载"
                  else -> {}
              }

            val sb = arrayOf(de,App.getString(R.string.delete))
            // Option 0 behaves like a child click; option 1 deletes the file at the row's msg path
            // and removes the row only when the confirm dialog returns button 0.
            DiaUtils.redio_mini({ pos ->
                when(pos){
                    0->{ onClickItem(index) }
                    1->{
                        DiaUtils.text(App.getString(R.string.tipsDelete)) { bt ->
                            if(bt == 0){
                                FileUtils.delete(mList.getItem(index).msg)
                                mList.nAdapter!!.remove(index)
                            }
                        }
                    }
                }
            },
                UView.getX(view), UView.getY(view),
                sb
            )
        }

        // scan shared storage for .mqz files in the background
        thread {
            val path = Environment.getExternalStorageDirectory().path
            App.runOnCurrentActivity(ShowScanTipsAction(this, path))
            scanFiles(path, true)
            App.runOnBrowser(HideScanTipsAction(this))
        }

    }

    override fun onPageShow() {
    }

    /**
     * Also forwards the listener to the list, so touches on the list reach the same handler as
     * touches on the page.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setOnTouchListener(listener: View.OnTouchListener) {
        super.setOnTouchListener(listener)
        mList.setOnTouchListener(listener)
    }


    /**
     * 扫描文件
     */
    fun scanFiles(path: String, all: Boolean){
        // stop once the path is more than six directories deep
        var count = 0
        // Counts the slashes after the first character plus one: for "/storage/emulated/0" index
        // lands on 8, 17, then -1, giving count 3, while a path with six such slashes reaches 7
        // and is skipped.
        var index = 0
        while (index != -1){
            index++
            index = path.indexOf("/", index)
            count++
            if(count > 6){
                return
            }
        }
        // The current directory goes to the tips text through App.runOnBrowser, since this runs on
        // the scan thread.
        App.runOnBrowser {
            mTipsText.text = path
        }
        val files = File(path).listFiles()
        // listFiles gives null for unreadable paths or non-directories, ending this branch without
        // output.
        if(files == null){
           return
        }
        for (file in files){
            if(file.isFile){
                val ex = UrlParser.getExtension(file.path)?:""
                if(ex.toLowerCase() == "mqz"){
                    getQmItem(file.path)
                }
                // With all false, a directory's walk stops at its first regular file, matched or
                // not.
                if(!all){
                    return
                }
            }
            else if(file.isDirectory){
                // Skips every directory whose path has a segment starting with a dot, along with
                // everything beneath it.
                if(file.path.contains("/.")){
                    continue
                }
                scanFiles(file.path,all)
            }

        }
    }

    fun getQmItem(path:String){
        try { //附件不存在就格式化成null
            var file: File? = null
            try {
                file = File(path)
                if (!file.exists()) {
                    file = null
                }
            } catch (e: Exception) {
                file = null
            }
            // A missing or unreadable file leaves jg null, so fromJson returns null and no row is
            // added.
            var jg: String? = null
            if (file != null) {
                try {
                    FileInputStream(file).use { `is` ->
                        val buffer = ByteArray(`is`.available())
                        `is`.read(buffer)
                        jg = String(buffer)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val item = Gson().fromJson(jg, QItem::class.java) ?: return
            val installItem = InstallItem()
            // An empty sign gives no; otherwise a stored record with that sign gives up when the
            // file's version is greater (3 vs 2) and end when equal or lower (2 vs 2), and no
            // record gives no.
            installItem.state = if(item.sign != ""){
                val sql = LitePal.select("id", "version")
                    .where("sign=?",item.sign)
                    .findFirst(QmSql::class.java)
                if(sql != null){
                    val installed = sql.version
                    if(item.version > installed){
                        InstallState.up
                    }
                    else{
                        InstallState.end

                    }
                }
                else{
                    InstallState.no
                }
            }else{
                InstallState.no
            }
            // The name is prefixed with the extension, e.g. "[mqz] name"; msg keeps the path that
            // deletion and onClickItem reread.
            installItem.name = "[${UrlParser.getExtension(path)}] ${item.name}"
            installItem.msg = path
            installItem.sign = item.sign
            val list = mList
            App.runOnBrowser {
                list.add(installItem)
            }
        }catch (e:Exception){
            // files that cannot be read or parsed are skipped
            e.printStackTrace()
        }


    }

    /**
     * 点击安装项，按状态执行操作
     */
    fun onClickItem(index:Int){
        // The item is parsed again from the file at msg, so a file removed since the scan yields
        // null and nothing happens.
        val installItem = mList.items[index]
        val jp = Gson()
        mList.run {
            val path = installItem.msg
            var file: File? = null
            try {
                file = File(path)
                if (!file.exists()) {
                    file = null
                }
            } catch (e: Exception) {
                file = null
            }
            var jg: String? = null
            if (file != null) {
                try {
                    FileInputStream(file).use { `is` ->
                        val buffer = ByteArray(`is`.available())
                        `is`.read(buffer)
                        jg = String(buffer)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val item = jp.fromJson(jg, QItem::class.java)

            // Because run is inline, this return leaves onClickItem itself.
            if (item == null) {
                return
            }

            // no and up both install in Replace mode, and the row becomes end only in the
            // completion callback; end uninstalls by sign and becomes no at once.
            when (installItem.state) {
                InstallState.no ,
                InstallState.up -> {
                    ExtendUtils.installQmItem(item, InstallMode.Replace, {
                        installItem.state = InstallState.end
                        re(index)
                    })
                }
                InstallState.end -> {
                    ExtendUtils.deleteQmBySign(installItem.sign)
                    installItem.state = InstallState.no
                    re(index)
                }
                else -> {}
            }

        }
    }

    companion object{
        const val LIST_TYPE = 0
    }
}
