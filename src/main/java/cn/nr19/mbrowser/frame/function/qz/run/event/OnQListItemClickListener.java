package cn.nr19.mbrowser.frame.function.qz.run.event;

import cn.nr19.mbrowser.frame.function.qz.run.QnHost;

/* 子项(小项)点击时的事件
* 含义
* 1 - 要打开的内容
* 2 - 父数据类 在子项中添加到数据源(用以全屏化打开时候导航)
* 3 - 内容名称
* 返回 是否已处理
* */
public interface OnQListItemClickListener {
    /**
     * Unlike OnSListItemClickListener, no index is passed and a handled flag is returned.
     */
    boolean onClick(int item,QnHost d, String title);
}
