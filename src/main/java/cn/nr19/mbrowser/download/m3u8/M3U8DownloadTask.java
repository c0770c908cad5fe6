/*
 * Wraps a third-party M3U8 downloader for one named task and turns its events into calls on the
 * app's listener. The task keeps its own started and running flags. Progress is reported as the
 * byte total of the files in the downloader's temp directory, recounted on every segment event.
 * setSaveFilePath must be called before download. The temp-directory and thread-count setters only
 * record values and are not passed to the downloader.
 */
package cn.nr19.mbrowser.download.m3u8;

import java.io.File;

import cn.nr19.mbrowser.download.m3u8.bean.OnDownloadListener;
import cn.wellalix.utils.m3u8.M3u8DownloadTask;

/**
 * M3U8 下载任务（下载服务用）：由 cn.wellalix.utils.m3u8.M3u8DownloadTask 解析播放列表、
 * 下载片段并合并，此类把它的事件转给 OnDownloadListener。
 * 片段由该下载器存放在它自己的临时目录（按地址的 MD5 命名），同时下载 5 个片段。
 */
public class M3U8DownloadTask {

    private final String nName;
    /**
     * Each task has one downloader. Its pause state is what download checks to decide whether to
     * resume or start over.
     */
    private final M3u8DownloadTask nTask = new M3u8DownloadTask();
    private String nTempDir;
    private int nThreadCount;
    private String nSaveFilePath;
    private boolean isRunning;
    private boolean isStarted;

    public M3U8DownloadTask(String name) {
        nName = name;
    }

    public String getName() {
        return nName;
    }

    /** 片段临时目录（记录用） */
    public void setTempDir(String dir) {
        nTempDir = dir;
    }

    public String getTempDir() {
        return nTempDir;
    }

    /** 希望的同时下载数（记录用） */
    public void setThreadCount(int count) {
        nThreadCount = count;
    }

    public int getThreadCount() {
        return nThreadCount;
    }

    /** 合并后的文件路径，包括文件名 */
    public void setSaveFilePath(String path) {
        nSaveFilePath = path;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /** 开始（或暂停后继续）下载 url，事件交给 listener */
    public void download(String url, OnDownloadListener listener) {
        // A resume happens only after an earlier start, while the downloader reports it is paused.
        // For example, calling download twice without stop calls nTask.start again.
        boolean resume = isStarted && nTask.isPause();
        isStarted = true;
        isRunning = true;
        // The listener is replaced on every call, so after a resume, events go to the newest
        // listener.
        nTask.setOnListener(new cn.wellalix.utils.m3u8.OnDownloadListener() {
            @Override
            public void onStart(int size) {
                // The downloader's size argument is not passed on.
                listener.onStart();
            }

            @Override
            public void onDownloading(int complete, int total) {
                // Bytes are summed from disk on each event. complete and total are segment counts,
                // passed in the order that the app listener's onDownloading expects.
                long size = getDownloadSize();
                listener.onProgress(size);
                listener.onDownloading(size, total, complete);
            }

            @Override
            public void onPause() {
                // A pause is not passed to the app listener; only isRunning changes.
                isRunning = false;
            }

            @Override
            public void onComplete() {
                isRunning = false;
                listener.onSuccess();
            }

            @Override
            public void onError(String msg, Exception e) {
                isRunning = false;
                // A null exception is replaced by one that carries msg, so onError always receives
                // a Throwable.
                listener.onError(e != null ? e : new Exception(msg));
            }
        });
        // A resume only clears the pause flag; url is not used in that case.
        if (resume) nTask.setPause(false);
        else nTask.start(url, nSaveFilePath, null);
    }

    /** 暂停下载，已下载的片段保留 */
    public void stop() {
        isRunning = false;
        // isRunning is cleared at once, before the downloader's onPause arrives.
        nTask.setPause(true);
    }

    // 临时目录中已下载片段的总大小
    private long getDownloadSize() {
        long size = 0;
        String dir = nTask.getTmpPath();
        // Before the downloader has a temp path, or when the directory cannot be listed, progress
        // is 0.
        if (dir == null || dir.isEmpty()) return 0;
        File[] files = new File(dir).listFiles();
        if (files == null) return 0;
        // Adds the length of each directory entry; nested folders are not walked.
        for (File f : files) size += f.length();
        return size;
    }
}
