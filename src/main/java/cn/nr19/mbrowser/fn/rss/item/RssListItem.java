/*
 * One stored RSS entry row kept by LitePal that doubles as a multi-type list entry, its view type
 * taken straight from the type field.
 */
package cn.nr19.mbrowser.fn.rss.item;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.litepal.crud.LitePalSupport;

public class RssListItem extends LitePalSupport implements MultiItemEntity {
    /**
     * ID
     */
    public int id;
    /**
     * 所属 rss
     */
    public int rssId;
    /**
     * 类型
     * default 0
     * noimg 1
     */
    public int type;
    /**
     * rss 名称
     */
    public String name;

    /**
     * 标签
     */
    public String sign;
    /**
     * 内容地址
     */
    public String url;
    /**
     * 显示说明
     */
    public String msg;
    /**
     * 内容
     */
    public String text;
    /**
     * 插图
     */
    public String img;
    /**
     * 发布时间
     */
    public long time;

    /**
     * 是否已读
     */
    public boolean isRead;

    @Override
    public int getItemType() {
        // Values 0 and 1 are the two view types RssListAdapter registers layouts for.
        return type;
    }
}
