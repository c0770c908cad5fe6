/*
 * A serializable bundle that describes one video source: its title, page URL, cover and parsing
 * hints, plus the resource host and net script. VPlayerFrame.inin falls back to the host and net
 * script when the name or URL is missing. VPlayerParser reads putjs and xplayurl_regex when it
 * starts parsing.
 */
package cn.nr19.mbrowser.frame.function.video.item;

import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.video.VideoType;

import java.io.Serializable;
import java.util.List;

public class VideoDataItem implements Serializable {

    public String name;
    /**
     * May be empty on arrival; inin fills it from net.url, or failing that from qm_host.url.
     */
    public String url;
    public List<String> urls;
    public String img;
    public int qId;

    public VideoType videoType;

    //视频初始播放的集数
    public int defaultPlayItem;

    //视频直链优先正则
    public String xplayurl_regex;

    // 解析直链路径
    public String xplayurl;

    // 注射的js代码
    public String putjs;

    //高级云版块数据集合
    public String e2_list_sort;
    public String e2_list_sort_name;

    //高级云数据集合
    public String e2_list_item;
    public String e2_list_item_name;
    public String e2_list_item_url;
    public String e2_info;

    // 资源列表项
    public QMItem qm_item;

    // 资源站主程序
    public QnHost qm_host;

    // 网络脚本
    public Netbug net;
}
