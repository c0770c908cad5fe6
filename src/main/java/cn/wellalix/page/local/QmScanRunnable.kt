package cn.wellalix.page.local

import android.os.Environment
import cn.wellalix.config.App

/**
 * Scans shared storage for .mqz files on a background thread for QmInstallView: the tips bar shows
 * the root path first and is hidden once the whole tree has been walked.
 */
class QmScanRunnable(private val view: QmInstallView) : Runnable {
    override fun run() {
        // Scanning starts from the root of shared storage.
        val path = Environment.getExternalStorageDirectory().path
        App.runOnCurrentActivity(ShowTipsAction(view, path))
        view.scanFiles(path, true)
        App.runOnBrowserActivity(HideTipsAction(view))
    }
}
