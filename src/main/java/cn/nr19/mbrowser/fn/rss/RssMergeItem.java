/*
 * LitePal-stored merged subscription with its own name and icon and the list of RssItem entries it
 * combines.
 */
package cn.nr19.mbrowser.fn.rss;

import cn.nr19.mbrowser.fn.rss.item.RssItem;

import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * 合并订阅，将多个RssItem合并。
 */
public class RssMergeItem extends LitePalSupport {
    public int id;
    public String name;
    public String img;

    public List<RssItem> itemList;
}
