/*
 * Serializable record for a reading source: display strings, the source objects, a set of r_
 * string fields and the saved chapter position. Read1CacheUtils.getSign hashes name, url, r_text
 * and r_sort_list, so changing any of these changes the source's cache key.
 */
package cn.nr19.mbrowser.frame.function.read.read1.data;

import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.u.item.OItem;

import java.io.Serializable;

public class Read1HostItem implements Serializable {
    public String name,url,imgUrl,info;

    public OItem host;
    public Netbug net;
    public QnHost qnHost;

    public String r_sort_name;
    public String r_sort_list;
    public String r_sort_url;
    public String r_sort_next;
    public String r_sort_pagecount;
    public String r_text;
    public String r_next;

    public int curChapter;

    public String curChapterName;

    public boolean r_sort_desc;

}
