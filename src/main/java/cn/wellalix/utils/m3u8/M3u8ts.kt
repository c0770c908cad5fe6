package cn.wellalix.utils.m3u8

import cn.wellalix.utils.DownloadUtils
import cn.nr19.u.utils.Fun

/**
 * One segment of a playlist: its address, its #EXTINF duration in seconds, and its download state
 * (DownloadUtils.等待 … 失败) with the count of failed tries. The file it is saved as in the temp
 * folder is named from the MD5 of its address.
 */
class M3u8ts(var url: String, var duration: Float) {
    var state: Int = DownloadUtils.等待
    var failSize: Int = 0
    val fileName: String
        get() = Fun.getMD5(url) + ".ts"
}
