package cn.wellalix.utils.m3u8

/**
 * Progress of an M3u8DownloadTask, called from download threads.
 */
interface OnDownloadListener {
    /** The playlist is parsed; size is its segment count. */
    fun onStart(size: Int)

    /** complete of total segments are done. */
    fun onDownloading(complete: Int, total: Int)

    fun onPause()

    /** All segments are merged into the file. */
    fun onComplete()

    fun onError(msg: String, e: Exception?)
}
