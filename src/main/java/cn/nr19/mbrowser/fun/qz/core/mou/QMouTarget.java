/*
 * Five fixed target constants whose ordinals follow the declaration order.
 */
package cn.nr19.mbrowser.fun.qz.core.mou;

public enum QMouTarget {
    浏览框,
    链接管理,
    播放器,
    图片,
    搜索
}
