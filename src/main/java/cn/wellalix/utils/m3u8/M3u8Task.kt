/*
 * Downloads an HLS (m3u8) stream one segment at a time and joins the segments into a single file.
 * The constructor finds or creates the stored M3U8Sql record for the URL, along with a cache
 * folder for that URL. When no segments are known, startDownload calls parsePlaylist, which
 * follows a variant line recursively, reads the key, IV and segment URIs, and then calls
 * startDownload again. downloadSegment fetches each segment on a fixed pool, AES-decrypts it when
 * a key is set, saves it as t<index>.ts and sends the Handler what 8 (done) or 16 (failed). The
 * Handler counts finished segments, retries failures up to a limit and merges all parts in
 * playlist order. state, activeThreads and waitingStart make a restart after a pause wait until
 * the pool drains.
 */
package cn.wellalix.utils.m3u8

import android.content.ContentValues
import android.os.Build
import android.os.Handler
import android.os.Message
import android.provider.MediaStore

import app.download.task.M3u8Listener
import app.download.task.M3u8Progress
import app.net.http.FunctionCallback
import app.ui.FileUtils
import app.ui.UrlParser
import app.ui.AppUtils2.md5
import app.ui.substringAfter
import app.ui.substringBefore

import cn.wellalix.config.App
import cn.wellalix.config.AppInfo
import cn.wellalix.config.sql.M3U8Sql
import cn.wellalix.utils.net.E2NetUtils
import cn.wellalix.utils.net.NetUtils
import cn.wellalix.utils.net.netbug.NetItem
import cn.nr19.mbrowser.R

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.apache.commons.io.IOUtils
import org.litepal.LitePal

import com.blankj.utilcode.util.GsonUtils
import com.lzh.easythread.EasyThread

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * id is stored as the record's taskId; heads, when given, is sent with segment and playlist
 * requests and saved as JSON in the record.
 */
class M3u8Task(id:Long,url:String,fileName:String,fileDir:String,heads: Map<String, String>?){

    /**
     * key
     */
    var keyContent:String?= null
    /**
     * iv
     */
    var iv = ""

    /**
     * 本次下载最大失败重试次数
     */
    private val MAX_COUNT = 5


    /**
     * Headers sent with every segment request; when null, segments carry no extra headers and
     * parsePlaylist builds its own default set.
     */
    var headers = heads


    /**
     * Replaced in init by the stored row with the same url when one exists, so a repeated task for
     * a URL reuses that row.
     */
    var item: M3U8Sql = M3U8Sql()

    /**
     * Segments in playlist order. A segment's 1-based position is the number in its t<index> file
     * names and in Message.arg1. current holds 0 (idle), 1 (in flight) or 8 (done), and total
     * serves as the failure count for retries.
     */
    var tsList= ArrayList<M3u8Progress>()

    /**
     * 当前激活的线程数
     */
    var activeThreads = 0
    /**
     * Set when startDownload is called during a pause while jobs are still running, so
     * onSegmentDone restarts the download once the count reaches zero.
     */
    var waitingStart = false

    // 0 未开始，1 下载中，5 已暂停，8 已完成，16 出错
    var state = 0

    var listener: M3u8Listener? = null

    /**
     * Runs up to 30 segment jobs at once; each job's start, completion or error moves
     * activeThreads up or down by one through onSegmentDone.
     */
    var executor: EasyThread = EasyThread.Builder.createFixed(30).setPriority(5).setName("FIXED").setCallback(
        object : com.lzh.easythread.Callback {
            override fun onError(name: String?, e: Throwable?) {
                onSegmentDone(activeThreads - 1)
            }

            override fun onCompleted(name: String?) {
                onSegmentDone(activeThreads - 1)
            }

            override fun onStart(name: String?) {
                onSegmentDone(activeThreads + 1)
            }

        }).build()

