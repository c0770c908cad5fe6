/*
 * Serializable holder that pairs a URL with a NetItem and a list of OItem variables, which starts
 * empty.
 */
package cn.nr19.mbrowser.fn.qm.item;

import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.u.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 全媒体主机
 */
public class QmHost implements Serializable {
    public List<OItem> vars = new ArrayList<>();
    public NetItem net;

    public String url;
}
