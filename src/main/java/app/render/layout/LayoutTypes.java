/*
 * Pairs layout style names with type values by index, so names[i] labels ids[i] and the two arrays
 * must keep the same length and order.
 */
package app.render.layout;

import org.jetbrains.annotations.NotNull;

/**
 * 列表项布局样式名称及对应的类型值
 */
public final class LayoutTypes {

    public static final @NotNull String[] names = new String[]{
            "单标签",
            "单图片",
            "左图右文",
            "左图右文B",
            "左图右文H",
            "左文右图",
            "上图下文",
            "上文下图",
            "上图下文2",
            "上图下文(菜单)",
    };

    /**
     * Example: index 2, "左图右文", maps to 1; values are unordered, so look them up through the
     * name's index.
     */
    public static final @NotNull int[] ids = new int[]{
            8,
            10,
            1,
            2,
            9,
            3,
            5,
            6,
            11,
            12
    };
}
