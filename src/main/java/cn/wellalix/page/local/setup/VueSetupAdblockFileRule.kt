/*
 * Shows the ad-block rule subscriptions stored as AdSubscribeSql rows and lets the user add one
 * from a URL or a local text file, toggle, update, edit or delete it. Each change writes the
 * database row first, then mirrors it into the loaded rules in AdRuleManager.files under
 * writeLock, or deletes and reloads the rule files, and then calls reList. reList reads every row
 * on a worker thread, builds one list item per row with its size, switch state and update time,
 * and swaps them into the list on the activity thread. The add button and each row open a small
 * popup whose entry positions choose the action.
 */
package cn.wellalix.page.local.setup

import android.content.Context
import android.view.View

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

import java.io.File
import java.io.FileInputStream

import org.litepal.LitePal

import app.ad.filter.AdFilterManager as AdRuleManager
import app.pages.local.TitledFramePage as BasePage
import app.ui.FileUtils
import app.ui.UrlParser as UrlUtils
import app.ui.strLeft
import app.ui.strRightBack

import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Function 广告规则列表
 */
class VueSetupAdblockFileRule(ctx: Context) : BasePage(ctx,null) {

    /**
     * Created in init and kept nullable; the item click and switch handlers and reList all read
     * rows through it.
     */
    var listRule : IListView? = null

