/*
 * Shows the list of ad-block rule files stored as AdSubscribeSql rows, and lets the user add one
 * from a URL or a local file, switch it on or off, update, edit or delete it. The add button's
 * menu hands input to SubscribeUrlInputHandler, which calls addSubscribe, or to
 * ImportRuleFileHandler. Every change path ends in reList, which builds rows on a background
 * thread and swaps them in on the UI thread. upSubscribe sets subscribeTime to -1 while fetching,
 * so the row reads as updating, then stores a new timestamp or restores the old one.
 */
package cn.wellalix.dialog

import android.view.View
import cn.wellalix.R
import cn.wellalix.activity.BrowserActivity
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.AdSubscribeSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.ad.AdManager
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.widget.FileSelector
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import cn.nr19.utils.android.UView
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView
import org.litepal.LitePal

class AdblockRuleListDialog: DiaPage3() {

    /**
     * Stays null until the create-complete callback builds it, so reList's UI block uses safe
     * calls.
     */
    var listRule: IListView ? = null

    init {
        setOnCreateCompleteEvent {
            addButton.visibility = View.VISIBLE
            addButton.setOnClickListener {
                DiaUtils.text_mini(getString(R.string.create)) {
                    // it is the picked index: 0 asks for a URL through the bottom input dialog, 1
                    // opens the file selector.
                    if (it == 0) {
                        val input2: DiaBottomInputDialog = DiaBottomInputDialog()
                                .edit_url()
                                .setTitle(getString(R.string.input))
                                .setHint("http://wwww.www.xxx.com/rule.txt 或 /storage/emulated/0/rule.txt")
                                .setBtText2(ctx.getString(R.string.confirm))
                                .setOn(SubscribeUrlInputHandler(this))
                        // The cast requires ctx to be a BrowserActivity; showing with state loss
                        // allowed avoids failing if the activity state was already saved.
                        val fm = (ctx as BrowserActivity).supportFragmentManager
                        input2.showAllowingStateLoss(fm, null)
                    } else if (it == 1) {
                        FileSelector.show(ctx, null, ImportRuleFileHandler(this))
                    }
                }
            }
            //适配器
            listRule = IListView(ctx)
            listRule?.inin(R.layout.item_i2_swith)
            //监听
            listRule?.nAdapter?.setOnItemClickListener { adapter, view, i ->
                val item = listRule!!.get(i)
                if (item != null){
                    val list = ArrayList<IListItem>()
                    // Locally imported files are stored with an empty url, so only subscribed rows
                    // get the update entry.
                    if (item.url != "")
                        list.add(IListItem(ctx.getString(R.string.update)))
                    list.add(IListItem(ctx.getString(R.string.edit)))
                    list.add(IListItem(ctx.getString(R.string.delete)))
                    // The menu is anchored at the touch X and the row's Y. Because update may be
                    // missing and shift the indexes, the label is matched by text rather than by
                    // index.
                    DiaUtils.redio_mini(listRule!!.nDownX, UView.getY(view), list){
                        //确保记录存在
                        if (LitePal.find(AdSubscribeSql::class.java, item.id.toLong()) != null){
                            // The row is looked up again because it may have been deleted since
                            // the list was built; if it is gone, the menu does nothing.
                            val btName = list[it].name
                            if (btName == ctx.getString(R.string.update)){
                                upSubscribe(item)
                            }else if (btName == ctx.getString(R.string.edit)){
                                App.uiThread { activity -> AdblockRuleManagerDialog(item.id).showAllowingStateLoss(activity.supportFragmentManager,null) }
                            }else if (btName == ctx.getString(R.string.delete)){
                                // Only choice 0 of the confirm dialog goes on to delete.
                                DiaUtils.text2(ctx.getString(R.string.tips_delete)){ p ->
                                    if (p!=0) return@text2
                                        AdManager.deleteFile(item.id)
                                        reList()
                                }
                            }
                        }
                    }
                }
            }
            //订阅选择
            listRule!!.nAdapter!!.checkListener = { b, postion ->
                val e = listRule?.get(postion)
                if (e != null)
                    AdManager.stopFile(e.id,!b)
            }

            setName(ctx.getString(R.string.adblock_rulefile_manager))
            setView(listRule!!)
            reList()
        }
    }

