package cn.nr19.mbrowser.fn.read;

/**
 * Page-turn animation modes. Reordering the constants changes their ordinal() values.
 */
public enum NReadAnimType {
    //翻盖
    cover,
    //平移
    slide,
    //上下滚动
    scroll
}