    init {
        // The add button is hidden by default on the base page, so it is made visible here.
        btnAdd?.visibility = View.VISIBLE
        btnAdd?.setOnClickListener { v->
            val x = UView.getX(v)
            val y = UView.getY(v)
            // Handles the chosen popup entry: 0 subscribes from a URL, 1 imports a local file and
            // 2 opens the help page. These match the order of the entries built below.
            var o: (Int)->Unit = {pos:Int->
                when(pos){
                    0->{
                        DiaUtils.input(App.getString(R.string.addsubscribe), ""){ td0,td1->
                            if(td0.isEmpty()){

                            }else if(!UrlUtils.isUrl(td0)){
                                // Non-empty text that is not a URL is refused here, before any
                                // request is sent.
                                App.toast(App.getString(R.string.tips_input_error))
                            }else{
                                // The code is only treated as success when it is 0; any other
                                // value shows an error and nothing is installed.
                                NetUtils.get(td0){code,content->
                                    if(code!=0){
                                        App.toast(App.getString(R.string.tips_error))
                                    }else{
                                        var url : String? = td0
                                        // The query is cut off before the name is taken, so
                                        // "a/b/list.txt?v=2" becomes "a/b/list.txt".
                                        if(td0.contains("?")){
                                            url = td0.strLeft("?")
                                        }
                                        // The part after the last slash is the rule name,
                                        // "list.txt" in the example. If none can be taken, the
                                        // name falls back to 未命名.
                                        var name = url!!.strRightBack("/")

                                        /** 安装 */
                                        App.toast("install Ing")
                                        // Install runs off the main thread. reList starts its own
                                        // worker and posts the rows and the adapter refresh to the
                                        // activity.
                                        App.runThread {
                                            // The downloaded text is stored together with the
                                            // original URL, query included, so later updates fetch
                                            // the same address.
                                            AdRuleManager.subscribe(name?:"未命名",td0,content)
                                            reList()
                                        }
                                    }
                                }
                            }
                        }
                    }
                    1->{
                        // The file picker needs the activity, so it is opened from there and
                        // limited to the "txt" type.
                        App.runOnActivity {
                            FileSelector.show(it,{ filePath->
                                var exists = false
                                try {
                                    // A path that cannot be checked counts as missing, and nothing
                                    // happens.
                                    exists = File(filePath).exists()
                                } catch (e: Exception) {
                                }
                                if(exists){
                                    App.runThread {
                                        var res = false
                                        var isFile = false
                                        try {
                                            // The file is checked again on the worker thread
                                            // before it is read.
                                            isFile = File(filePath).exists()
                                        } catch (e: Exception) {
                                        }
                                        if(isFile){
                                            // 文件名：去掉参数后取最后一个 / 之后的部分
                                            var f : String?
                                            try {
                                                // The name is taken the same way as for URLs: the
                                                // query is removed, then the part after the last
                                                // slash is kept.
                                                f = if (filePath.contains("?")) filePath.substring(0, filePath.indexOf("?")) else filePath
                                                val index = f.lastIndexOf("/")
                                                if (index != -1) {
                                                    f = f.substring(index + 1)
                                                }
                                            } catch (e: Exception) {
                                                f = null
                                            }
                                            // The fallback name is built from the current time in
                                            // seconds. If time were 3725, then second is 5, minute
                                            // is 2 and hour is 1, giving "1:2:5".
                                            if (f == null) {
                                                // 取不到文件名时按当前时间命名
                                                val time = System.currentTimeMillis() / 1000
                                                val second = time % 60
                                                val minute = time / 60 % 60
                                                val hour = time / 3600
                                                // The hour part is left out when it is zero, so only
                                                // minutes and seconds remain.
                                                val str = (if (hour == 0L) "" else "$hour:") + "$minute:$second"
                                                val parts = str.split(":").toTypedArray()
                                                var timeStr = ""
                                                // Each single-digit part gets a leading zero, so
                                                // "1:2:5" becomes "01:02:05" and the name is "rule -
                                                // 01:02:05.txt".
                                                for (index in parts.indices) {
                                                    var part = parts[index]
                                                    if (part.length == 1) {
                                                        part = "0$part"
                                                    }
                                                    timeStr += part
                                                    if (index < parts.size - 1) {
                                                        timeStr += ":"
                                                    }
                                                }
                                                f = "rule - " + timeStr + ".txt"
                                            }
                                            var fileExists = false
                                            try {
                                                fileExists = File(filePath).exists()
                                            } catch (e: Exception) {
                                            }
                                            var src : String? = null
                                            if (fileExists) {
                                                try {
                                                    FileInputStream(File(filePath)).use { stream ->
                                                        val bytes = ByteArray(stream.available())
                                                        stream.read(bytes)
                                                        src = String(bytes, Charsets.UTF_8)
                                                    }
                                                } catch (e: Exception) {
                                                    // A read failure leaves src null, and that null is
                                                    // what gets passed to subscribe.
                                                    e.printStackTrace()
                                                    src = null
                                                }
                                            }
                                            // Local rules are stored with an empty subscription
                                            // URL. The returned flag decides between refreshing
                                            // the list and showing an error.
                                            res = AdRuleManager.subscribe(f,"",src)
                                        }
                                        if(res){
                                            reList()
                                        }else{
                                            App.toast(App.getString(R.string.tips_error))
                                        }
                                    }
                                }
                            },"txt")
                        }
                    }
                    2->{
                        // After the help page opens, the page's listener is called so the caller
                        // can react to the page change.
                        Manager.openUrl("https://www.help.example/52.html")
                        onOpenPageListener?.invoke()
                    }
                }
            }
            val list = ArrayList<IListItem>()
            // The order of these three entries gives positions 0, 1 and 2 in the callback above.
            for (s in arrayOf(App.getString(R.string.netFile), App.getString(R.string.local), App.getString(R.string.name_help))) {
                list.add(IListItem(s))
            }
            DiaUtils.redio_mini(list, o, null, 120, x, y)
        }
        // Each row uses a layout with a switch, and the adapter reports switch changes through
        // checkListener.
        listRule = IListView(ctx)
        listRule?.inin(R.layout.item_i2_swith)
        listRule?.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A row that cannot be found for the position opens no menu.
                val item = listRule!!.getItem(position)
                if(item!=null){
                    val xx = arrayListOf<IListItem>()
                    // Only rows with a subscription URL offer an update, so local rules get just
                    // edit and delete.
                    if(item.url!=""){
                        xx.add(IListItem(ctx.getString(R.string.update)))
                    }
                    xx.add(IListItem(ctx.getString(R.string.edit)))
                    xx.add(IListItem(ctx.getString(R.string.delete)))
                    // The popup's x is taken from where the list was last touched, and its y from
                    // the row's view.
                    val x = listRule!!.nDownX
                    val y = UView.getY(view)
                    val o = { pos:Int->
                        if(LitePal.find(AdSubscribeSql::class.java, item.id.toLong())!=null){
                            // The action is chosen by comparing the entry's text with the same
                            // string resources used to build the menu.
                            when(xx[pos].name){
                                ctx.getString(R.string.update)->{
                                    val libSql = LitePal.find(AdSubscribeSql::class.java, item.id.toLong())
                                    if(libSql!=null){
                                        val oldTime = libSql.subscribeTime
                                        // A subscribeTime of -1 makes reList show the updating
                                        // label. oldTime is kept so a failed download can restore
                                        // it.
                                        libSql.subscribeTime = -1
                                        libSql.save()
                                        reList()

                                        NetUtils.get(libSql.subscribeUrl){ code, content ->
                                            if(code==0){
                                                App.runThread {
                                                    // The rule text lives in a file named after the
                                                    // subscription inside adblockPath.
                                                    val file = AppInfo.adblockPath+libSql.name
                                                    // A download the same length as the stored file is
                                                    // treated as unchanged. A missing file reads as
                                                    // empty, so any non-empty download counts as a
                                                    // change.
                                                    if (content.length == (FileUtils.read(file) ?: "").length) {
                                                        App.toast(App.getString(R.string.tips_no_change))
                                                    }
                                                    else {
                                                        FileUtils.write(file, content)
                                                        // The directory named by sign is removed before the
                                                        // reload, so the rules are rebuilt from the new
                                                        // text. The recount then updates the stored size
                                                        // shown in the list.
                                                        FileUtils.deleteDir(AppInfo.adblockPath+libSql.sign+"/")
                                                        AdRuleManager.findFileById(item.id)?.reload()
                                                        val size = AdRuleManager.findFileById(item.id)?.countRules() ?: 0
                                                        libSql.size = size
                                                        libSql.save()
                                                    }

                                                    // The timestamp is set whether or not the content
                                                    // changed. When the download fails, the time from
                                                    // before the update is put back instead.
                                                    libSql.subscribeTime = System.currentTimeMillis()
                                                    libSql.save()
                                                    reList()
                                                }
                                            }else{
                                                App.toast(App.getString(R.string.tips_error))
                                                libSql.subscribeTime = oldTime
                                                libSql.save()
                                                reList()
                                            }
                                        }
                                    }
                                }
                                ctx.getString(R.string.edit)->{
                                    App.runOnActivity {
                                        // The editor dialog receives the subscription id and is
                                        // shown through the activity's fragment manager.
                                        VueSetupAdblockFileRuleEditer(item.id).show(it.supportFragmentManager,null)
                                    }
                                }
                                ctx.getString(R.string.delete)->{
                                    DiaUtils.text(null,ctx.getString(R.string.tips_delete), App.getString(R.string.determine), { i->
                                        if(i==0){
                                            val id = item.id
                                            val libSql = LitePal.find(AdSubscribeSql::class.java, id.toLong())
                                            if(libSql!=null){
                                                // The sign directory and the rule file are removed
                                                // before the row itself. reList then drops the item
                                                // whether or not the row was still there.
                                                FileUtils.delete(File(AppInfo.adblockPath+libSql.sign+"/"))
                                                FileUtils.delete(File(AppInfo.adblockPath+libSql.name))
                                                libSql.delete()
                                                /** 从已加载的规则中移除 */
                                                try {
                                                    // files is only touched while holding
                                                    // AdRuleManager.writeLock. Only the first entry with this
                                                    // id is removed, and the loop stops right after, so
                                                    // the removal never shifts an index still being
                                                    // visited.
                                                    AdRuleManager.writeLock.lock()
                                                    val size = AdRuleManager.files.size
                                                    for (index in 0 until size) {
                                                        if (AdRuleManager.files[index].subscribeId == id) {
                                                            AdRuleManager.files.removeAt(index)
                                                            break
                                                        }
                                                    }
                                                } finally {
                                                    AdRuleManager.writeLock.unlock()
                                                }
                                            }
                                            reList()
                                        }
                                    },App.getString(R.string.cancel))
                                }
                            }
                        }
                    }
                    DiaUtils.redio_mini(xx, o, null, 120, x, y)
                }
            }
        }

        // A switched-on row means the rule is active, so stop is stored as the opposite of the
        // switch.
        listRule!!.nAdapter!!.checkListener = { isSelete: Boolean, position: Int ->
            val item = listRule?.getItem(position)
            if(item!=null){
                val id = item.id
                val stop = !isSelete
                // A missing row changes nothing, neither in the database nor in the loaded rules.
                val libSql = LitePal.find(AdSubscribeSql::class.java, id.toLong())
                if(libSql!=null){
                    libSql.stop = stop
                    libSql.save()
                    /** 同步已加载规则的停用状态 */
                    try {
                        // Under the lock, the stopped flag of the first loaded file with this id
                        // is set. The running filter then follows the switch without reloading the
                        // rules.
                        AdRuleManager.writeLock.lock()
                        val size = AdRuleManager.files.size
                        for (index in 0 until size) {
                            if (AdRuleManager.files[index].subscribeId == id) {
                                AdRuleManager.files[index].stopped = stop
                                break
                            }
                        }
                    } finally {
                        AdRuleManager.writeLock.unlock()
                    }
                }
            }
        }
        // The title and list are attached before the first reList, so the rows fill in once the
        // worker posts them.
        setName(ctx.getString(R.string.adRuleManager))
        setView(listRule!!)
        reList()
    }

    /**
     * Function 重新加载数据
     */
    fun reList(){
        // Every action on this page ends here. The rows are always built from the database, not
        // patched in place.
        App.runThread {
            // The rows are built on a worker thread and handed to the list on the UI thread, where
            // the adapter is told.
            val rows = ArrayList<IListItem>()
            for (libSql in LitePal.findAll(AdSubscribeSql::class.java)) {
                val item = IListItem().apply {
                    id = libSql.id
                    t = libSql.sign
                    // The rule count is shown after the name, so a rule named list.txt with size
                    // 1200 shows as "list.txt (1200)".
                    name = libSql.name+" (${libSql.size})"
                    url = libSql.subscribeUrl
                    // The switch shows the rule as active unless the row is marked stopped.
                    isSelect = !libSql.stop
                    // A subscribeTime of 0 marks a local rule and -1 marks an update in progress.
                    // Any other value is the time in milliseconds of the last update.
                    msg = if(libSql.subscribeTime==0L){
                        "本地规则"
                    }else{
                        if(libSql.subscribeTime==-1L){
                            App.getString(R.string.updateing)
                        }else{
                            // Elapsed whole seconds. For example, 7200 gives "2小时前" and 90000
                            // gives 90000/3600/24 = 1, so "1天前".
                            val time = System.currentTimeMillis() / 1000L - libSql.subscribeTime / 1000L
                            var timeStr = "刚刚"
                            // A negative gap, when the stored time is ahead of the clock, passes
                            // the outer test but matches no branch, so it stays "刚刚". Gaps under
                            // 60 seconds show the same.
                            if (time >= 60L || time < 0L) {
                                if (time >= 60L && time < 3600L) {
                                    timeStr = "${time / 60L}分钟前"
                                } else if (time >= 3600L && time < 86400L) {
                                    timeStr = "${time / 3600L}小时前"
                                } else if (time >= 86400L && time < 2592000L) {
                                    timeStr = "${time / 3600L / 24L}天前"
                                } else if (time >= 2592000L && time < 31104000L) {
                                    timeStr = "${time / 3600L / 24L / 30L}个月前"
                                } else if (time >= 31104000L) {
                                    timeStr = "${time / 3600L / 24L / 30L / 12L}年前"
                                }
                            }
                            "上次更新："+timeStr
                        }
                    }
                }
                rows.add(item)
            }

            App.runOnActivity {
                // The list's items are replaced as a whole on the activity thread before the
                // adapter is notified, so the adapter never sees a half-filled list.
                listRule?.itemList?.run { clear(); addAll(rows) }
                listRule?.nAdapter?.notifyDataSetChanged()
            }
        }
    }

}