    /**
     * arg1 is the 1-based segment position, so i is the list index. While paused, results are
     * dropped and the segment is reset to 0 so the next startDownload queues it again; a segment
     * whose .ts file was written is then reported done without a new request.
     */
    val handler = Handler { msg ->
        val i = msg.arg1 - 1
        val b = tsList[i]
        if(state == 5){
            b.current = 0
            return@Handler false
        }
        when(msg.what){
            8 -> { //数据完成
                // curPos counts segments reported done; when it reaches tsList.size, the merge
                // starts on a background thread.
                item!!.curPos = item!!.curPos + 1
                b.current = 8
                listener?.onProgress(this, item!!.curPos, tsList.size)
                if (item!!.curPos == tsList.size) {
                    // Counter for the merge loop; it rebuilds the same 1-based t<i>.ts names that
                    // downloadSegment wrote.
                    var i = 0
                    App.runInBackground {
                        var outputStream: OutputStream? = null
                        try {
                            // On Android 11 (R) and later the output goes through MediaStore into
                            // the Downloads collection under a relative path; earlier versions
                            // write directly to downloadPath plus fileName.
                            outputStream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                val values = ContentValues()
                                values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.fileName) //设置文件名
                                values.put(MediaStore.MediaColumns.TITLE, item.fileName)
                                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/mbrowser")
                                val resolver = App.getContext().contentResolver
                                val uri = resolver.insert(
                                    MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                                    values
                                )
                                var stream: OutputStream? = null
                                if (uri != null) {
                                    try {
                                        stream = resolver.openOutputStream(uri)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                stream
                            } else {
                                FileOutputStream(File(AppInfo.downloadPath + item.fileName))
                            }

                            // insert or openOutputStream can yield null, in which case the merge
                            // stops with an error before any part is read.
                            if (outputStream == null) {
                                listener?.onError(this, "无法创建存储项目")
                                return@runInBackground
                            }

                            // Parts are appended in playlist order, and a part file that does not
                            // exist is skipped.
                            tsList.forEach { p ->
                                i++
                                val file = item.tmpPath + "t${i}.ts"
                                val isf = try {
                                    File(file).exists()
                                } catch (e: Exception) {
                                    false
                                }
                                if (isf) {
                                    File(file).inputStream().use { inputStream ->
                                        IOUtils.copyLarge(inputStream, outputStream)
                                    }
                                }
                            }
                            outputStream.close()
                            // The record is marked done and saved, then the cache folder is
                            // removed, the listener is told, and the row is deleted.
                            item.apply {
                                state = 8
                            }.save()

                            FileUtils.delete(item.tmpPath)

                            listener?.onStart(this)
                            item.delete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            listener?.onError(this, "$e")
                        } finally {
                            try {
                                outputStream?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            16 -> { //数据失败
                // total counts failures: a segment is re-queued through its fifth failure (total 5
                // is not above 5), and the sixth pauses the task with state 5, so later results
                // are dropped.
                b.total += 1
                if(b.total>MAX_COUNT){
                    state = 5
                    listener?.onError(this,"无法读取数据 ")
                }else{
                    // i + 1 turns the list index back into the 1-based position used by the file
                    // names.
                    executor.execute { downloadSegment(this, i + 1, b) }
                }
            }
        }
        false
    }

    init {

        // Reuses an existing row for the same URL, so its cache folder and any finished parts are
        // found again.
        item = LitePal.where("url=?",url).findFirst(M3U8Sql::class.java)?:item
        item.apply {
            this.fileName = fileName
            this.fileDir = fileDir
            // The cache folder is keyed by the md5 of the URL, so every run for that URL uses the
            // same folder.
            tmpPath = AppInfo.cachePath + "m3u8/" + md5(url) + "/"
            val file = File(tmpPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            taskId = id
            this.url = url
            // Inside apply, headers is the record's string field, not the task's map: an empty
            // string stands for no headers, otherwise the map is stored as JSON.
            if(heads==null){
                headers = ""
            }else{
                headers = GsonUtils.toJson(heads)
            }
        }.save()


    }

    /**
     * 解密
     * @param srcData 加密的数据
     * @param sKey 密钥
     * @param iv 偏移量
     * @throws Exception
     */
    fun decrypt(srcData: ByteArray?, sKey: String, iv: String): ByteArray? {
        // An empty key returns null, and downloadSegment treats that null as a failed segment.
        if (sKey.isEmpty()) { //密钥不能为空
            return null
        }
        // In CBC mode with padding, doFinal throws when the input is not a whole number of 16-byte
        // blocks or the padding does not check out; downloadSegment catches that and reports a
        // failed segment.
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        // The fetched key holds one char per raw byte, so its byte length must be a valid AES
        // key size or init throws.
        val key = SecretKeySpec(sKey.toByteArray(StandardCharsets.ISO_8859_1), "AES")
        //偏移量
        val ivByte: ByteArray = if (iv.startsWith("0x")) {
            // The text after 0x is read as hex, and an odd digit count gets a leading zero: 1A2
            // becomes 01A2 and yields the bytes 0x01 and 0xA2.
            val ivStr = iv.substring(2)
            var len = ivStr.length
            var ivStr2 = ivStr
            if (len and 1 == 1) {
                ivStr2 = "0$ivStr"
                len++
            }
            val data = ByteArray(len / 2)
            var i = 0
            while (i < len) {
                data[i / 2] = ((Character.digit(ivStr2[i], 16) shl 4) + Character.digit(
                    ivStr2[i + 1],
                    16
                )).toByte()
                i += 2
            }
            data
        } else {
            // Only a lowercase 0x prefix is parsed as hex; any other value is used as its UTF-8
            // bytes.
            iv.toByteArray(Charsets.UTF_8)
        }

        // 如果m3u8有IV标签，那么IvParameterSpec构造函数就把IV标签后的内容转成字节数组传进去
        val pam = IvParameterSpec(if (ivByte.size != 16) ByteArray(16) else ivByte)
        // An IV of any length other than 16 bytes, including the empty default when the playlist
        // gives none, is replaced by 16 zero bytes.
        cipher.init(Cipher.DECRYPT_MODE, key, pam)
        return cipher.doFinal(srcData)
    }

    /**
     * 分析UrlPlayList
     */
    fun parsePlaylist(url: String?, headers: Map<String, String>?) {
        val n = NetItem()
        n.mode = 1
        n.url = url
        if(headers==null){
            val ___heads = HashMap<String,String>()
            ___heads["User-Agent"] = AppInfo.webviewUa
            var host = substringAfter(url!!,"://")
            val hostOnly = substringBefore(host,"/")
            if (!org.apache.commons.lang3.StringUtils.isBlank(hostOnly)) {
                host = hostOnly
            }
            ___heads["Host"] = host ?: ""
            ___heads["Connection"] = "keep-alive"
            ___heads["Accept-Encoding"] = "gzip, deflate, br"
            ___heads["Accept-Language"] = "zh-CN,zh;q=0.9,en;q=0.8,en-GB;q=0.7,en-US;q=0.6"
            n.heads = ___heads
        }else{
            n.heads = headers
        }

        // id 0 means the request succeeded and content is the playlist text; any other id is a
        // failure, and content goes into the error message.
        class ParserListener(private val url:String?,private val heads:Map<String,String>?):(Int, String)->Unit{
            override fun invoke(id: Int, content: String) {
                if (id == 0) {
                    var m3u8 = content
                    // step is a small state machine: 0 scans tags, 1 treats the next line as a
                    // variant playlist URI, and 2 treats the next line as a segment URI following
                    // #EXTINF.
                    var step = 0
                    lines@ for (line in m3u8.split("\n")) {
                        // Trimming removes a trailing carriage return left by CRLF line endings.
                        m3u8 = line.trim()
                        when(step){
                            0 -> { //第一步
                                if(m3u8.startsWith("#EXT-X-STREAM-INF:", ignoreCase = true)){
                                    step = 1
                                }else if(m3u8.startsWith("#EXTINF:", ignoreCase = true)){
                                    //时长
                                    var duration = substringAfter(m3u8, ":")
                                    val durationText = substringBefore(duration, ",")
                                    if (durationText != null) {
                                        duration = durationText
                                    }
                                    duration?.toDouble()
                                    step = 2
                                }else if(m3u8.startsWith("#EXT-X-KEY:", ignoreCase = true)){
                                    //解析密钥方法和地址
                                    substringAfter(m3u8, ":")!!.split(",").forEach{
                                        // The tests run in order, so an attribute containing
                                        // METHOD or URI is never read as the IV; any method
                                        // containing AES, or NONE, is accepted.
                                        if(it.contains("METHOD",true)){
                                            val method = substringAfter(it, "=").orEmpty()
                                            if(!method.contains("AES",true) && !method.trim().equals("NONE",true)){
                                                state = 16
                                                listener?.onError(this@M3u8Task,"未知的加密方式")
                                                return
                                            }
                                        }else if(it.contains("URI",true)){
                                            // If the key fetch throws, the task fails with an
                                            // error.
                                            var _uri = substringAfter(it, "=").orEmpty()
                                            // Quotes are removed by dropping the first and last
                                            // characters, so "k.bin" becomes k.bin.
                                            if(_uri.startsWith('"') || _uri.startsWith("'")){
                                                _uri = _uri.substring(1,_uri.lastIndex)
                                            }
                                            // A relative key URI is resolved against the playlist
                                            // URL.
                                            val keyUrl = UrlParser.resolveUrl(_uri,url)
                                            keyContent = try {
                                                val h = mutableMapOf<String,String>()
                                                h["Accept"] = "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8"
                                                h["User-Agent"] = AppInfo.webviewUa
                                                val request = com.zhy.http.okhttp.request.RequestCall(com.zhy.http.okhttp.request.GetRequest(keyUrl, null, null, heads ?: h, 0))
                                                request.connTimeOut(15000L)
                                                String(request.execute().body()!!.bytes(), StandardCharsets.ISO_8859_1)
                                            }catch (e: java.lang.Exception){
                                                state = 16
                                                listener?.onError(this@M3u8Task,"${App.getString(R.string.loadNetFileError)}： $e")
                                                return
                                            }

                                        }else if(it.contains("IV",true)){
                                            iv = substringAfter(it, "=").orEmpty()
                                        }
                                    }
                                }else if(m3u8.startsWith("#EXT-X-ENDLIST") || (m3u8.startsWith("#EXT-X-DISCONTINUITY",true) && tsList.size>0)){
                                    break@lines
                                }
                            }
                            1 ->{ //第二步 选择视频
                                // The first variant after #EXT-X-STREAM-INF is chosen and parsed
                                // with the same headers; this callback ends here.
                                this@M3u8Task.parsePlaylist(UrlParser.resolveUrl(m3u8, url),heads)
                                return
                            }
                            2 ->{ //第三步
                                val p = M3u8Progress()
                                // Segment URIs are resolved against the playlist they came from.
                                p.message = UrlParser.resolveUrl(m3u8,url)
                                tsList.add(p)
                                step = 0
                            }
                        }
                    }
                    if (tsList.size > 0){
                        // A pause during parsing keeps the list but does not start the download.
                        if(5 == state){
                            return
                        }
                        startDownload()
                        return
                    }
                    // A playlist with no segments reports an error without changing state.
                    listener?.onError(this@M3u8Task,"读取视频流失败")
                }else{
                    state = 16
                    listener?.onError(this@M3u8Task,"${App.getString(R.string.loadNetFileError)}： $content")
                }
            }
        }
        val listener = ParserListener(url,headers)
        E2NetUtils.seng(n, FunctionCallback(listener), null)
    }

    fun startDownload() {
        // While paused with jobs still running, the restart is deferred until onSegmentDone sees
        // the active count reach zero.
        if(state== 5 && activeThreads!=0){
            waitingStart = true
            return
        }
        waitingStart = false
        state = 1
        // With no segments yet, the playlist is fetched first, and the parser calls this method
        // again once tsList is filled.
        if(tsList.size==0){
            parsePlaylist(item.url,headers)
            return
        }
        // Progress resumes from segments already marked done: with 3 of 10 done, curPos is 3 and
        // totalSize is 10.
        item!!.curPos = tsList.count { it.current == 8 }
        item!!.totalSize = tsList.size
        var index = 0
        tsList.forEach { b ->
            index++
            if(b.current == 8 || b.current == 1){
                return@forEach
            }
            val pos = index
            executor.execute { downloadSegment(this, pos, b) }
        }
    }

    /**
     * 当某个下载线程开始或结束时调用
     * @param activeThreads 当前线程池中活跃线程数
     */
    fun onSegmentDone(activeThreads: Int) {
        // The count arrives already adjusted by the pool callback, as the current field plus or
        // minus one.
        this.activeThreads = activeThreads
        if (waitingStart && activeThreads == 0) {
            startDownload()
        }
    }

    companion object{
        @JvmStatic
        fun downloadSegment(that: M3u8Task, index: Int, b: M3u8Progress) {
            // Jobs queued before a pause do nothing once state is no longer 1.
            if(that.state == 1) {
                b.current = 1
                val url = b.message
                // Data is written to the .tmp file and renamed to .ts only after a full write, so
                // a .ts file is treated as a finished segment.
                val tmpFile = "${that.item.tmpPath}t$index.tmp"
                val tmpTsFile = "${that.item.tmpPath}t$index.ts"
                val file = File(tmpFile)
                val fileName = File(tmpTsFile)
                // A part left by an earlier run of the same URL is reported done without a
                // request.
                if (fileName.exists()) {
                    val msg = Message()
                    msg.what = 8
                    msg.arg1 = index
                    that.handler.sendMessage(msg)
                    return
                }
                var openResponse: Response? = null
                try {
                    //构造请求
                    val request: Request = Request.Builder().apply {
                        url(url)
                        that.headers?.forEach {
                            this.addHeader(it.key, it.value)
                        }
                    }.build()
                    // The shared client is created lazily, with 20-second connect and read
                    // timeouts, when none exists yet.
                    if (NetUtils.httpClient == null) {
                        val builder = OkHttpClient.Builder()
                        builder.connectTimeout(20L, TimeUnit.SECONDS)
                        builder.readTimeout(20L, TimeUnit.SECONDS)
                        builder.followSslRedirects(true)
                        NetUtils.httpClient = builder.build()
                    }
                    val response = NetUtils.httpClient!!.newCall(request).execute()
                    openResponse = response
                    // A pause during the request discards the response and resets the segment to 0
                    // for the next run.
                    if (that.state != 1) {
                        b.current = 0
                        response.close()
                        return
                    }
                    var isCreate = false
                    val inputStream = response.body()!!.byteStream()
                    // With a key, the whole body is read into memory and decrypted; a null result
                    // from decrypt counts as a failed write.
                    isCreate = if (that.keyContent != null) {
                        val byte = that.decrypt(inputStream.readBytes(), that.keyContent!!, that.iv)
                        if (byte != null) {
                            com.blankj.utilcode.util.FileIOUtils.writeFileFromIS(file, ByteArrayInputStream(byte), false, null)
                        } else {
                            false
                        }
                    } else {
                        com.blankj.utilcode.util.FileIOUtils.writeFileFromIS(file, inputStream, false, null)
                    }
                    inputStream.close()
                    response.body()?.close()
                    response.close()
                    // Success needs both the write and the rename; if either fails, what 16 is
                    // sent so the Handler can retry.
                    if (isCreate && file.renameTo(fileName)) {
                        val msg = Message()
                        msg.what = 8
                        msg.arg1 = index
                        that.handler.sendMessage(msg)
                    } else {
                        val msg = Message()
                        msg.what = 16
                        msg.arg1 = index
                        that.handler.sendMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The response is released before the failure is reported.
                    openResponse?.close()
                    val msg = Message()
                    msg.what = 16
                    msg.arg1 = index
                    that.handler.sendMessage(msg)
                }
            }
        }
    }

    /**
     * Only sets the flags: running jobs see the pause at their next state check, and the Handler
     * drops their results; item.state is changed here without saving the record.
     */
    fun pause(){
        waitingStart = false
        item.state = 5
        state = 5
    }
}
