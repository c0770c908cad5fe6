/*
 * Enumeration of five target kinds whose constants are named in Chinese.
 */
package cn.nr19.mbrowser.frame.function.qz.core.mou;

public enum QMTarget {
    浏览框,
    链接管理,
    播放器,
    图片,
    搜索
}
