/*
 * Serializable data for one feed block: icon, name, id, time and the list entries that
 * RssBlockAdapter renders.
 */
package cn.nr19.mbrowser.view.main.pageview.url.rss;

import cn.nr19.mbrowser.fn.rss.item.RssListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RssBlockItem implements Serializable {
    public String icon;
    public String name;
    public int id;
    public List<RssListItem> data = new ArrayList<>();
    public long time;
}
