/*
 * Runs the download state machine on the DownloadUtils handler, keyed by msg.what: 6 starts or
 * queues a row, 1 stores progress, 8 and 16 finish it, and 5 pauses it. Starting builds an
 * M3u8Task or an okdownload DownloadTask and stores it in DownloadUtils.currentTask. The
 * okdownload listener reports back by posting 1, 8 or 16 messages to the same handler. Finishing,
 * failing or pausing calls startNextQueued, which clears currentTask and posts 6 for the next row
 * in state 6; the start branch only launches when currentTask is null.
 */
package cn.wellalix.utils

import android.content.ContentValues
import android.net.Uri
import android.os.Handler
import android.os.Message
import app.touch.DownloadTaskListener
import app.ui.FileUtils
import app.ui.UrlParser
import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.utils.m3u8.M3u8Task
import cn.nr19.mbrowser.R
import com.blankj.utilcode.util.GsonUtils
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import org.litepal.LitePal
import org.litepal.extension.find
import org.litepal.extension.update
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.Util
import com.liulishuo.okdownload.core.listener.DownloadListener3
import java.io.File

object HandlerCallback: Handler.Callback{
    /**
     * Always returns false; the plain Handler's own handleMessage, which then runs, does nothing.
     */
    override fun handleMessage(msg: Message): Boolean {
        val id = msg.arg1.toLong()

        // Every code except progress is first reported with zero byte counts, so a start is seen
        // as 6 before its later 1 report.
        if (msg.what != 1) DownloadUtils.progressCallback?.invoke(id,msg.what,0L,0L)

        when(msg.what){
            // 下载完成
            8 ->{

                val data = LitePal.find<DownloadSql>(id)
                if (data != null){
                    data.state = 8
                    data.save()

                    // Rows whose dir contains AppInfo.nullableTip (or the fallback string when
                    // that is null) open at once in the current activity; others ask first through
                    // a dialog, where choice 0 opens the file.
                    if (data.dir.contains(AppInfo.nullableTip ?: "123456")){
                        App.runOnCurrentActivity {
                            // Adds a slash between dir and name only when dir does not already end
                            // with one.
                            FileUtils.openFile(it, data.dir + if (data.dir.endsWith("/")) data.name else "/" + data.name)
                        }
                    }else {
                        DiaUtils.text(
                            data.name + " 下载完成，是否打开",
                            App.getStringRes(R.string.open),
                            App.getStringRes(R.string.cancel)
                        ) {
                            if (it == 0) {
                                if (data.isM3u8) {
                                    // m3u8 output is opened from `AppInfo.downloadPath` plus the
                                    // name, not from `dir`.
                                    AppUtils.openFile(AppInfo.downloadPath + data.name)
                                    App.log("name", AppInfo.downloadPath + data.name)
                                } else {
                                    AppUtils.openFile(data.dir + if (data.dir.endsWith("/")) data.name else "/" + data.name)
                                }
                            }
                        }
                    }
                }
                // Runs even when the row was already deleted, so the queue keeps moving.
                DownloadUtils.startNextQueued()
            }
            // 暂停
            5 ->{
                // A pause for any row other than the active one is ignored, and this branch writes
                // no state to the row.
                if (DownloadUtils.currentTask?.taskId != id)
                    return false
                DownloadUtils.currentTask?.m3u8Task?.pause()
                DownloadUtils.currentTask?.downloadTask?.cancel()
                DownloadUtils.startNextQueued()
            }
            // 开始下载
            6 ->{
                //仅记录
                App.log(
                    "lineup",
                    DownloadUtils.currentTask == null,
                    DownloadUtils.currentTask?.taskId,
                    id
                )

                // If another row is running, this one is marked 6 (queued) and waits for
                // startNextQueued; a repeat start for the running row is dropped.
                val run = DownloadUtils.currentTask
                if (run != null){
                    if (run.taskId != id){
                        val value = ContentValues().apply {
                            put("state",6)
                        }
                        LitePal.update<DownloadSql>(value,id)
                    }
                    return false
                }

                // A row deleted before its turn is skipped.
                val sql = LitePal.find(DownloadSql::class.java, id) ?: return false

                // The choice rests only on the extension UrlParser returns, compared
                // case-insensitively, so "M3U8" goes to M3u8Task. That task also gets the stored
                // headers parsed back from JSON; anything else goes to okdownload.
                val task = if ((UrlParser.getExtension(sql.downloadUrl) ?: "").endsWith("m3u8",true)){
                    sql.isM3u8 = true
                    sql.save()
                    val m3u8Task = M3u8Task(id,sql.downloadUrl,sql.name,sql.dir,
                        GsonUtils.fromJson<Map<String,String>>(sql.headers,GsonUtils.getMapType(String::class.java,String::class.java)))
                    m3u8Task.listener = DownloadTaskListener(sql, id)
                    DownloadUtils.ActiveTask(id,m3u8Task)
                }else{
                    try {
                        // okdownload needs a file-scheme parent directory. Any exception while
                        // building posts 16, so the row is marked failed and the queue advances.
                        val uri = Uri.fromFile(File(sql.dir))
                        if (!Util.isUriFileScheme(uri))
                            throw IllegalArgumentException("Uri isn't file scheme we can't let filename from response")
                        // Callbacks stay on okdownload's threads and progress comes at most about
                        // once a second; each callback only posts a message, so all state changes
                        // run on the handler. The file name is fixed to sql.name rather than the
                        // server's, and an already completed file is not fetched again.
                        val task = DownloadTask.Builder(sql.downloadUrl, uri)
                            .setAutoCallbackToUIThread(false)
                            .setMinIntervalMillisCallbackProcess(1000)
                            .setFilename(sql.name)
                            .setPassIfAlreadyCompleted(true)
                            .setFilenameFromResponse(false)
                            .setConnectionCount(AppInfo.downloadThreadSize)
                            .setPreAllocateLength(false)
                            .build()
                        DownloadUtils.ActiveTask(id,task)
                    }catch (e:Exception){
                        val msg = Message().apply {
                            what = 16
                            arg1 = id.toInt()
                        }
                        DownloadUtils.handler.sendMessage(msg)
                        e.printStackTrace()
                        App.log("cuowu??")
                        null
                    }
                }

                // Assigned even when null, so a failed build leaves no active task.
                DownloadUtils.currentTask = task
                if (task == null) return false

                DownloadUtils.currentTask!!.m3u8Task?.apply {
                    startDownload()
                }

                DownloadUtils.currentTask!!.downloadTask?.apply {
                    enqueue(object : DownloadListener3(){
                        override fun connected(
                            task: DownloadTask,
                            blockCount: Int,
                            currentOffset: Long,
                            totalLength: Long
                        ) {
                            DownloadUtils.sendProgress(id,currentOffset,totalLength)
                        }

                        override fun progress(
                            task: DownloadTask,
                            currentOffset: Long,
                            totalLength: Long
                        ) {
                            DownloadUtils.sendProgress(id,currentOffset,totalLength)
                        }

                        override fun retry(
                            task: DownloadTask,
                            cause: ResumeFailedCause
                        ) {
                            App.log("retry",cause.toString())
                        }

                        // Posts nothing; pause and delete update currentTask themselves.
                        override fun canceled(task: DownloadTask) {
                        }

                        override fun completed(task: DownloadTask) {
                            val msg = Message().apply {
                                what = 8
                                arg1 = id.toInt()
                            }
                            DownloadUtils.handler.sendMessage(msg)
                        }

                        override fun error(
                            task: DownloadTask,
                            e: Exception
                        ) {
                            val msg = Message().apply {
                                what = 16
                                arg1 = id.toInt()
                            }
                            DownloadUtils.handler.sendMessage(msg)
                        }

                        override fun started(task: DownloadTask) {
                        }

                        override fun warn(task: DownloadTask) {
                            App.log("warn")
                        }
                    })
                }

                // Marks the row as downloading right after launch, before the first progress
                // message arrives.
                val value = ContentValues().apply {
                    put("state",1)
                }
                LitePal.update<DownloadSql>(value,id)

                DownloadUtils.progressCallback?.invoke(id, 1,0L,0L)
            }

            // 下载失败
            16 ->{
                val value = ContentValues().apply {
                    put("state",16)
                }
                LitePal.update<DownloadSql>(value,id)
                DownloadUtils.startNextQueued()
            }
            // 下载中
            1 ->{
                // Progress is stored even for a row that is no longer active, as a message can
                // arrive after a pause. Only the active row is forwarded to progressCallback.
                val value = ContentValues().apply {
                    put("state",1)
                    put("cur",msg.data?.getLong("curProgress",0L)?:0L)
                    put("total",msg.data?.getLong("totalProgress",0L)?:0L)
                }
                LitePal.update<DownloadSql>(value,id)

                if (DownloadUtils.currentTask?.taskId != id){
                    App.log("progre complete",id)
                    return false
                }

                DownloadUtils.progressCallback?.invoke(
                    id, msg.what, msg.data?.getLong("curProgress", 0L) ?: 0L,
                    msg.data?.getLong("totalProgress", 0L) ?: 0L
                )
            }
        }

        return false
    }
}
