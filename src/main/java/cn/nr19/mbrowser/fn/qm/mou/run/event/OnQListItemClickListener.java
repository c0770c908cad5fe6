/*
 * Callback for a list click, given the position, host and name, that returns a boolean.
 */
package cn.nr19.mbrowser.fn.qm.mou.run.event;

import cn.nr19.mbrowser.fn.qm.item.QmHost;

public interface OnQListItemClickListener {

    boolean onClick(int position, QmHost host, String name);

}
