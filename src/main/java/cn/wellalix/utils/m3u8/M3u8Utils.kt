/*
 * Rebuilds a downloaded HLS stream from a per-URL cache folder and joins its segments into one
 * file. getFiles finds the folder named by the MD5 of the playlist URL, parses the saved
 * index.m3u8 with parserM3u8, and keeps only the segment files that exist there, in playlist
 * order. merge then appends those files byte for byte into the target file. tmpPath is shared
 * state, so changing it moves where both methods look.
 */
package cn.wellalix.utils.m3u8

import cn.wellalix.config.AppInfo
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import org.apache.commons.io.IOUtils

object M3u8Utils {

    var tmpPath = AppInfo.downloadPath+"tmp/"

    fun getFiles(url:String): ArrayList<String>? {
        val path = tmpPath + Fun.getMD5(url)+"/"
        if (!UFile.has(path)){
            return null
        }
        val dir = File(path)
        // A folder with fewer than three entries counts as an incomplete cache, for example one
        // holding only index.m3u8 and a single segment.
        if (dir.listFiles()?.size ?: 0 < 3){
            return null
        }
        val contents = UFile.getFile2String(path+"index.m3u8")
        contents?.let {
            // A nested playlist makes parserM3u8 return null, so the whole lookup yields null.
            val m3u = parserM3u8(url,it) ?: return null
            val files = ArrayList<String>()
            m3u.tsList.forEach {
                val fp = path+it.fileName
                // Missing segments are skipped without notice, so the list can be shorter than the
                // playlist.
                if (UFile.has(fp)){
                    files.add(fp)
                }
            }
            return files
        }
        return null
    }

    private fun parserM3u8(url:String,code:String):M3u8?{
        val byteArrayInputStream = ByteArrayInputStream(code.toByteArray())
        val input = InputStreamReader(byteArrayInputStream)
        val bufferedReader = BufferedReader(input)
        val path = tmpPath + "index.m3u8"
        UFile.has(path)
        var line: String?
        var duration = 0f      // 持续时间
        val m3u8 = M3u8()
        m3u8.url = url
        while ((bufferedReader.readLine().also { line = it }) != null) {
            if (line!!.startsWith("#")) {
                // duration carries over between lines: "#EXTINF:9.5,title" gives 9.5, which
                // applies to the next URI line and stays until the next EXTINF.
                if (line!!.startsWith("#EXTINF:")) {
                    val text = line!!.substring("#EXTINF:".length).substringBefore(",")
                    duration = if (text.endsWith(",")) {
                        text.substring(0, text.length - 1).toFloat()
                    } else {
                        text.toFloat()
                    }
                }
                continue
            }
            if (line!!.endsWith("m3u8")) {
                return null
            }
            // 持续时间 + .ts文件
            m3u8.addTs(M3u8ts(UUrl.newUrl(line!!, url), duration))
        }
        bufferedReader.close()
        return m3u8
    }


    fun merge(url:String,saveFile: File):Boolean{
        val files = getFiles(url)
        files?.let {
            val time = System.currentTimeMillis()
            val outputStream = FileOutputStream(saveFile)
            try {
                files.forEach {
                    val file = File(it)
                    FileInputStream(file).use { input -> IOUtils.copyLarge(input,outputStream) }
                }
            } catch (e: Exception) {
                outputStream.close()
                // A failed copy deletes the partial output before the exception is rethrown.
                saveFile.delete()
                throw e
            }
            outputStream.close()
            return true
        }
        return false
    }

}
