package cn.nr19.mbrowser.fn.old.function.qfloat;

/**
 * Action codes that QFloatUtils.openItem switches on. An item whose code matches no case does
 * nothing there.
 */
public interface QFloatItemType {

    /**
     * 刷新网页，这只是一个工具
     */
    int refresh = 1 ;

    /**
     * 添加书签
     */
    int addBookmark = 2 ;

    /**
     * 打开资源列表
     */
    int resList = 3 ;

    /**
     * 查看阻断规则
     */
    int adblockRecord = 4 ;

    int noPicMode = 5 ;

    /**
     * 开启、关闭广告拦截
     */
    int enableAdblock = 6 ;

    int openPlayer = 9 ;

    /**
     * 打开其他网址
     */
    int openUrl = 10 ;
}
