/*
 * Records one requested network resource, its file extension and any blocking rule.
 */
package cn.nr19.mbrowser.frame.page.webview.c;

import cn.nr19.mbrowser.core.adg.AdgItem;

public class WebResItem {
    public String url;
    public String ext;

    // 如果不为 null 即说明该网络被拦截
    public AdgItem adgItem;
}
