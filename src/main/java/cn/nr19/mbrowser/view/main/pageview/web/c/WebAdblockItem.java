/*
 * One blocked entry: either a matched resource URL or an element-hiding rule.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import cn.nr19.mbrowser.core.adg.AdgItem;

public class WebAdblockItem {
    public boolean res;
    public String url;
    public AdgItem adg;
}
