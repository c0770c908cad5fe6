/*
 * Runs with a permission result, reads net.url as a local file path and reports the result through
 * the callback. On success it sends code 200 with the text. It sends -1 with a message when the
 * file is missing or cannot be read.
 */
package cn.wellalix.utils.net

import cn.wellalix.config.App
import cn.nr19.mbrowser.R

import core.app.utils.net.NetCallback

import java.io.File
import java.io.FileInputStream

/**
 * 读取文件
 */
class NetFileReadAction(net: NetItem, callback: NetCallback) : (Boolean) -> Unit {

    val net = net

    val callback = callback

    override fun invoke(granted: Boolean){
        if (!granted) {
            callback.onResult(-1, App.getString(R.string.tips_noFileRead2WritePw), null)
            throw Exception()
        }
        val url = net.url!!
        var rs: String? = null
        // A failure while checking exists() counts as a missing file, so a bad path ends in the
        // not-found result.
        val file = try {
            File(url).exists()
        } catch (e: Exception) {
            false
        }
        if (file) {
            try {
                rs = FileInputStream(File(url)).use { `in` ->
                    val bytes = ByteArray(`in`.available())
                    `in`.read(bytes)
                    String(bytes)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // rs is still null when the file is missing or reading threw, and both cases produce the
        // not-found message.
        if (rs != null) {
            callback.onResult(200, rs, null)
        } else {
            callback.onResult(-1, "${App.getString(R.string.找不到文件)}：${net.url!!}", null)
        }

    }

}