    /**
     * Reads every AdSubscribeSql row into a fresh list off the UI thread, then replaces the
     * adapter's items on the UI thread.
     */
    fun reList() {
        // Rows are built off the UI thread; the list swap and refresh are posted back.
        App.thread2 {
                // A separate list keeps the shown items untouched until the UI-thread swap.
                val newList = ArrayList<IListItem>()
                val sqls = LitePal.findAll(AdSubscribeSql::class.java)
                for (v in sqls) {
                    val item = IListItem()
                    item.setId(v.id)
                    item.setT(v.sign)
                    // For example, name "easylist" with size 120 shows as "easylist (120)".
                    item.name  =  v.name + " (" + v.size + ")"
                    item.url = v.subscribeUrl
                    // The switch is on when the rule is not stopped; checkListener passes !b back
                    // to AdManager.stopFile.
                    item.isSelect = !v.stop
                    // subscribeTime 0 marks a local rule, -1 an update that upSubscribe has in
                    // progress, and any other value the time of the last update.
                    if (v.subscribeTime != 0L){
                        if (v.subscribeTime == (-1).toLong())
                            item.setMsg(getString(R.string.updateing))
                        else
                            item.setMsg("上次更新：" + Fun.convertTimeToFormat(v.subscribeTime))
                    }else
                        item.setMsg("本地规则")
                    newList.add(item)
                }
                //数据回传主线程
            App.uiThread {
                // Clearing and refilling on the UI thread means the adapter never sees a
                // half-built list.
                listRule?.itemList?.clear()
                listRule?.itemList?.addAll(newList)
                listRule?.refreshAdapter()
            }
            }
    }

    fun addSubscribe(url: String) {
        App.echo("loading")
        // A nonzero error aborts with a tip, so content is only used on success.
        NetUtils.fetch(url) { error: Int, content:String ->
            if (error != 0){
                App.echo(App.getString(R.string.tips_error))
                return@fetch
            }
            // The name comes from the URL and falls back to "未命名" when none can be taken from it.
            val fileName = UUrl.getFileName(url)
            App.echo("install Ing")
            // The import runs off the UI thread; reList posts its own UI update.
            App.thread2 {
                //导入订阅文件
                AdManager.importFile(fileName ?: "未命名", url, content)
                //重置适配器
                reList()
                }
        }
    }
    /**
     * Fetches the subscription again and, if the text differs from the stored file, rewrites it,
     * clears the sign folder, re-imports and saves the new size.
     */
    fun upSubscribe(item: IListItem){
        val sql = LitePal.find(AdSubscribeSql::class.java,item.id.toLong())
        if (sql == null)
            return
        //禁用开关
        val oldTime = sql.subscribeTime
        // oldTime is kept so a failed fetch can restore it; -1 makes reList show the updating
        // message.
        sql.subscribeTime = -1
        sql.save()
        reList()
        NetUtils.fetch(sql.subscribeUrl){ error, content ->
            if (error != 0){
                App.echo(App.getString(R.string.tips_error))
                sql.subscribeTime = oldTime
                sql.save()
                reList()
                return@fetch
            }
            //获取文件
            val path = AppInfo.adblockPath + sql.name
            //匹配新旧数据
            var gx = true
            // The full contents are compared, so only content identical to the stored
            // file counts as unchanged.
            if (content == (UFile.getFile2String(path) ?: ""))
                // A missing stored file compares as "", so an empty download of a missing file
                // also counts as unchanged.
                gx = false
            if (!gx){
                App.echo(App.getString(R.string.tips_no_change))
            }else{
                //写入文件
                UFile.writeStringFile(path, content)
                //删除旧
                UFile.delAll(AppInfo.adblockPath + sql.sign + "/")
                //重新导入
                AdManager.getAdFile(item.id)?.import()
                //更新数据库记录
                sql.size = AdManager.getAdFile(item.id)?.size()?:0
                // The size is taken from the re-imported file, or 0 when AdManager returns none
                // for this id.
                sql.save()
            }
            //恢复开关
            sql.subscribeTime = System.currentTimeMillis()
            // Runs in both branches, so the -1 marker is always cleared after a successful fetch.
            sql.save()
            reList()
        }
    }
}
