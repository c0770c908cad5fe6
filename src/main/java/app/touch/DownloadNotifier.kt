package app.touch

import android.content.Intent
import android.net.Uri
import cn.wellalix.config.App
import cn.nr19.mbrowser.R
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import common.utils.AppUtils2

class DownloadNotifier(
        val saveDir:String,
        var fileName: String
):p.j.a.f.k.b(){
    override fun p(task: p.j.a.c) {
        // The path is saveDir followed directly by fileName, so saveDir needs a trailing separator
        // for both the toast and the file lookup.
        App.toast("${App.getStringRes(R.string.已保存)} $saveDir$fileName")
        // Nothing is broadcast when the lookup returns null or the file does not exist.
        p.c.a.a.e.h( saveDir + fileName )?.run {
            if( this.exists() ){
                // let the media scanner pick up the saved file
                val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.data = Uri.parse("file://" + this.absolutePath);
                AppUtils2.getContext().sendBroadcast(intent);
            }
        }
    }
    override fun f(task: p.j.a.c, blockCount: Int, currentOffset: Long, totalLength: Long) {

    }
    override fun h(task: p.j.a.c, currentOffset: Long, totalLength: Long) {

    }
    override fun l(task: p.j.a.c, cause: ResumeFailedCause) {

    }
    override fun o(task: p.j.a.c) {

    }
    override fun q(task: p.j.a.c, e: java.lang.Exception) {
        App.toast("${App.getStringRes(R.string.下载失败)} $fileName")
    }
    override fun r(task: p.j.a.c) {

    }

    override fun s(task: p.j.a.c) {
        App.log("warn")
    }
}
