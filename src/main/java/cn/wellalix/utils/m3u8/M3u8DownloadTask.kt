/*
 * Downloads an HLS playlist by fetching its segments in parallel and merging them into one file.
 * start runs off the main thread, gives each URL its own temp directory, and reads the playlist
 * from a cached index there or from the network. parserM3u8 turns the playlist into segments.
 * start(m3u8) then opens five download slots. Every segment completion or failure calls
 * sendDownload, which claims the next eligible segment in list order. When no segment is left to
 * start or still downloading, sendDownload merges once. The synchronized methods guard the shared
 * segment states, counters and merge flag.
 */
package cn.wellalix.utils.m3u8

import cn.wellalix.R
import cn.wellalix.config.App
import cn.wellalix.utils.DownloadUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.UFile
import cn.nr19.u.utils.UUrl
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.zhy.http.okhttp.OkHttpUtils
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader
import kotlin.concurrent.thread

/**
 * 用于下载M3u8格式的下载
 */
class M3u8DownloadTask{

    /**
     * Receives the segment count at start, then progress, pause, error and completion events.
     */
    var onListener: OnDownloadListener? = null;

    /**
     * 文件保存路径,完整路径包括文件名
     */
    var filePath:String ="";

    /**
     * M3u8临时保存路径
     */
    var tmpPath:String ="";

    /**
     * 下载的m3u8地址
     */
    var downUrl:String ="";

    /**
     * 已经完成的TS片段数量
     */
    var completeSize:Int =0;

    /**
     * Stays null until a playlist is parsed; sendDownload, onComplete and onFail do nothing while
     * it is null.
     */
    private var nM3u8: M3u8? = null;
    /**
     * These headers go with the playlist request and with every segment request.
     */
    private var nHeaders: Map<String, String>? = null;

    /**
     * 暂停下载
     */
    var isPause:Boolean =false
        set(value){
            // Pausing only blocks new downloads, while transfers already running continue.
            // Resuming with a playlist sends three downloads to refill slots; resuming before a
            // playlist exists reports onPause.
            App.log("暂停",value)
            field = value;
            if(!value){
                if(nM3u8 != null){
                    sendDownload();
                    sendDownload();
                    sendDownload();
                }else{
                    onListener?.onPause();
                }
            }else{
                onListener?.onPause();
            }
        }

    /**
     * 开始下载
     * @param savePath 文件保存的路径，包括文件名
     */
    fun start(url:String,
              savePath:String,
              headers: Map<String,String>? = null
    ){


        // Playlist fetching and file access block, so a call from the main thread reruns itself on
        // a worker thread.
        if(Fun.isMainThread()){
            thread {
                start(url,savePath,headers);
            }
            return;
        }

        this.downUrl = url;

        // The directory is keyed by the MD5 of the URL, so restarting the same URL reuses its
        // cached index and finished segments.
        this.tmpPath = M3u8Utils.tmpPath+Fun.getMD5(url)+"/";

        this.filePath = savePath;

        this.nHeaders = headers;

        UFile.newDir(tmpPath);

        var m3u:M3u8? = null;

        if(UFile.has(tmpPath+"index.m3u8")){
            val index_list = UFile.getFile2String(tmpPath+"index.m3u8");
            if(index_list == null){
                // A cached index that cannot be read is reported as an error, and nothing starts.
                onListener?.onError(App.getString(R.string.链接服务器失败),null);
                return;
            }
            m3u = parserM3u8(url,index_list);
        }else{
            m3u = parserM3u8(url);
        }

        // A null result has already been reported by the network parser, so nothing more happens
        // here.
        if(m3u != null){
            start(m3u);
        }

    }

    private fun parserM3u8(url:String): M3u8? {

        val get = OkHttpUtils.get().url(url);

        val headers = nHeaders;
        if(headers != null) get.headers(headers);

        try {
            val resp =get.build().execute();
            // A non-success status is thrown so that the catch below reports it through onError
            // and returns null.
            if(!resp.isSuccessful) throw Exception("HTTP "+resp.code());

            val code = resp.body()!!.string();

            return parserM3u8(url,code);

        }catch (e: Exception){
            e.printStackTrace();
            onListener?.onError("无法连接到服务器 ",e);
            return null;
        }



    }


    /**
     * Lines not starting with '#' are URLs resolved against url. A line ending in m3u8 is a nested
     * playlist; it is fetched from the network, and this list is discarded.
     */
    private fun parserM3u8(url:String,code:String): M3u8? {

        val inputStream:InputStream = ByteArrayInputStream(code.toByteArray());
        val reader = BufferedReader(InputStreamReader(inputStream));



        var index_list = UFile.has(tmpPath+"index.m3u8");
        var line: String? = null

        var m3u = M3u8();

        m3u.url = url;

        // The duration is not reset after use, so a segment with no EXTINF line before it takes
        // the previous value.
        var next_frame_len:Float=0f;

        while (reader.readLine().also { line = it } !=null) {
            // 不以 # 开头的是地址
            if (!line!!.startsWith("#")) {
                if(line!!.endsWith("m3u8")){
                    /**
                     * 判断是需要再次查找的index m3u8
                     */
                    return parserM3u8(UUrl.newUrl(line!!,url));
                }
                val u = UUrl.newUrl(line!!,url);
                m3u.addTs(M3u8ts(u,next_frame_len));
            }else{
                /**
                 * EXTINF长度
                 */
                if(line!!.startsWith("#EXTINF:")){
                    var r = line?.substring("#EXTINF:".length);
                    if(r?.endsWith(",") == true){
                        r = r?.substring(0,r.length-1);
                    }
                    // "#EXTINF:10.0," becomes "10.0" once the trailing comma is cut, giving 10.0f;
                    // "#EXTINF:9.5,title" gives 9.5f via substringBefore.
                    next_frame_len = r!!.substringBefore(",").toFloat();
                }

            }
        }

        reader.close();

        /**
         * 有多个片段时才缓存索引文件
         * Addresses are cached resolved, so a nested list reads the same against the outer URL.
         */
        if(m3u.tsList.size>1)
            UFile.save_text(tmpPath,"index.m3u8",code.lines().joinToString("\n"){ if(it.startsWith("#")) it else UUrl.newUrl(it,url) });

        return m3u;
    }

