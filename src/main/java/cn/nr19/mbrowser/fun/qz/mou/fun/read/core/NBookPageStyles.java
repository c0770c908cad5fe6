/*
 * Integer codes 1 to 5 for page-turn styles, held in NBookStyle.slideStyles and saved by setMode.
 */
package cn.nr19.mbrowser.fun.qz.mou.fun.read.core;

public class NBookPageStyles {
    public static final int SIMULATION = 1; //仿真翻页
    public static final int COVER = 2;      //覆盖翻页
    public static final int SLIDE = 3;      //平移翻页
    public static final int NONE = 4;       //无动画
    public static final int SCROLL = 5;     //上下滚动
}
