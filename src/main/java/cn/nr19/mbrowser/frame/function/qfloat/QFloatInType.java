package cn.nr19.mbrowser.frame.function.qfloat;

/**
 * 快捷按钮适用的页面类型
 */
public interface QFloatInType {
    //全部
    int all = 0;
    //网页
    int webview = 1;
    //首页
    int home = 2;
    //搜索
    int msou = 3;
    //轻站
    int qn = 4;
    //轻站编辑页
    int qr = 6;
    //视频
    int video = 5;
    //批量搜索
    int batchsearch = 7;
}
