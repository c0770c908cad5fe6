package cn.nr19.mbrowser.download;

/**
 * Values stored in DownloadSql.state; 9 is unused. bindComplete queries a literal "state=1", so
 * downloading must stay 1.
 */
public interface DownloadState {
    int loading = 0;//加载中
    int downloading = 1;//下载中状态
    int pause = 2;//下载暂停状态
    int timeOut = 3;//下载超时
    int error = 4;//下载错误
    int completed = 5;//下载完成
    int canceled = 6;//下载取消
    int retry = 7;//尝试重新连接
    int merge = 8;//整合文件中
    int start = 10; //恢复开始下载
}
