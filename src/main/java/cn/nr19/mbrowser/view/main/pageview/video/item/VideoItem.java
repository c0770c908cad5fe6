/*
 * Serializable description of one video source that the player frame shows and plays: a name,
 * cover image, main url with backup urls, sniffing and script settings, list-matching markers and
 * the linked host, mou and network entries. VPlayerFrame.inin fills a missing name from the host's
 * vars and a missing url from net or the host, and writes both back into this object.
 */
package cn.nr19.mbrowser.view.main.pageview.video.item;

import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou;
import cn.nr19.mbrowser.view.main.pageview.video.VideoType;

import java.io.Serializable;
import java.util.List;

public class VideoItem implements Serializable {
    // 视频数据类型
    public VideoType videoType;
    // 视频名
    public String name;
    // 视频图片
    public String img;
    // 视频地址
    public String url;
    // 视频备用列表地址
    public List<String> urls;

    /**
     * 嗅探模式
    */
    public boolean bxt;
    // 嗅探地址判断正则，如果匹配成功就是播放地址
    public String xplayurl_regex;
    // 解析时注入js脚本
    public String putjs;
    // 筛选标记
    public String e2_list_item;
    // 筛选名字标记
    public String e2_list_item_name;
    // 筛选地址标记
    public String e2_list_item_url;
    // 分类筛选标记
    public String e2_list_sort;
    // 分类名字标记
    public String e2_list_sort_name;
    // 额外标记
    public String e2_info;

    // 默认打开选中项
    public int defaultPlayItem;


    /**
     * 已适配的各类模式
    */
    public QmMou qm_item;
    public QmHost qm_host;
    public String qm_name;
    public String qm_sign;

    public NetItem net;
}
