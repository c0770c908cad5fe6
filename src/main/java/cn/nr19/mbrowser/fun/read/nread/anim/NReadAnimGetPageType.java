package cn.nr19.mbrowser.fun.read.nread.anim;

/**
 * Which neighbour to load. None means no page is requested and no animation starts.
 */
public enum NReadAnimGetPageType {
    Next, // 下一页页面
    Prev, // 前一页页面
    None
}
