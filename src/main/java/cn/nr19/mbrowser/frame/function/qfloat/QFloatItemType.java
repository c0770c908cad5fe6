package cn.nr19.mbrowser.frame.function.qfloat;

/**
 * 跳转操作选项卡
 */
public interface QFloatItemType {
    //重新加载
    int refresh = 1;
    //添加书签
    int addBookmark = 2;
    //打开资源列表
    int resList = 3;
    //ad拦截记录
    int adblockRecord = 4;
    //无图模式
    int noPicMode = 5;
    /**
     * 启用/禁用 广告过滤
     */
    int enableAdblock = 6;
    /**
     * 视频播放
     */
    int openPlayer = 9;
    /**
     * 打开资源网页
     */
    int openUrl = 10;
}
