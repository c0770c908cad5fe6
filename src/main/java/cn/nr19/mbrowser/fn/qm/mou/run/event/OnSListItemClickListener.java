/*
 * Callback for a grouped-list click, addressed by group index and item index.
 */
package cn.nr19.mbrowser.fn.qm.mou.run.event;

import cn.nr19.mbrowser.fn.qm.item.QmHost;

public interface OnSListItemClickListener {

    void onClick(int group, int item, QmHost host, String name);

}
