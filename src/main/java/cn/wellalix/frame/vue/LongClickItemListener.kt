/*
 * Handles the row chosen in the long-press menu for one list entry. The index picks the action:
 * open, edit, manage catalog, clone, change catalog, add to home, share, copy source, export or
 * delete. The listener is built with the entry, its catalog id and name, the ListView and its row
 * position. Each action works on the QmSql record whose id is item.id. It calls back into
 * VueQmList to reload the list, open catalog management or insert a cloned entry.
 */
package cn.wellalix.frame.vue

import android.Manifest
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.EditItemAction
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.KoulingUtils
import cn.wellalix.utils.LoadEditorAction
import cn.wellalix.utils.Pw
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.UpEngineListAction
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import app.browser.ext.qm.util.QmHostUtils
import app.ui.FileUtils as FileHelper
import app.ui.AppUtils2
import org.litepal.LitePal

/**
 * 列表长按时的弹出菜单
 */
class LongClickItemListener(val list:VueQmList, val item: ListItem, val catalogId: Int, val catalogName:String, val listView : ListView,val position: Int):(Int)->Unit{
    /**
     * Indices outside 0 to 9 match no branch and do nothing.
     */
    override fun invoke(index: Int) {
        when(index){
            /**
             * 打开这个页面
             */
            0-> {
                // A null item.t is passed as an empty string. The optional onOpenPageListener then
                // runs, and a null listener is skipped.
                QmManager.instance.openHome(item.t ?: "")
                list.onOpenPageListener?.invoke()
            }
            /**
             * 编辑这个页面
             */
            1->{
                App.runOnBrowserActivity(LoadEditorAction(item.id.toLong(),item.t ?: ""))
                list.onOpenPageListener?.invoke()
            }
            /**
             * 管理分类
             */
            2->{
                // Catalog ids 0 and -1 only show a message. Any other id opens the list's catalog
                // manager with this id and name.
                when(catalogId){
                    0 ->{
                        DiaUtils.showMessage(App.getStringRes(R.string.weiFenLeiBuKeBianJi))
                    }
                    /**
                     * 在搜索列表不进入管理
                     */
                    -1->{
                        DiaUtils.showMessage(App.getStringRes(R.string.搜索页无需管理))
                    }
                    else->{
                        list.managerCatalog(catalogId,catalogName)
                    }
                }
            }
            /**
             * 克隆这个页面
             */
            3-> {
                // The suggested name appends "(new)", so an entry named "News" is offered as
                // "News(new)".
                val name = "${item.name}(new)"
                DiaUtils.showTextDialog("标题", list.getString2(R.string.name),name, { td0, _ ->

                    val msg = if(AppUtils2.isEmpty(td0)){
                        App.getStringRes(R.string.notNullName)
                    }else{
                        // Only catalogName is loaded, so the clone is put in the source's catalog.
                        // If the row is missing, the callback ends without any message.
                        val qm = LitePal
                                .select("catalogName")
                                .where("id=?", item.id.toString())
                                .findFirst(QmSql::class.java) ?: return@showTextDialog
                        try{
                            val qmSql = QmHostUtils.createFromSource(
                                    item.t ?: "",
                                    td0,
                                    qm.catalogName
                            )
                            App.toast("克隆成功")
                            // The new record is inserted straight into listView instead of
                            // reloading the whole list.
                            list.addQmItem(listView,qmSql)
                            return@showTextDialog
                        }catch (e:Exception){
                            "error \n\n$e"
                        }
                    }

                    DiaUtils.showMessage(msg)

                })
            }
            4-> {
                val qm = LitePal.find(QmSql::class.java,item.id.toLong())
                // The list reloads only when the value returned by the chooser equals the record's
                // sign.
                ExtendUtils.chooseCatalog(qm){
                    if(it == qm.sign) list.reload()
                }
            }
            /**
             * 添加到首页
             */
            5 ->{
                val title = item.name ?: ""
                // The home entry's url is "qm:" followed by item.t, and its icon is left empty.
                val sign = "qm:${item.t}"
                val hfSql = HomeItemSql(title)
                hfSql.url = sign
                hfSql.icon = ""
                val diaTitle = App.getStringRes(R.string.add)
                App.runOnBrowserActivity(EditItemAction(diaTitle,hfSql, AddCompleteAction))
            }
            /**
             * 共享源码
             */
            6->{
                // This local shadows the item property and holds the source text. Inside the
                // lambda, this.item reaches the list entry to get its name. Empty text reloads the
                // list instead of sharing.
                val item = QmHostUtils.buildSourceText(item.id.toLong())
                if(AppUtils2.isEmptyText(item)){
                    list.reload()
                    return
                }
                App.runOnBrowserActivity {
                    val name = this.item.name ?: ""
                    KoulingUtils.showCopyDialog(it, KoulingUtils.buildShareText(name,"\u0444\u03a6",item!!))
                }
            }
            7->{
                val getSource = QmHostUtils.buildSourceText(item.id.toLong())
                if(AppUtils2.isEmptyText(getSource)){
                    list.reload()
                    return
                }
                // Unlike branch 6, this passes the raw source text with no name attached.
                App.runOnBrowserActivity(KoulingCopyAction(getSource!!))
            }
            //导出
            8->{
                // The file-name prompt appears only when the write-storage permission result is
                // true. It is prefilled with db.name, and the chosen name goes to
                // WriteFileLambda(db).
                Pw({
                    if(it){
                        val db = LitePal.find(QmSql::class.java,item.id.toLong()) ?: return@Pw
                        DiaUtils.showTextInput(App.getStringRes(R.string.导出文件), App.getStringRes(R.string.fileName), App.getStringRes(R.string.dirName), db.name, AppInfo.pendingIcon,App.getStringRes(R.string.confirm), App.getStringRes(R.string.cancel),WriteFileLambda(db))
                    }else{
                        App.toast("导出失败，没有文件读出权限！")
                    }
                },Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            //删除
            9->{
                val tips = App.getStringRes(R.string.tipsDelete)

                App.runOnCurrentActivity(TextOptions(
                        null,
                        tips,
                        App.getStringRes(R.string.confirm),
                        {
                            // Only choice 0 deletes; any other choice leaves everything as it is.
                            if(it==0){
                                // The row is removed from the view before the lookup, so it
                                // disappears even if the record no longer exists.
                                listView.removeItem(position)
                                val qm = LitePal.find(QmSql::class.java, item.id.toLong())
                                if(qm!=null){
                                    // A file at AppInfo.qmPath plus the sign is deleted only when
                                    // the sign is longer than 20 characters.
                                    if(qm.sign.length > 20){
                                        FileHelper.deletePath(AppInfo.qmPath + qm.sign)
                                    }
                                    LitePal.delete(QmSql::class.java,item.id.toLong())
                                    // Home entries whose url is "qm:" plus the sign are removed,
                                    // and then the engine list is refreshed.
                                    LitePal.deleteAll(HomeItemSql::class.java,"url=?" ,( "qm:" + qm.sign))
                                    App.runOnBrowserActivity(UpEngineListAction)
                                }
                                // Other catalogs rely on removeItem alone; catalog -1 is reloaded
                                // in full.
                                if(catalogId == -1)
                                    list.reload()
                            }
                        },
                        App.getStringRes(R.string.cancel)
                ))

            }
        }
    }
}
