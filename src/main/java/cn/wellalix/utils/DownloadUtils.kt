/*
 * Keeps one download active at a time and queues the rest. Each entry point only posts a Message
 * whose what is a state code and whose arg1 is the row id. HandlerCallback handles that message on
 * the handler's thread, so DownloadSql writes and currentTask changes happen in posting order.
 * delete is the exception: it stops currentTask and removes rows directly.
 */
package cn.wellalix.utils

import android.os.Bundle
import android.os.Handler
import android.os.Message
import app.ui.FileUtils
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.DownloadSql
import cn.wellalix.config.sql.M3U8Sql
import cn.wellalix.utils.m3u8.M3u8Task
import com.blankj.utilcode.util.GsonUtils
import org.litepal.LitePal
import org.litepal.extension.find
import org.litepal.extension.findFirst
import com.liulishuo.okdownload.DownloadTask

object DownloadUtils {

    // The state values, as DownloadSql.state and M3u8Task use them.
    const val 等待 = 0
    const val 下载中 = 1
    const val 暂停 = 5
    const val 完成 = 8
    const val 失败 = 16

    /**
     * Wraps whichever engine runs the active row, and each constructor sets exactly one of
     * m3u8Task or downloadTask.
     */
    class ActiveTask{
        var taskId = 0L
        var m3u8Task: M3u8Task? = null
        var downloadTask: DownloadTask? = null
        constructor(taskId:Long,m3u8:M3u8Task){
            this.taskId = taskId
            this.m3u8Task = m3u8
        }
        constructor(taskId:Long,task:DownloadTask){
            this.taskId = taskId
            this.downloadTask = task
        }
    }

    /**
     * Receives (id, state code, current bytes, total bytes); HandlerCallback passes zeros for
     * every code except progress.
     */
    var progressCallback :((Long,Int,Long,Long) -> Unit)? = null

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that first loads
     * DownloadUtils.
     */
    val handler:Handler = Handler(HandlerCallback)

    var currentTask: ActiveTask? = null

    /**
     * Called from download callbacks; the id crosses in arg1 as an Int, so only ids that fit in an
     * Int come back unchanged.
     */
    fun sendProgress(id:Long,cur:Long,total:Long){
        val msg = Message().apply {
            what = 1
            arg1 = id.toInt()
            data = Bundle().apply {
                putLong("curProgress",cur)
                putLong("totalProgress",total)
            }
        }
        handler.sendMessage(msg)
    }

    /**
     * Stopping the active task here does not start the next queued one; clear also removes the
     * file at dir + name.
     */
    fun delete(id:Long,clear:Boolean){
        if (currentTask != null && currentTask!!.taskId == id){
            currentTask?.m3u8Task?.pause()
            currentTask?.downloadTask?.cancel()
            this.currentTask = null
        }
        val data = LitePal.find<DownloadSql>(id)
        if (data != null){
            if (data.isM3u8){
                val m3u8Sql = LitePal.where("taskId=" + id).findFirst<M3U8Sql>()
                if (m3u8Sql != null){
                    FileUtils.deleteTmp(m3u8Sql.tmpPath)
                    m3u8Sql.delete()
                }
            }
            if (clear) FileUtils.deleteFile(data.dir + data.name)
            data.delete()
        }
    }

    /**
     * 下载到下载目录：建立（或复用）任务并排队
     */
    fun download(url: String, name: String) {
        val id = getOrCreateTaskId(name, AppInfo.downloadPath, url, null)
        if (id != 0L) queueTask(id)
    }

    /**
     * Slashes become spaces before lookup and save, so "a/b.mp4" is stored and matched as "a
     * b.mp4". A row with the same url and name is reused unless headers are given and their JSON
     * differs, in which case a new row is saved; if save leaves id at 0 the row is looked up
     * again.
     */
    fun getOrCreateTaskId(saveName:String,saveDir:String,downloadUrl:String,headers:Map<String,String>?):Long{
        val storedName = saveName.replace("/"," ").replace("\\"," ")
        var sql = LitePal.where("downloadUrl=? and name=?",downloadUrl,storedName).findFirst<DownloadSql>()
        if (sql != null && headers != null && sql.headers != GsonUtils.toJson(headers))
            sql = null
        if (sql == null){
            sql = DownloadSql().apply {
                this.downloadUrl = downloadUrl
                this.name = saveName
                this.name = this.name.replace("/"," ")
                this.name = this.name.replace("\\"," ")
                this.dir = saveDir
                if (!this.dir.endsWith("/"))
                    this.dir += "/"
                headers?.let {
                    this.headers = GsonUtils.toJson(it)
                }
            }
            sql.save()
        }

        if (sql.id == 0L){
            sql = LitePal.where("downloadUrl=? and name=?",downloadUrl,storedName).findFirst<DownloadSql>()
        }

        return sql!!.id
    }

    /**
     * Clears currentTask first so the 6 message is not marked queued again, then picks the first
     * row in state 6.
     */
    fun startNextQueued(){
        DownloadUtils.currentTask = null
        val task = LitePal.where("state=6").findFirst<DownloadSql>()
        task?.let {
            val msg = Message().apply {
                what = 6
                arg1 = it.id.toInt()
            }
            handler.sendMessage(msg)
        }
    }

    /**
     * HandlerCallback decides whether to start: if another task is running, this row is marked
     * queued instead.
     */
    fun queueTask(id:Long){

        val msg = Message().apply {
            what = 6
            arg1 = id.toInt()
        }

        handler.sendMessage(msg)
    }
}
