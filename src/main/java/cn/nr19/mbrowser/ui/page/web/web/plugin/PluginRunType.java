/*
 * When a script runs; PluginUtils maps start, end and s to "document-start", "document-end" and
 * "context-menu", with end as the default.
 */
package cn.nr19.mbrowser.ui.page.web.web.plugin;

public enum PluginRunType{
    start,
    end,
    s
}
