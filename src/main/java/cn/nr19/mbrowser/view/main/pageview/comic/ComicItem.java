/*
 * Serializable settings for one comic source: host records, a qm string, rule strings for chapter
 * info and list parsing, and a row count.
 */
package cn.nr19.mbrowser.view.main.pageview.comic;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.u.item.OItem;

import java.io.Serializable;

public class ComicItem implements Serializable {

    public OItem host;
    public QmHost qnHost;
    public String qm;

    // 章节信息
    // ->封面
    public String r_t_img;
    // ->最新章节
    public String r_t_last;

    // 列表信息
    public String r_l_list;
    public String r_l_url;
    public String r_l_name;
    public String r_l_next;

    public String r_t_list;     // 目录

    // 下一页文本
    public String r_t_next;

    public int rowSize = 4;
}
