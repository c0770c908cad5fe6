/*
 * Enumerates five target kinds, with no behaviour beyond the constants.
 */
package cn.nr19.mbrowser.fn.old.function.qz.core.mou;

//目标类型
public enum QMTarget {
    浏览框,
    链接管理,
    播放器,
    图片,
    搜索
}
