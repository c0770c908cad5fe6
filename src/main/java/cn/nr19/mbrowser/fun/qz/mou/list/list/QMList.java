/*
 * Serializable list display settings kept as JSON: item style and its custom label, click target,
 * column count, waterfall, reversed order and page-button mode.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.list;

import java.io.Serializable;

public class QMList implements Serializable {
    /**
     * 样式
     */
    public int type;
    public String type_ev;

    public String itemtarget;

    // 列数
    public int row;

    // 瀑布流
    public boolean flow;

    // 翻转显示
    public boolean desc;

    // 使用前进后 退而不是瀑布流模式
    public boolean btNext;

    public int max;
}
