package cn.nr19.mbrowser.fn.rss.item;

import java.io.Serializable;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class RssItem extends LitePalSupport implements Serializable {

    /**
     * id
     */
    public int id;
    /**
     * 名称
     */
    public String name;
    /**
     * 频道地址
     */
    public String url;
    /**
     * 网站图标
     */
    public String img;
    /**
     * rss 列表项名称
     */
    public String l_name;
    /**
     * rss 列表项描述信息
     */
    public String l_msg;
    /**
     * rss 列表项链接
     */
    public String l_url;
    /**
     * rss 列表项图片
     */
    public String l_img;
    /**
     * rss 列表项发布时间
     */
    public String l_time;
    /**
     * 内容
     */
    public String text;
    /**
     * 内容的下一页链接
     */
    public String t_next;
    /**
     * 阅读规则
     */
    public String list;
    /**
     * 解析内容的方式
     */
    public String l_text;
    /**
     * 创建时间
     */
    public long time;
    /**
     * 标签位置
     */
    public int position = LitePal.count(RssItem.class);

    public long noRead;
    /**
     * 阅读时间
     */
    public String r_time;
}
