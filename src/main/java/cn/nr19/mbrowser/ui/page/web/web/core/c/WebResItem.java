/*
 * One recorded request: extension, URL and matched ad rule or null.
 */
package cn.nr19.mbrowser.ui.page.web.web.core.c;

import cn.nr19.mbrowser.fun.abp.AdRuleItem;

public class WebResItem {
    public String ext;
    public String url;
    public AdRuleItem esRule;
}
