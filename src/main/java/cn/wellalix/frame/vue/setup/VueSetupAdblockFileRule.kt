/*
 * Builds a settings page for managing ad-filter rule subscriptions that are stored as
 * AdSubscribeSql rows and mirrored in AdFilterManager.files. The add button offers three choices:
 * subscribe to a downloaded URL, import a local txt file, or open a help page. Tapping a row
 * offers update, edit and delete, and its switch toggles the rule's stopped flag. Every change is
 * written to the database and, where it applies, to the in-memory filter list under
 * AdFilterManager.writeLock. After that, reList rebuilds the rows from the database on the single
 * background thread and hands them to the list on the UI thread.
 */
package cn.wellalix.frame.vue.setup

import android.content.Context
import android.view.View
import app.ad.filter.AdFilterManager
import app.pages.local.TitledFramePage
import app.ui.FileUtils
import app.ui.UrlParser
import app.ui.substringAfterLast
import app.ui.substringBefore
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.Manager
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.widget.FileSelector
import cn.nr19.mbrowser.R
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import org.litepal.LitePal
import java.io.File
import java.io.FileInputStream

/**
 * A titled frame page that shows every stored rule subscription with its own enable switch.
 */
class VueSetupAdblockFileRule constructor(ctx: Context):
    TitledFramePage(ctx,null)
{

    /**
     * Assigned once in init, before any listener can fire, so the later non-null assertions rely
     * on init having finished.
     */
    var listRule: IListView? = null

    init {

        // The base page's add button is revealed, and its click opens the source menu at the
        // button's own screen position.
        this.getBtnAdd()?.visibility = View.VISIBLE

        this.getBtnAdd()?.setOnClickListener {
            // The order of these three labels fixes the position numbers 0, 1 and 2 handled in the
            // callback below.
            val itemRedio = arrayOf(
                App.getStringRes(R.string.netFile),
                App.getStringRes(R.string.local),
                App.getStringRes(R.string.name_help)
            )

            DiaUtils.redio_mini(
                itemRedio.let { array->
                    var index = 0
                    // Copies the array into an ArrayList in the same order, because redio_mini
                    // takes a list.
                    ArrayList<String>().apply {
                        while (index<array.size){
                            this.add(array[index])
                            index++
                        }
                    }
                },
                { position ->
                    when(position) {
                        // Remote subscription: the user types a URL, it is downloaded, and the
                        // content is stored under a name taken from the URL.
                        0 -> {
                            DiaUtils.showSimpleInput(
                                App.getStringRes(R.string.addsubscribe),
                                ""
                            ) {td0, td1->
                                    if (td0.isEmpty()) return@showSimpleInput
                                    // Empty input is dropped silently, while text that UrlParser
                                    // does not accept as a URL shows an error toast.
                                    if (!UrlParser.isUrl(td0)){
                                        App.toast(App.getStringRes(R.string.tips_input_error))
                                        return@showSimpleInput
                                    }

                                    // The callback treats an id of 0 as success, and any other id
                                    // ends the flow with an error toast.
                                    NetUtils.fetch(td0) {id, content->

                                        if (id != 0) {
                                            App.toast(App.getStringRes(R.string.tips_error))
                                            return@fetch
                                        }

                                        // The name is the last path segment with any query
                                        // removed, so "a/b/list.txt?v=2" becomes "list.txt".
                                        var s1: String? = td0
                                        if (td0.contains("?")) {
                                            s1 = td0.substringBefore("?")
                                        }

                                        val name = s1!!.substringAfterLast("/")
                                        App.toast("install Ing")
                                        // Subscribing runs on the single background thread, and
                                        // reList follows in the same task so the new row is read
                                        // back only after it has been stored.
                                        App.runOnSingleThread2 {
                                            AdFilterManager.subscribe(name ?: "未命名", td0, content)
                                            reList()
                                        }
                                    }


                                }
                        }
                        // Local import: a txt file picked in the browser activity is read whole
                        // and subscribed with an empty URL, which later hides the update option
                        // for it.
                        1->{
                            App.runOnBrowserActivity { context ->
                                FileSelector.show(context, fun(filePath:String){
                                    // Existence is checked here on the calling thread and again on
                                    // the background thread, and any exception from File counts as
                                    // missing.
                                    var fileExists = false
                                    try {
                                        fileExists = File(filePath).exists()
                                    } catch (e: Exception) {}
                                    if (fileExists)
                                        App.runOnSingleThread2 {
                                            val path: String = filePath
                                            var success = false
                                            var pathExists = false
                                            try {
                                                pathExists = File(path).exists()
                                            } catch (e: Exception) {}

                                            // If the file is missing by the time the background
                                            // task runs, success stays false and an error toast is
                                            // shown.
                                            if (pathExists) {
                                                var name:String? = null

                                                // file name without query and directories
                                                try {
                                                    // The name is derived the same way as for URLs:
                                                    // everything from '?' is cut off, then the text
                                                    // after the last '/' is kept, or the whole path if
                                                    // there is no '/'.
                                                    val cut = if (path.contains("?")) {
                                                        path.substring(0, path.indexOf("?"))
                                                    } else path
                                                    name = cut.lastIndexOf("/").let {
                                                        if (it != -1) {
                                                            cut.substring(it + 1)
                                                        } else {
                                                            cut
                                                        }

                                                    }
                                                }catch (e:Exception){
                                                    name = null
                                                }

                                                // Fallback name built from the epoch seconds as
                                                // hours:minutes:seconds, with each one-digit part
                                                // padded. For example, 3725 seconds gives "1:2:5",
                                                // which becomes "rule - 01:02:05.txt".
                                                if (name==null){
                                                    name = StringBuilder("rule - ").append(run {
                                                        val s = System.currentTimeMillis()/1000
                                                        "${if (s/3600 ==0L)"" else "${s / 3600}:"}${(s / 60)%60}:${s%60}".split(":").let { parts->
                                                            var s2 = ""
                                                            for (v in parts.indices){
                                                                s2 += (parts[v].let { if (it.length==1) "0$it" else it })
                                                                if (v<parts.size-1)
                                                                    s2 += ":"
                                                            }
                                                            s2
                                                        }
                                                    }).append(".txt").toString()
                                                }

                                                var readable = false
                                                try {
                                                    readable = File(path).exists()
                                                } catch (e: Exception) {}

                                                // If reading fails, content stays null and that null
                                                // is still passed to subscribe, whose boolean result
                                                // decides between refreshing the list and showing an
                                                // error.
                                                var content :String? = null
                                                if (readable) {
                                                    try {
                                                        // The buffer is sized from available() and filled
                                                        // with a single read, then decoded with the platform
                                                        // default charset.
                                                        FileInputStream(File(path)).use { inp->
                                                            ByteArray(inp.available()).let { bytes->
                                                                inp.read(bytes)
                                                                content = String(bytes)
                                                            }
                                                        }
                                                    }catch (e:Exception){
                                                        e.printStackTrace()
                                                        content = null
                                                    }
                                                }

                                                success = AdFilterManager.subscribe(name,"",content)
                                            }

                                            if (success)
                                                reList()
                                            else App.toast(App.getStringRes(R.string.tips_error))
                                        }


                                },"txt")
                            }

                        }
                        // Help: loads a fixed page in the browser and then calls the page-open
                        // listener, if one is set.
                        2->{
                            Manager.loadUrl("https://www.help.example/52.html")
                            getOnOpenPageListener()?.invoke()
                        }
                    }
                },
                UView.getX(it),
                UView.getY(it)
            )
        }

        // The list uses a row layout with a switch, whose state is bound to each item's select
        // field in reList.
        val createdList = IListView(ctx)
        listRule = createdList
        createdList.inin(R.layout.item_i2_swith)

        // Row tap: a menu is built for the tapped item and positioned at the touch-down X and the
        // row view's Y.
        listRule?.nAdapter?.setOnItemClickListener { _, view, position ->
            listRule!!.getItem(position)?.let { item->
                val list = ArrayList<IListItem>()
                    .apply {
                        // Only rows with a subscription URL get the update choice, so local
                        // imports offer just edit and delete.
                        if (item.url != ("")) this.add(IListItem(ctx.getString(R.string.update)))
                        this.add(IListItem(ctx.getString(R.string.edit)))
                        this.add(IListItem(ctx.getString(R.string.delete)))
                    }

                // nDownX is the X the list recorded at touch down, so the menu opens where the
                // finger was.
                val X = listRule!!.nDownX
                val Y = UView.getY(view)

                // The choice is matched by its localized label and not by its index, because the
                // update entry may be absent. The row is looked up again by id, so nothing happens
                // if it was deleted in the meantime.
                DiaUtils.redio_mini(
                    list,
                    { index ->
                        LitePal.find(AdSubscribeSql::class.java, item.id.toLong())?.let {
                            when(list[index].name){
                                ctx.getString(R.string.update)->{
                                    // Update marks the row with subscribeTime -1, which reList
                                    // shows as the updating label, while the download runs. The
                                    // old time is kept so it can be restored if the fetch fails.
                                    val rule = this@VueSetupAdblockFileRule
                                    rule.apply {
                                        LitePal.find(AdSubscribeSql::class.java, item.id.toLong())?.let { upSql ->
                                            val oldTime = upSql.subscribeTime
                                            upSql.subscribeTime = -1L
                                            upSql.save()
                                            rule.reList()
                                            NetUtils.fetch(upSql.subscribeUrl) {id,contents->
                                                if (id==0){
                                                    App.runOnSingleThread2 {
                                                        // The rule file lives under adblockPath and is named
                                                        // by the row's name field.
                                                        val subUrl = AppInfo.adblockPath + upSql.name
                                                        // The full contents are compared, and a missing
                                                        // local file counts as empty. Only content identical
                                                        // to the stored file is reported as unchanged and is
                                                        // not written.
                                                        if (contents !=
                                                            (FileUtils.readText(subUrl) ?: "")
                                                        ){
                                                            FileUtils.writeText(subUrl,contents)
                                                            // After the file is rewritten, the directory under
                                                            // adblockPath named by sign is removed. The loaded
                                                            // filter is then reloaded, and its rule count
                                                            // becomes the stored size.
                                                            FileUtils.deleteDir(AppInfo.adblockPath + upSql.sign + "/")
                                                            AdFilterManager.findFileById(item.id)?.reload()
                                                            upSql.size = AdFilterManager.findFileById(item.id)?.countRules()?:0
                                                            upSql.save()
                                                        }else{
                                                            App.toast(App.getStringRes(R.string.tips_no_change))
                                                        }
                                                        // Whether the content changed or not, a successful
                                                        // fetch stamps the current time, so the label then
                                                        // shows a fresh relative time.
                                                        upSql.subscribeTime = System.currentTimeMillis()
                                                        upSql.save()
                                                        rule.reList()
                                                    }
                                                }else{
                                                    // A failed fetch restores the previous timestamp, so
                                                    // the row goes back to its earlier label.
                                                    App.toast(App.getStringRes(R.string.tips_error))
                                                    upSql.subscribeTime = oldTime
                                                    upSql.save()
                                                    rule.reList()
                                                }
                                            }
                                        }


                                    }
                                }
                                // Edit opens the editor dialog for this subscription id on the
                                // browser activity's fragment manager.
                                ctx.getString(R.string.edit)->{
                                    App.runOnBrowserActivity {
                                        VueSetupAdblockFileRuleEditer(item.id).showDialog(it.supportFragmentManager, null)
                                    }
                                }
                                // Delete asks for confirmation, and only result 0 from
                                // DiaUtils.text carries it out.
                                ctx.getString(R.string.delete)->{
                                    DiaUtils.text(ctx.getString(
                                        R.string.tipsDelete
                                    )) {
                                        if (it == 0) {
                                            val id = item.id
                                            // The row's sign directory and its rule file under
                                            // adblockPath are removed before the database row is
                                            // deleted.
                                            LitePal.find(AdSubscribeSql::class.java, id.toLong())?.let { sql ->
                                                FileUtils.deleteFile(
                                                    File(
                                                        AppInfo.adblockPath  + sql.sign + "/"))
                                                FileUtils.deleteFile(File(AppInfo.adblockPath + sql.name))
                                                sql.delete()
                                                try {
                                                    // Only the first in-memory entry with this
                                                    // subscribeId is removed, and the loop stops right
                                                    // after removeAt, so the shifted indices are never
                                                    // read.
                                                    AdFilterManager.writeLock.lock()
                                                    for (v in 0 until AdFilterManager.files.size){
                                                        if (AdFilterManager.files[v].subscribeId==id){
                                                            AdFilterManager.files.removeAt(v)
                                                            break
                                                        }
                                                    }
                                                } finally {
                                                    AdFilterManager.writeLock.unlock()
                                                }
                                            }
                                            // The list is refreshed after any confirmed delete,
                                            // even when the row was already gone.
                                            this@VueSetupAdblockFileRule.reList()
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }
                        // Explicit Unit so the lambda's last expression is not taken as its
                        // result.
                        Unit
                    },
                    X,
                    Y)
            }
        }

        // Switch toggle: the new stop flag is the inverse of isSelete. It is saved to the row and
        // copied to the first matching in-memory filter under writeLock, so a checked switch means
        // the filter is active.
        listRule!!.nAdapter!!.checkListener = {isSelete,position->
            listRule?.getItem(position)?.let { item->
                val id = item.id
                val select = !isSelete
                LitePal.find(AdSubscribeSql::class.java, id.toLong())?.let {
                    it.stop = select
                    it.save()

                    try {
                        AdFilterManager.writeLock.lock()
                        for (v in 0 until AdFilterManager.files.size){
                            if (AdFilterManager.files[v].subscribeId==id) {
                                AdFilterManager.files[v].stopped = select
                                break
                            }
                        }
                    } finally {
                        AdFilterManager.writeLock.unlock()
                    }
                }

            }
        }

        // The title, the content view and the first load are set last, after both list listeners
        // are attached.
        this.setName(ctx.getString(R.string.adRuleManager))

        this.setView(listRule!!)

        reList()

    }

    /**
     * The rows are built from the database on the single background thread and handed to the
     * list, whose adapter is notified, on the UI thread, since views must be touched from there.
     */
    fun reList(){
        // Each call queues a new rebuild on the single background thread, so rebuilds run one
        // after another in call order.
        App.runOnSingleThread2 {
            val rows = ArrayList<IListItem>()
            LitePal.findAll(AdSubscribeSql::class.java)?.let {sqlList->var index = 0; while (index<sqlList.size){
                val item = IListItem().apply {
                    this.id = sqlList[index].id
                    this.t = sqlList[index].sign
                    // The displayed name appends the stored rule count, for example "list.txt
                    // (1200)".
                    this.name = sqlList[index].name + " (${sqlList[index].size})"
                    this.url = sqlList[index].subscribeUrl
                    // select is the inverse of stop and drives the row's switch, matching the
                    // inversion in checkListener.
                    this.select = !sqlList[index].stop
                    // subscribeTime 0 gives the local-rule label and -1 gives the updating label.
                    // Any other value is in milliseconds and becomes a relative time.
                    this.msg = if (sqlList[index].subscribeTime!=0L){
                        if (sqlList[index].subscribeTime==-1L)
                            App.getStringRes(R.string.updateing)
                        else
                            StringBuilder("上次更新：").append(run {
                                // Elapsed time is counted in whole seconds. Months are 30 days and
                                // years are 12 of those, so 7200 s gives 2 hours and 2592000 s
                                // gives 1 month, and a negative difference falls into the first
                                // case.
                                val s = (System.currentTimeMillis()/1000L - sqlList[index].subscribeTime/1000L)
                                if (s<60 || s < 0){
                                    "刚刚"
                                }else if (s in 60..3599){
                                    "${s/60}分钟前"
                                }else if (s in 3600..86399){
                                    "${s/3600}小时前"
                                }else if (s in 86400..2591999){
                                    "${s/3600/24}天前"
                                }else if (s in 2592000..31103999){
                                    "${s/3600/24/30}个月前"
                                }else if (s in 31104000..Long.MAX_VALUE){
                                    "${s/3600/24/30/12}年前"
                                }else ""

                            }).toString()
                    }else "本地规则"
                }
                rows.add(item)
                index++
            } }
            // The list's items are replaced in place and the adapter is notified on the browser
            // activity, because the views must be changed there.
            App.runOnBrowserActivity {
                listRule?.itemList?.run { clear(); addAll(rows) }
                listRule?.nAdapter?.notifyDataSetChanged()
            }
        }

    }

}
