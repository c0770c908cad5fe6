/*
 * Reports the outcome of one okdownload task saved as saveDir plus fileName. On completion it
 * toasts the saved path and, if the file exists, asks the media scanner to index it. On error it
 * toasts the file name. The warn callback only logs, and the other callbacks do nothing.
 */
package app.touch

import android.content.Intent
import android.net.Uri
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import app.ui.AppUtils2

class DownloadNotifier(
        val saveDir:String,
        var fileName: String
):com.liulishuo.okdownload.core.listener.DownloadListener3(){
    override fun completed(task: com.liulishuo.okdownload.DownloadTask) {
        App.toast("${App.getStringRes(R.string.已保存)} $saveDir$fileName")
        // The path is a plain concatenation, so saveDir must end with a separator for it to name a
        // file inside that directory.
        com.blankj.utilcode.util.FileUtils.getFileByPath( saveDir + fileName )?.run {
            if( this.exists() ){
                // let the media scanner pick up the saved file
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.data = Uri.parse("file://" + this.absolutePath);
                AppUtils2.getContext().sendBroadcast(intent);
            }
        }
    }
    override fun connected(task: com.liulishuo.okdownload.DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {

    }
    override fun progress(task: com.liulishuo.okdownload.DownloadTask, currentOffset: Long, totalLength: Long) {

    }
    override fun retry(task: com.liulishuo.okdownload.DownloadTask, cause: ResumeFailedCause) {

    }
    override fun canceled(task: com.liulishuo.okdownload.DownloadTask) {

    }
    override fun error(task: com.liulishuo.okdownload.DownloadTask, e: java.lang.Exception) {
        // Only the file name is shown, and the exception itself is not reported.
        App.toast("${App.getStringRes(R.string.下载失败)} $fileName")
    }
    override fun started(task: com.liulishuo.okdownload.DownloadTask) {

    }

    override fun warn(task: com.liulishuo.okdownload.DownloadTask) {
        App.log("warn")
    }
}
