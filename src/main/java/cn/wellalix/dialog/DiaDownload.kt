/*
 * Shows download records kept in the LitePal DownloadSql table as two lists in a bottom sheet:
 * tasks still in progress and finished files. All view setup happens inside resumeCallback, which
 * fills the lateinit view fields, wires the list listeners and installs
 * DownloadUtils.progressCallback. That callback moves rows between the lists as state changes
 * arrive, and onDismiss clears it again. addDownloadItem decides which list a record lands in from
 * its state value. The companion functions rebuild both lists and run the per-row menu (open,
 * rename, delete, batch delete), so they may only be used after resumeCallback has filled the view
 * fields.
 */
package cn.wellalix.dialog

import android.content.DialogInterface
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.ui.ids.ViewIds
import app.dlna.ui.BaseSheetDialog
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.page.videoplayer.VideoPage
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.DiaUtils
import cn.wellalix.utils.DownloadUtils
import cn.wellalix.widget.listview.ListItem
import cn.wellalix.widget.listview.ListView
import cn.nr19.mbrowser.R
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils
import app.ui.AppUtils2
import org.litepal.LitePal
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.io.File

/**
 * 下载记录
 */
class DiaDownload : BaseSheetDialog() {

    companion object{
        /**
         * Insertion index for the completed list, so each newly added completed row goes to the
         * top and the last record loaded ends up first.
         */
        const val ZERO = 0

        /**
         * Rebuilds both lists from the database. It is called at startup, after a rename and after
         * a batch delete, and it touches the lateinit list fields, which throw if resumeCallback
         * has not run yet.
         */
        fun refreshLists(
            dia: DiaDownload
        ){
            dia.listDownloadIng.clearList()
            dia.listDownloadComplete.clearList()

            // The lists are cleared on the calling thread, then records are loaded on the single
            // background thread and added on the UI thread. The "completed" header is hidden when
            // no completed rows were added.
            App.runOnSingleThread{
                // Loads every record in the table with no filter, so both lists are rebuilt from
                // the full table each time.
                val records = LitePal.findAll(DownloadSql::class.java)
                App.runOnCurrentActivity {
                    for (item in records){
                        dia.addDownloadItem(item)
                    }
                    dia.ttComplete.setVisibility(
                        if(dia.listDownloadComplete.getListSize() == 0)
                            View.GONE else View.VISIBLE
                    )
                }
            }
        }

        /**
         * Builds three menu entries, or four when showBatch is true. Only the completed list
         * passes true. The position picked in the menu is the index matched in the when below, so
         * the order of the adds fixes the meaning of 0 to 3.
         */
        fun showItemMenu(
            dia: DiaDownload,
            showBatch: Boolean,
            item: ListItem,
            x: Float,
            y: Float,
            removeItem: ()->Unit
        ) {
            val menus  = ArrayList<String>()
            menus.add(App.getStringRes(R.string.open))
            menus.add(App.getStringRes(R.string.edit))
            menus.add(App.getStringRes(R.string.delete))
            if(showBatch)
                menus.add(App.getStringRes(R.string.batchDelete))
            DiaUtils.redio_mini(
                dataList = menus,
                x = x,y = y,
                listener = {
                    try {
                        // Re-reads the record by the row id before acting. If the record no longer
                        // exists, the row is dropped through removeItem and nothing else happens.
                        val d = LitePal.find(DownloadSql::class.java,item.id.toLong())  ?: let {
                            removeItem()
                            return@redio_mini
                        }
                        when(it){
                            0->{
                                // Only rows built by addDownloadItem for finished records have b
                                // set, so open and rename are refused for unfinished tasks.
                                if(item.b){
                                    App.runOnBrowserActivity {
                                        // The path is the stored dir and name joined as they are.
                                        // Stream links open as a VideoPage in the browser activity
                                        // with a file URL, titled by the last path segment or the
                                        // whole path, and the sheet closes. Other files go to
                                        // AppUtils.openFile.
                                        val uri = d.dir + d.name
                                        if(UrlParser.isStreamLink(uri)){
                                            it.addPage(
                                                VideoPage.createFromUrl(
                                                    UrlParser.getLastPathSegment(uri) ?: uri,
                                                    "file:///"+uri,
                                                    true
                                                )
                                            )
                                            dia.dismiss()
                                        } else {
                                            AppUtils.openFile(d.dir + d .name)
                                        }
                                    }
                                } else {
                                    App.toast("未下载完成")
                                }
                            }
                            1->{ //重命名
                                if(item.b){
                                    DiaUtils.showTextDialog(
                                        App.getStringRes(R.string.rename),
                                        "name",  d.name
                                    ){ name , id->
                                        if(name.isEmpty()){
                                            App.toast("error")
                                            return@showTextDialog
                                        }
                                        if(name == d.name){
                                            App.toast("error")
                                            return@showTextDialog
                                        }
                                        val name_old = "${d.dir}/${ d.getName()}"
                                        val name_new = "${d.dir}/$name"
                                        // The file on disk is renamed first, and the record is
                                        // saved only if that succeeded. Then both lists are
                                        // rebuilt, so the row shows the new name.
                                        if(File(name_old).renameTo(File(name_new))){
                                            d.name = name
                                            d.save()
                                            refreshLists(dia)
                                            return@showTextDialog
                                        }
                                        App.toast("error")
                                    }
                                } else {
                                    App.log("请在下载完成后操作")
                                }
                            }
                            2->{ //删除
                                // The three buttons map to indexes 0, 1 and 2. Index 0 deletes
                                // with true as the second argument (the local-file button) and
                                // index 1 with false (record only). Any other index matches no
                                // branch and leaves the row in place.
                                DiaUtils.text(
                                    App.getStringRes(R.string.tipsDelete),
                                    App.getStringRes(R.string.tips_download_delete),
                                    dia.getString(R.string.删除本地文件),
                                    App.getStringRes(R.string.仅记录),
                                    App.getStringRes(R.string.cancel)
                                ){ what ->
                                    when(what){
                                        0->{
                                            DownloadUtils.delete(item.id.toLong(),true)
                                            removeItem()
                                        }
                                        1->{
                                            DownloadUtils.delete(item.id.toLong(),false)
                                            removeItem()
                                        }
                                    }
                                }
                            }
                            3->{
                                showBatchDelete(dia)
                            }
                        }
                    } catch (e:Exception){
                        // Any exception raised while handling a menu choice is printed and
                        // swallowed, so the menu simply does nothing for that row.
                        e.printStackTrace()
                    }
                }
            )
        }

        /**
         * Offers the current rows of the completed list for multi-selection, asks the same
         * three-way confirmation, then deletes each selected id.
         */
        fun showBatchDelete(
            dia: DiaDownload
        ) {
            DiaUtils.listBatchSelectEditer(
                R.layout.item_download_check,
                1,
                App.getStringRes(R.string.batchDelete),
                dia.listDownloadComplete.list,
                App.getStringRes(R.string.delete),
                App.getStringRes(R.string.cancel)
            ){
                // An empty selection ends here, without a confirmation dialog or a list refresh.
                if(it.isEmpty()){
                    return@listBatchSelectEditer
                }
                DiaUtils.text(
                    App.getStringRes(R.string.tipsDelete),
                    App.getStringRes(R.string.tips_download_delete),
                    dia.getString(R.string.删除本地文件),
                    App.getStringRes(R.string.仅记录),
                    App.getStringRes(R.string.cancel)
                ){what ->
                    for (item2 in it){
                        // Index 0 also removes local files, 1 removes only records, and 2 skips
                        // deletion. The lists are rebuilt afterwards in every case, including 2.
                        if(what!=2){
                            DownloadUtils.delete(item2.id.toLong(),what == 0)
                        }
                    }
                    refreshLists(dia)
                }
            }
        }
    }

