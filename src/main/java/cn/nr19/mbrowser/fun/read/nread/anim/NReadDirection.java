package cn.nr19.mbrowser.fun.read.nread.anim;

/**
 * Horizontal and vertical swipes map the same way. Left or up shows the next page, and right or
 * down shows the previous one.
 */
public enum NReadDirection {
    None (NReadAnimGetPageType.None), // 没有:关闭动画
    toLeft (NReadAnimGetPageType.Next), // 向左:展示下一页
    toRight (NReadAnimGetPageType.Prev), // 向右:展示上一页
    toUp(NReadAnimGetPageType.Next), // 向上:显示下一页
    toDown(NReadAnimGetPageType.Prev); // 向下:展示上一页

    public NReadAnimGetPageType type;
    NReadDirection(NReadAnimGetPageType type){
        this.type = type;
    }
}
