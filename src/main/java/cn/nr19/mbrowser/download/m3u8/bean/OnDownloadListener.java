package cn.nr19.mbrowser.download.m3u8.bean;

/**
 * M3U8DownloadTask 的下载事件，在下载线程上调用。
 */
public interface OnDownloadListener {

    /** 播放列表已解析，开始下载片段 */
    void onStart();

    /** 已下载的大小（字节） */
    void onProgress(long currentDownloadSize);

    /** 全部片段已下载并合并为文件 */
    void onSuccess();

    void onError(Throwable errorMsg);

    /**
     * @param progress 已下载的大小（字节）
     * @param elelSize 片段总数
     * @param current  已完成的片段数
     */
    void onDownloading(long progress, int elelSize, int current);
}