    /**
     * Root view of the sheet, inflated in resumeCallback and handed to setContent.
     */
    lateinit var mRoot: View
    lateinit var listDownloadIng: ListView
    /**
     * Rows with b set; also the source list for batch delete.
     */
    lateinit var listDownloadComplete: ListView
    /**
     * Header above the completed list, hidden by refreshLists when that list is empty.
     */
    lateinit var ttComplete: TextView

    init {
        // Everything that builds views is in this callback, so the lateinit fields exist only
        // after it has run.
        resumeCallback = {
            mRoot = View.inflate(ctx,R.layout.dialog_download,null)
            findAddButton().setImageResource(R.mipmap.ic_more)
            findAddButton().visibility = View.VISIBLE
            findAddButton().setOnClickListener {
                // The add menu is anchored at the screen position of the button that was pressed.
                val x = AppUtils2.getX(it)
                val y = AppUtils2.getY(it)
                DiaUtils.redio_mini(
                    {
                        when(it){
                            0->{
                                DiaUtils.showTextDialog(App.getStringRes(R.string.添加下载),App.getStringRes(R.string.url),""){ url,id ->
                                    if(url.isEmpty() || !url.contains(".")){
                                        App.log(App.getStringRes(R.string.无效))
                                        return@showTextDialog
                                    }
                                    val name = try {
                                        var url2 = if(url.contains("?")) url.substring(0,url.indexOf("?")) else url
                                        if(url2.lastIndexOf("/") != -1)
                                            url2 = url2.substring(url2.lastIndexOf("/")+1)
                                        url2
                                    }catch (e:Exception){
                                        null
                                    }
                                    WebUtils.downloadFile(
                                        name,url
                                    )
                                }
                            }
                        }
                    },
                    App.getStringRes(R.string.添加下载),
                    x = x, y = y
                )
            }

            ttComplete = mRoot.findViewById(R.id.ttDownloadComplete)
            listDownloadIng = mRoot.findViewById(R.id.listDownloading)
            listDownloadComplete = mRoot.findViewById(ViewIds.listDownloadComplete)
            listDownloadIng.initList(R.layout.item_download)
            listDownloadComplete.initList(R.layout.item_download)
            listDownloadComplete.nAdapter?.hideNullView = true
            listDownloadIng.nAdapter?.setEmptyView( LayoutInflater.from(listDownloadIng.context).inflate(R.layout.recycler_notask, listDownloadIng, false))

            listDownloadIng.nAdapter?.onItemClickListener = object :
                BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    // In-progress rows get the menu without batch delete. removeItem captures the
                    // position clicked, not the item.
                    listDownloadIng.getItem(position)?.let {
                        showItemMenu(
                            this@DiaDownload,
                            false,
                            it,
                            listDownloadIng.nDownX,
                            AppUtils2.getY(view),removeItem = {
                                listDownloadIng.removeItem(position)
                            })
                    }
                }
            }
            listDownloadIng.nAdapter?.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    listDownloadIng.getItem(position)?.let {
                        // The action is chosen by comparing the row's button text with the
                        // localized strings. When pausing, the running task is stopped only if its
                        // taskId matches. The message with what 5 and arg1 set to the id is sent
                        // to DownloadUtils.handler for every paused row. After that, the row's
                        // labels are switched locally.
                        if(it.button == App.getStringRes(R.string.pause)){
                            val id = it.id.toLong()
                            if(id == DownloadUtils.currentTask?.taskId){
                                DownloadUtils.currentTask?.m3u8Task?.pause()
                                DownloadUtils.currentTask?.downloadTask?.cancel()
                            }
                            DownloadUtils.handler.sendMessage( Message().apply {
                                what = 5
                                // The Long id is narrowed to Int to fit the message's arg1 field.
                                arg1 = id.toInt()
                            })
                            it.button = getString(R.string.resume)
                            it.msg = getString(R.string.pause)
                        } else if( it.button == App.getStringRes(R.string.retry) || it.button == App.getStringRes(R.string.resume) ){
                            // Retry and resume both re-queue the task by id. The row's labels are
                            // left for progressCallback to update.
                            DownloadUtils.queueTask(it.id.toLong())
                        }
                        listDownloadIng.refreshItem(position)
                    }
                }
            }

            listDownloadComplete.nAdapter?.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    listDownloadComplete.getItem(position)?.let {
                        showItemMenu(
                            this@DiaDownload,
                            true,
                            it,
                            listDownloadComplete.nDownX,
                            AppUtils2.getY(view),removeItem = {
                                listDownloadComplete.removeItem(position)
                            }
                        )
                    }
                }
            }
            listDownloadComplete.nAdapter?.onItemLongClickListener = object : BaseQuickAdapter.OnItemLongClickListener {
                override fun onItemLongClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ): Boolean {
                    listDownloadComplete.getItem(position)?.let {
                        showItemMenu(
                            this@DiaDownload,
                            true,
                            it,
                            listDownloadComplete.nDownX,
                            AppUtils2.getY(view),removeItem = {
                                listDownloadComplete.removeItem(position)
                            }
                        )
                    }
                    return true
                }
            }

            /**
             * 下载回调
             */
            DownloadUtils.progressCallback = { id,status,current,total ->
                var has = false
                var item:ListItem? = null
                for (index in 0 until listDownloadIng.list.size){
                    // Walks the in-progress list to find the row whose id matches the callback id.
                    // The size is read once before the loop, and each index is assumed to still
                    // hold a row.
                    item = listDownloadIng.getItem(index)!!
                    if(id == item.id.toLong()){
                        // With a total of zero the previous progress text is kept. m3u8 rows (t3)
                        // show raw counts, such as 3 / 40. Other rows show formatted sizes, for
                        // example 1536 and 3145728 give 1.50KB/3.00MB.
                        if(total!=0L) {
                            item.info = if(item.t3) " $current / $total" else "${formatSize(current)}/${formatSize(total)}"
                        }
                        when(status){
                            // Status values not listed here keep their labels, but the row still
                            // gets new progress text and is refreshed.
                            0,5->{
                                item.msg = getString(R.string.pause)
                                item.button = getString(R.string.resume)
                            }
                            1->{
                                item.msg = App.getStringRes(R.string.downloading)
                                item.button = getString(R.string.pause)
                            }
                            6->{
                                item.msg = "排队中"
                                item.button = getString(R.string.pause)
                            }
                            // The row is removed and the loop exits before has is set. The !has
                            // branch below then saves the record and adds it through
                            // addDownloadItem, which puts a state 8 record into the completed
                            // list.
                            8->{
                                // 已完成：移出下载中列表，下面从数据库读取后加入已完成列表
                                listDownloadIng.removeItem(index)
                                item = null
                                break
                            }
                            16->{
                                item.button = getString(R.string.retry)
                                item.msg = getString(R.string.downloadFail)
                            }
                        }
                        listDownloadIng.refreshItem(index)
                        has = true
                        break
                    }
                }
                //下载完成或列表中没有该任务时，从数据库读取记录并加入列表
                if(!has){
                    LitePal.find(DownloadSql::class.java,id)?.let {
                        it.state = status
                        it.cur = current
                        it.total = total
                        it.save()
                        addDownloadItem(it)
                    }
                }
            }

            setContent(mRoot)
            setName(App.getStringRes(R.string.download))
            App.runOnCurrentActivity {
                // The initial fill runs only after setContent and the listeners are in place, so
                // rows added by refreshLists already have their handlers.
                refreshLists(this@DiaDownload)
                listDownloadComplete.refreshAdapter()
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Clearing the callback stops DownloadUtils from writing into this sheet's lists after it
        // closes. Any later progress is not shown until a new sheet installs its own callback.
        DownloadUtils.progressCallback = null
        super.onDismiss(dialog)
    }

    /**
     * Turns one record into a ListItem and places it by state. States 0, 5, 4, 6, 1 and 16 go to
     * the in-progress list, and 8 goes to the completed list. Any other state builds an item but
     * adds it nowhere. t2 keeps the state and t3 the m3u8 flag, which progressCallback reads later
     * to format progress.
     */
    fun addDownloadItem(d: DownloadSql){
        val item = ListItem()
        item.id = d.id.toInt()
        item.name = d.name
        item.t2 = d.state
        item.t3 = d.isM3u8
        item.info = if(d.isM3u8) " ${d.cur } / ${d.total}"
                        else "${formatSize(d.cur)}/${formatSize(d.total)}"
        if(d.state == 0 || d.state == 5 || d.state == 4){
            item.msg = getString(R.string.pause)
            item.button = getString(R.string.resume)
            listDownloadIng.addItem(item)
        } else if(d.state == 6){
            item.msg = "排队中"
            item.button = getString(R.string.pause)
            listDownloadIng.addItem(item)
        } else if(d.state == 1){
            item.msg = "下载中"
            item.button = getString(R.string.pause)
            listDownloadIng.addItem(item)
        } else if(d.state == 16){
            item.button = getString(R.string.retry)
            item.msg = getString(R.string.downloadFail)
            listDownloadIng.addItem(item)
        } else if(d.state == 8){
            // b marks the row as finished, which lets the menu's open and rename proceed. The
            // progress text and button label are blanked.
            item.b = true
            item.info = ""
            item.button = ""
            val ext = UrlParser.getExtension(item.name)
            // An apk whose label can be read from the file shows that label as the name and the
            // file name as the message. Its image is an "apk:" path string with no resource id.
            if(ext?.endsWith("apk") == true && AppUtils2.getApkName(ctx,d.dir + d.name)!= null){
                item.imgId = 0
                item.img = "apk:" + d.dir + d.name
                item.name = AppUtils2.getApkName(ctx,d.dir + d.name)
                item.msg = d.name
                item.info = ""
            } else {
                val img = UrlParser.getExtension(d.name)
                // Image files use the file itself as a thumbnail if it exists on disk, otherwise a
                // no-picture placeholder.
                if(UrlParser.isImageExtension(img?:"")){
                    val path = d.dir + d.name
                    if(FileUtils.isFileExists(path)){
                        item.img = "file:///$path"
                    } else {
                        item.imgId = R.mipmap.ic_nopic
                    }
                } else {
                    // Video rows show "m3u8" or the total size, with the m3u8 flag re-read from
                    // the database by id. Other files show their size and an icon chosen by exact
                    // extension.
                    item.imgId = if(UrlParser.isVideoExtension(ext)){
                        val isM3u8 = LitePal.find(DownloadSql::class.java,item.id.toLong()).isM3u8
                        item.msg = if(isM3u8) "m3u8" else
                             formatSize(d.total)?:""
                        R.mipmap.ic_video
                    } else {
                        item.msg = formatSize(d.total)?:""
                        when(ext){
                            "mqz"->R.mipmap.icon
                            "txt"->R.mipmap.ic_file_t
                            "js"->R.mipmap.ic_file_js
                            "json"->R.mipmap.ic_file_json
                            else->R.mipmap.ic_file
                        }
                    }
                }
            }
            // Completed rows are put directly into the backing list at index 0, and the adapter is
            // then refreshed as a whole.
            listDownloadComplete.list.add(ZERO,item)
            listDownloadComplete.refreshAdapter()
        }

    }

    /**
     * Divides by 1024 at each step, up to GB, and prints two decimals using the default locale.
     * For example, 500 gives 500B, 1536 gives 1.50KB and 5242880 gives 5.00MB. Any value below
     * 1024, including a negative one, is printed as bytes.
     */
    fun formatSize(size:Long):String{

        return if (size < 1024) {
            "$size" + "B"
        } else {
            val kiloByte = size.toDouble() / 1024
            if (kiloByte <1024){
                "${String.format("%.2f",kiloByte)}KB"
            } else {
                val megaByte = kiloByte / 1024
                if (megaByte < 1024){
                    "${String.format("%.2f",megaByte)}MB"
                }else{
                    val gigaByte = megaByte / 1024
                    "${String.format("%.2f",gigaByte)}GB"
                }
            }
        }
    }

}
