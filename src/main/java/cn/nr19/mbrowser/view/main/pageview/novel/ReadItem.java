/*
 * Serializable set of rule strings and host data for one book source, passed to ReadPage in its
 * arguments and on to ReadActivity. The r_list and r_l_ fields make up ReadPage's chapter-list
 * rule, and the r_info_ fields make up its info request.
 */
package cn.nr19.mbrowser.view.main.pageview.novel;

import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.u.item.OItem;

import java.io.Serializable;

public class ReadItem implements Serializable {

    public QmHost qnHost;
    public OItem host;

    // 列表
    public String r_list;
    public String r_l_name;
    public String r_l_next;
    public String r_l_url;
    public boolean list_desc;
    public String r_sort_pagecount;

    // 内容
    public String r_t_text;
    public String r_t_next;
    public String r_t_last;

    // 简介
    public String r_info_name;
    public String r_info_img;
    public String r_info_msg;
    public String r_info_author;
    // 简介中也含有的列表地址
    public String r_chapter_url;

    // 轻站签名
    public String qmSign;

}
