package cn.nr19.mbrowser.frame.function.qz.run.event;

import cn.nr19.mbrowser.frame.function.qz.run.QnHost;

/* 子项(小项)点击时的事件
* 含义
* 1 - 要打开的内容
* 2 - 父数据类 在子项中添加到数据源(用以全屏化打开时候导航)
* 3 - 内容名称
* */
public interface OnSListItemClickListener {
    /**
     * Like OnQListItemClickListener but adds index and returns nothing, so it cannot report
     * handling.
     */
    void onClick(int item, int index, QnHost d, String title);
}
