/*
 * Shows download records in two lists, one for rows in progress and one for completed rows, and
 * keeps them in step with the download engine. On creation it builds the views, wires the click
 * handlers and registers a state listener. Each state change goes through upitem, which refreshes
 * a row, appends a new one, or moves it to the completed list. upcontent rebuilds both lists from
 * every stored DownloadSql record. onClickItem offers open, rename and delete for a row, and the
 * state listener is cleared on dismiss.
 */
package cn.wellalix.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UApkUtils
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import cn.nr19.u.view.list.i.IListItem
import cn.nr19.u.view.list.i.IListView

import org.litepal.LitePal

class DownloadDialog : DiaPage3() {

    /**
     * Holds rows that are downloading, paused or failed; each row's id2 holds the record id used
     * by every action.
     */
    lateinit var listDownloadIng: IListView
    /**
     * Holds rows whose records reached the completed state; upitem marks these rows with b set to
     * true.
     */
    lateinit var listDownloadComplete: IListView
    lateinit var mRoot : View

    init {
        // All views are built inside this event, so the lateinit fields stay unset until it has
        // run.
        this.setOnCreateCompleteEvent {
            mRoot = View.inflate(ctx,R.layout.dialog_download,null)
            listDownloadIng = mRoot.findViewById(R.id.listDownloading)
            listDownloadComplete = mRoot.findViewById(R.id.listDownloadComplete)
            listDownloadIng.inin(R.layout.item_download)
            listDownloadComplete.inin(R.layout.item_download)
            listDownloadIng.nAdapter?.setEmptyView(R.layout.recycler_notask, listDownloadIng)
            listDownloadIng.nAdapter?.setOnItemClickListener(IngItemClick(this))
            listDownloadComplete.nAdapter?.setOnItemClickListener(CompleteItemClick(this))
            // The action is chosen by comparing the row's button text to string resources, so
            // those labels must stay distinct from each other.
            listDownloadIng.nAdapter?.setOnItemChildClickListener { adapter, view, position ->
                val item = listDownloadIng.get(position)
                if( item != null ){
                    val readBut = item.button
                    when( readBut ){
                        App.getString(R.string.pause)->{
                            DownloadUtils.pause(item.id2)
                            // Pause flips the label at once, while retry and resume leave the
                            // label for the state listener to update.
                            item.button = getString(R.string.resume)
                        }
                        App.getString(R.string.retry)->{
                            DownloadUtils.resume(item.id2)
                        }
                        App.getString(R.string.resume)->{
                            DownloadUtils.resume(item.id2)
                        }
                    }
                    listDownloadIng.re(position)
                }
            }
            listDownloadComplete.nAdapter?.setOnItemChildClickListener(CompleteChildClick(this))
            // Each state change updates only the first unfinished row whose id2 matches the record
            // id; a record with no matching row is ignored here.
            DownloadUtils.setDownStateListener { sql ->
                App.un {
                    for(i in 0 until listDownloadIng.list.size){
                        // A null row ends the scan early.
                        var item = listDownloadIng.get(i)?: break
                        if( !item.b && item.id2 == sql.id.toInt() ){
                            upitem(i,sql)
                            break
                        }
                    }
                }
            }
            setView(mRoot)
            name = App.getString(R.string.download)
            App.thread {
                App.un {
                    listDownloadComplete.re()
                }
            }
            upcontent()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }

    /**
     * Applies one record to the lists. pos0 is the row index to refresh; an index with no row
     * becomes -1, so a new row is built and appended instead.
     */
    internal fun upitem(pos0:Int,sql:DownloadSql){
        var pos = pos0
        var item = listDownloadIng.get(pos)
        if( item == null ){
            item = IListItem()
            pos = -1
        }
        // Skips non-m3u8 records whose state and current count already match the row, which avoids
        // a redraw on every identical progress callback; m3u8 records always pass.
        if( !sql.isM3u8() && item.z == sql.state && item.t == sql.cur.toString() ) return
        item.id2 = sql.id.toInt()
        item.name = sql.name
        if( sql.isM3u8() ){
            // For m3u8 the counts are shown raw, for example 3 / 10, while other files use size
            // text such as 1.50KB/3.00MB.
            item.msg2 = " ${sql.cur} / ${sql.total}"
        }else {
            item.msg2 = "${getFileSizeText(sql.cur)}/${getFileSizeText(sql.total)}"
        }
        item.t = sql.cur.toString()
        item.z = sql.state
        when(item.z){
            //完成
            DownloadUtils.完成 ->{
                // A completed record is removed from the in-progress list if it had a row there,
                // then appended to the completed list.
                item.b = true
                // An APK whose label can be read shows that label as its name, its file name as
                // msg, and an icon from the apk: path; otherwise the row shows the type or total
                // size.
                if( UUrl.getFileExt(item.name).equals("apk",false) && UApkUtils.getApkName(ctx, "${sql.dir}${sql.name}") != null ){
                    item.imgId = 0
                    item.img = "apk:${sql.dir}${sql.name}"
                    item.name = UApkUtils.getApkName(ctx, "${sql.dir}${sql.name}")
                    item.msg = sql.name
                    item.msg2 = null
                }else {
                    if( LitePal.find(DownloadSql::class.java, item.id2.toLong()).isM3u8() ){
                        item.msg2 = "m3u8"
                    }else{
                        item.msg2 = getFileSizeText(sql.total)
                    }

                    item.msg = getString(R.string.complete)
                }
                item.button = null
                // -1 means the row was never in the in-progress list, as happens for every record
                // during upcontent.
                if( pos != -1 )listDownloadIng.delItem(pos)
                listDownloadComplete.add(item)

            }
            //未开
            4 , 0 ->{
                item.msg = getString(R.string.pause)
                item.button = getString(R.string.resume)
                if( pos != -1 ) listDownloadIng.re(pos) else listDownloadIng.add(item)
            }
            //已开
            1 , 2 ->{
                item.msg = "下载中"
                item.button = getString(R.string.pause)
                if( pos != -1 ) listDownloadIng.re(pos) else listDownloadIng.add(item)
            }
            //出错
            16 ->{
                item.button = getString(R.string.retry)
                item.msg = getString(R.string.downloadFail)
                if( pos != -1 ) listDownloadIng.re(pos) else listDownloadIng.add(item)
            }
        }
    }

    /**
     * Shows a small menu at the touch point, where choice 0 opens, 1 renames and 2 deletes. If the
     * record no longer exists, deleteItemListener is called so the caller drops the row.
     */
    internal fun onClickItem(item: IListItem, downX: Float, downY: Float, deleteItemListener:()->Unit ){
        DiaUtils.redio_mini(downX,downY, {
            try {
                var sql = LitePal.find(DownloadSql::class.java, item.id2.toLong())
                if( sql == null ){
                    deleteItemListener.invoke()
                    return@redio_mini
                }
                when( it ){
                    //打开/详情
                    0 ->{
                        // Open and rename only act on rows marked complete.
                        if( item.b ) { //完成
                            App.un { AppUtils.openFile( "${sql.dir}${sql.name}") }
                        }else {
                            App.log("未完成")
                        }
                    }
                    //重命名
                    1 ->{
                        if( !item.b ) App.log("请在下载完成后操作") else
                        DiaUtils.input( App.getString(R.string.rename), "name", sql.name) { td0, td1 ->
                            App.log("td0",td0,sql.name)
                            // The rename is refused when J.empty2 rejects the input, when the name
                            // is unchanged, or when the file rename fails; only on success is the
                            // record saved and the lists rebuilt.
                            if( J.empty2(td0) || td0 == sql.name || !UFile.renameFile( "${sql.dir}/${sql.name}", "${sql.dir}/${td0}") ){
                                App.echo("error")
                                return@input
                            }
                            sql.name = td0
                            sql.save()
                            upcontent()
                        }
                    }
                    //删除
                    2 ->{
                        DiaUtils.text(
                            App.getString(R.string.delete),
                            App.getString(R.string.tips_download_delete),
                            getString(R.string.yes),
                            App.getString(R.string.tips_download_2record),
                            App.getString(R.string.cancel)
                        ){
                            // Choice 0 calls delete with true and choice 1 calls it with false,
                            // and both then drop the row through deleteItemListener; any other
                            // choice does nothing.
                            when(it){
                                0 -> {
                                    DownloadUtils.delete(item.id2.toLong(), true)
                                    deleteItemListener.invoke()
                                }
                                1 ->{
                                    DownloadUtils.delete(item.id2.toLong(),false)
                                    deleteItemListener.invoke()
                                }
                            }
                        }
                    }
                }
            }catch (e:Exception){
                // Any exception in the menu handler is printed and swallowed, which leaves the
                // lists unchanged.
                e.printStackTrace()
            }
        }, App.getString(R.string.open),App.getString(R.string.rename),App.getString(R.string.delete) )
    }

    /**
     * Both lists are cleared, then every record is loaded on a background thread and rebuilt on
     * the UI thread. The completed
     * heading is shown on the UI thread only when that list has rows.
     */
    internal fun upcontent(){
        listDownloadIng.clear()
        listDownloadComplete.clear()
        App.thread {
            val list = LitePal.findAll(DownloadSql::class.java)
            App.un{
                // Passing -1 appends every record as a new row, which is why both lists are
                // cleared first; without the clear, rows would appear twice.
                list.forEach { sql-> upitem(-1,sql) }
                App.log("upContent",listDownloadComplete.size())
                if( listDownloadComplete.size() == 0 ){
                    mRoot.findViewById<View>(R.id.ttDownloadComplete).visibility = View.GONE
                }else {
                    mRoot.findViewById<View>(R.id.ttDownloadComplete).visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Divides by 1024 at each step and keeps two decimals: 500 gives 500B, 1536 gives 1.50KB and
     * 1572864 gives 1.50MB.
     */
    private fun getFileSizeText(size:Long):String{
        return if (size < 1024) "${size}B" else {
            val kbSize = size / 1024.0
            if( kbSize < 1024 ){
                "%.2f".format(kbSize) + "KB"
            }else{
                val mbSize = kbSize / 1024
                if( mbSize < 1024 ){
                    "%.2f".format(mbSize) + "MB"
                }else{
                    val gbSize = mbSize / 1024
                    "%.2f".format(gbSize) + "GB"
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is removed first so that later state callbacks do not update the lists of a
        // dismissed dialog.
        DownloadUtils.setDownStateListener(null)
        super.onDismiss(dialog)
    }
}
