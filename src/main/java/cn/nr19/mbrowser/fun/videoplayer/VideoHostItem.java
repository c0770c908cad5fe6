/*
 * Serializable holder for one video source: its name, link, image, URL list and VideoType, along
 * with E2 rule strings, QM item and host references, a script, and a default play-list index. Java
 * serialization of an instance needs any non-null Netbug, QMItem and QnHost values to be
 * serializable too.
 */
package cn.nr19.mbrowser.fun.videoplayer;

import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.QnHost;

import java.io.Serializable;
import java.util.List;

public class VideoHostItem implements Serializable {
    public String name,url,img;
    public Netbug net;
    public List<String> urls;
    public VideoType videoType;
    public String e2_list_item_name,e2_list_item_url,e2_list_item,
            e2_info,e2_list_sort,e2_list_sort_name;
    public QMItem qm_item;
    public int qId;
    public QnHost qm_host;
    public String xplayurl;

    /**
     * 脚本或链接
     */
    public String putjs;
    /**
     * 默认 播放 列表 索引
     */
    public int defaultPlayItem;
}