    /**
     * Each of the five calls claims one segment, so up to five segments are in flight, and each
     * completion refills its slot.
     */
    private fun start(m3u8:M3u8){
        nM3u8 = m3u8;
        onListener?.onStart(m3u8.tsList.size);
        sendDownload();
        sendDownload();
        sendDownload();
        sendDownload();
        sendDownload();

    }

    /**
     * Synchronized so that concurrent callbacks never claim the same segment twice.
     */
    @Synchronized
    private fun sendDownload(){
        if(nM3u8 == null || isPause) return;

        var canMerge:Boolean = true;

        for(x in nM3u8!!.tsList){
            // Waiting or paused segments are claimed first in list order, one per call.
            if(x.state == DownloadUtils.等待 || x.state == DownloadUtils.暂停){
                x.state = DownloadUtils.下载中;
                downTs(x);
                return;
            }else if(x.state == DownloadUtils.失败){
                /**
                 * 只能忍你三次不满
                 */
                if(x.failSize>3) return;
                x.state = DownloadUtils.下载中;
                downTs(x);
                return ;
            }
            // Finished segments are skipped, while any segment still downloading blocks the merge.
            if(x.state == DownloadUtils.下载中){
                canMerge = false;
            }
        }

        /**
         * 处理合并视频操作
         */
        if(canMerge && !isMergeing)
        {
            // The flag stops a second merge when the last two completions both arrive here. The
            // merge runs before the temp directory is deleted.
            isMergeing = true;
            M3u8Utils.merge(downUrl,File(filePath));
            onListener?.onComplete();
            UFile.delAll(tmpPath);
        }

    }

    /**
     * Set once merging begins; nothing in this class clears it.
     */
    var isMergeing:Boolean = false;

    private fun downTs(ts: M3u8ts){
        App.log("downTs",tmpPath);
        try{
            // Each segment is saved into tmpPath under its own name. setPassIfAlreadyCompleted
            // lets a restarted download skip segments already on disk, and callbacks are not
            // posted to the UI thread.
            val b = DownloadTask.Builder(ts.url,File(tmpPath))
                .setFilename(ts.fileName)
                .setFilenameFromResponse(true)
                .setPassIfAlreadyCompleted(true)
                .setPreAllocateLength(false)
                .setMinIntervalMillisCallbackProcess(1000)
                .setWifiRequired(false)
                .setAutoCallbackToUIThread(false)
                .setPriority(0)
                .setReadBufferSize(4096)
                .setFlushBufferSize(16384)
                .setSyncBufferSize(65536)
                .setSyncBufferIntervalMillis(2000)

            // The playlist's headers are copied onto every segment request.
            if(nHeaders != null)
                for(x in nHeaders!!.keys)
                    b.addHeader(x,nHeaders!!.get(x));


            val t = b.build()
            t.enqueue(object : DownloadListener3() {
                override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                    App.log("retry",cause.toString());
                }

                override fun completed(task: DownloadTask) {
                    // Only completed and error feed back into scheduling; the other callbacks are
                    // left empty.
                    onComplete(ts);
                }


                override fun canceled(task: DownloadTask) {

                }

                override fun error(task: DownloadTask, e: java.lang.Exception) {
                    e.printStackTrace();
                    onFail(ts,e);
                }

                override fun warn(task: DownloadTask) {

                }
                override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {

                }
                override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {

                }
                protected override fun started(task: DownloadTask) {

                }
            })

        }catch (e:Exception){
            // Errors while building or enqueueing count as a segment failure, the same as a
            // download error.
            e.printStackTrace();
            onFail(ts,e);
        }

    }

    @Synchronized
    public fun onComplete(ts:M3u8ts){
        // Completions that arrive while paused are counted; the next download waits for resume.
        if(nM3u8 == null) return;
        // Marks the segment done, reports progress, and calls sendDownload to refill the freed
        // slot.
        ts.state = DownloadUtils.完成;
        completeSize++;
        onListener?.onDownloading(completeSize,nM3u8!!.tsList.size);
        sendDownload();
    }

    @Synchronized
    public fun onFail(ts:M3u8ts,exception: Exception){
        exception.printStackTrace();
        // Failures that arrive while paused are recorded too; the retry waits for resume.
        if(nM3u8 == null) return;
        // The fourth failure of a segment (failSize 4) reports onError and schedules nothing.
        // Earlier failures call sendDownload, which may pick this segment again or an earlier
        // waiting one.
        ts.state = DownloadUtils.失败;
        ts.failSize++;
        if(ts.failSize>3) {
            onListener?.onError("下载失败",exception);
        }else{
            sendDownload();
        }
    }


}
