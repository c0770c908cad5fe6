/*
 * Holds one blocking record; res is true for a blocked request, false for an element rule.
 */
package cn.nr19.mbrowser.frame.page.webview.c;

import cn.nr19.mbrowser.core.adg.AdgItem;

/**
 * 查询的 adblock 拦截项目
 */
public class WebAdblockItem {
    public AdgItem adg;
    public boolean res;
    public String url;
}
