/*
 * Integer codes for where a floating item may appear. QFloatUtils.eqPage compares them with an
 * item's in-type, and 0 matches every page.
 */
package cn.nr19.mbrowser.fn.old.function.qfloat;

public interface QFloatInType {
    int all = 0 ;
    /**
     * 显示在网页中
     */
    int webview = 1 ;

    /**
     * 显示在首页
     */
    int home = 2 ;

    /**
     * 显示在密搜
     */
    int msou = 3 ;

    /**
     * 显示在轻站
     */
    int qn = 4 ;

    /**
     * 显示在轻站编辑页
     */
    int qr = 6 ;
    /**
     * 显示在视频列表中
     */
    int video = 5 ;

    /**
     * 批量搜索页面
     */
    int batchsearch = 7 ;
}
