package cn.nr19.mbrowser.ui.page.msou.core;

/**
 * 搜索引擎核心类
 */
public class MSouCore {
    /**
     * 当前核心版本
     */
    public static final int version = 1;
}
