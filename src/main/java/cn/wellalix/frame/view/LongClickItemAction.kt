/*
 * Runs one of ten actions on a long-pressed list entry, chosen by the Int index passed to invoke.
 * The entry's t value is the key for opening, editing and home-item URLs. Its id selects the QmSql
 * row that cloning, sign binding, export and deletion read through LitePal. Results go back
 * through the outer QmListView, which is reloaded, given a new row or told that a page opened. The
 * ListView and position are used only to add or remove rows.
 */
package cn.wellalix.frame.view

import android.Manifest
import app.ui.FileUtils as FileHelper
import app.data.qm.sql.dao.SqlManager
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.HomeItemSql
import cn.wellalix.config.sql.QmSql
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.EditHomeItemAction
import cn.wellalix.utils.ExtendUtils
import cn.wellalix.utils.InputListener
import cn.wellalix.utils.InputOptions
import cn.wellalix.utils.KoulingUtils
import cn.wellalix.utils.LoadEditorAction
import cn.wellalix.utils.Pw
import cn.wellalix.utils.QmManager
import cn.wellalix.utils.TextOptions
import cn.wellalix.utils.UpEngineListAction
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import org.litepal.LitePal

//长按后的操作
class LongClickItemAction constructor(
    private val outer: QmListView,
    private val item: ListItem,
    private val catalogId:Int,
    private val catalogName:String,
    private val listView: ListView,
    private val position:Int
):(Int)->Unit {


    override fun invoke(it: Int) {

        // Indices outside 0 to 9 match no branch and do nothing.
        when (it) {
            0-> {
                QmManager.open(item.t?:"")
                outer.onOpenNewPageListener?.invoke()
            }
            1->{
                App.withBrowser(LoadEditorAction(item.id.toLong(), item.t?:""))
                outer.onOpenNewPageListener?.invoke()
            }

            2-> {
                // Catalog ids 0 and -1 only show a message; any other id opens the catalog manager
                // with the stored name.
                if (catalogId == 0)
                    DiaUtils.message(App.getString(R.string.weiFenLeiBuKeBianJi))
                else if (catalogId == -1)
                    DiaUtils.message(App.getString(R.string.搜索页无需管理))
                else outer.showManagerCatalog(catalogId,catalogName)
            }

            3->{
                /**
                 * 克隆该项
                 */
                val nname: String = item.name.toString() + "(new)"
                // The prompt is prefilled with the current name plus "(new)", so an entry named
                // "News" proposes "News(new)".
                DiaUtils.input(
                    "标题",
                    outer.getString(R.string.name),
                    nname,
                    (object : (String, String) -> Unit {
                        override fun invoke(getA: String, getT: String) {
                            val errorMsg: String
                            if (getA.isEmpty())
                                errorMsg = App.getString(R.string.tips_nameNoNull)
                            else {
                                // Only catalogName is read, so the copy goes into the same
                                // catalog; if no row has this id, the callback returns without any
                                // message.
                                val qm= LitePal.select("catalogName").where(
                                    "id=?",
                                    item.id?.toString() ?: ""
                                ).findFirst(QmSql::class.java)?:return
                                try {
                                    val copy = SqlManager.copySql(
                                        item.t?:"",
                                        getA,
                                        qm.catalogName
                                    )
                                    App.toast("克隆成功")
                                    outer.addSqlItem(listView, copy)
                                    // Returning here skips the error dialog below, which shows
                                    // only for an empty name or a failed copy, together with the
                                    // exception text.
                                    return
                                } catch (e: Exception) {
                                    errorMsg = "error \n\n" + e
                                }
                            }
                            DiaUtils.message(errorMsg)
                        }
                    })
                )

            }
            4-> {

                val qm= LitePal.find(QmSql::class.java,item.id.toLong())
                ExtendUtils.bindSign(qm,object : (String)->Unit{
                    override fun invoke(p1: String) {
                        // The string given to the callback is compared with the row's sign, and
                        // the list reloads only when they match.
                        if (p1==qm.sign) outer.reload()
                    }
                })

            }

            5->{
                App.withBrowser(EditHomeItemAction(
                    App.getString(R.string.tianjia),
                    HomeItemSql((item.name?:"")).apply {
                        // The "qm:" prefix plus the key forms the URL that the delete branch later
                        // matches to remove home items.
                        url = "qm:${item.t}"
                        icon = ""
                    },
                    CompleteCallback
                ))
            }

            6->{
                val json = SqlManager.findSign(item.id)
                // When no sign JSON is found, the list is reloaded and nothing is shared; branch 7
                // does the same before copying.
                if (json.isNullOrEmpty()) return outer.reload()
                App.withBrowser {
                    KoulingUtils.show(it,
                        KoulingUtils.encode((item.name?:""),"фΦ",json)
                    )
                }
            }

            7->{
                val json = SqlManager.findSign(item.id)
                if (json.isNullOrEmpty()) return outer.reload()
                App.withBrowser(CopyUrlAction(json))
            }

            8->{
                // Export needs the write-storage permission; the row is looked up only after it is
                // granted, and a missing row ends the callback silently.
                Pw({ it ->
                    if (it) {
                        App.run {
                            val sql: QmSql = LitePal.find(QmSql::class.java, item.id.toLong())?:return@Pw
                            // The dialog defaults the file name to the row name and the directory
                            // to AppInfo.exportDir, and WriteFileListener receives the row to
                            // write.
                            showDialog(InputOptions(App.getString(R.string.导出文件),
                                App.getString(R.string.fileName),
                                sql.name,
                                1,
                                App.getString(R.string.dirName),AppInfo.exportDir,
                                null,null,
                                App.getString(R.string.determine),
                                App.getString(R.string.cancel),
                                InputListener(WriteFileListener(sql))))
                        }
                    }else{
                        App.toast("导出失败，没有文件读出权限！")
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

            9-> {
                val msg = App.getString(R.string.tips_delete)
                App.showDialog(TextOptions(null, msg, App.getString(R.string.determine), { it ->
                    if (it == 0) {
                        // The visible row is removed before the lookup, so it disappears even when
                        // no database row matches.
                        listView.removeItem(position)
                        val qm: QmSql? = LitePal.find(QmSql::class.java, item.id.toLong())
                        if (qm != null) {
                            // A file under AppInfo.qmPath is deleted only for signs longer than 20
                            // characters.
                            if (qm.sign.length>20){
                                FileHelper.delete(AppInfo.qmPath+qm.sign)
                            }
                            LitePal.delete(QmSql::class.java, item.id.toLong())
                            // Home items pointing at this entry, stored as "qm:" plus the sign,
                            // are removed with it, and then the engine list is refreshed.
                            LitePal.deleteAll(HomeItemSql::class.java, "url=?", "qm:${qm.sign}")
                            App.withBrowser(UpEngineListAction)
                        }
                        // When catalogId is -1, the whole list is reloaded as well.
                        if (catalogId == -1) {
                            outer.reload()
                        }
                    }
                }, App.getString(R.string.cancel)))
            }
        }
    }

}
