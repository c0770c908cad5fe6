package cn.nr19.download;

public interface DownloadState {

    //加载中
    int loading = 0;

    //运行中
    int runing = 1;

    //暂停中
    int pause = 2;

    //超时中
    int timeOut = 3;

    //错误
    int error = 4;

    //完成
    int completed = 5;

    //取消
    int canceled = 6;

    //重试
    int retry = 7;

    //启动中
    int start = 10;

}
