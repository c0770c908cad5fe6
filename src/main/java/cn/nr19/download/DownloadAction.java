package cn.nr19.download;

public enum DownloadAction {

    PUT,//放入，与放入准备队列
    STOP,
    DEL,//取消
    PAUSE,//暂停下载队列，下载中的
    RESUMED,//重新恢复暂停的下载
    DELALL,//取消所有并停止队列



}
