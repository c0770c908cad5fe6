/*
 * Callback for a click on an item nested inside a qn list.
 */
package cn.nr19.mbrowser.fun.qz.en.event;

import cn.nr19.mbrowser.fun.qz.en.QnHost;

public interface OnSListItemClickListener {
    //qn的列表中的项，
    //index：主列表索引，
    //si=qn索引
    void onClick(int index, int si, QnHost host, String mouSign);
}
