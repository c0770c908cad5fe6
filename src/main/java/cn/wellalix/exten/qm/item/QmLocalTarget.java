package cn.wellalix.exten.qm.item;

/**
 * Order defines ordinal(). Constant names are non-ASCII identifiers, so name() matches must use
 * them exactly.
 */
public enum QmLocalTarget {

    /**
     * html
     */
    浏览框,
    /**
     * 链接管理器
     */
    链接管理,
    /**
     * 播放器
     */
    播放器,

    /**
     * 悬浮窗播放器
     */
    悬浮播放器,

    /**
     * 图片查看器
     */
    图片,

    /**
     * 搜索框
     */
    搜索,

}
