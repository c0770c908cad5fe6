/*
 * Holds the switches for one web page as plain public fields. Most start false, download and
 * opening other apps start enabled, and pull-to-refresh and plugins are read from stored settings.
 */
package cn.nr19.mbrowser.ui.page.web;

import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;

/**
 * Field initializers run once per instance, so a later change to a stored setting does not reach a
 * config that already exists.
 */
public class EWebConfig {

    //修改UA
    public String ua;

    //没图模式
    public boolean enableNoPicMode;

    //启动下拉刷新
    public boolean canDownRefresh = MSetupUtils.get("SETUP_WEBVIEW_DOWNREFRESH",false);

    //无痕模式
    public boolean enableNoRecordMode;

    //启用ABP
    public boolean enableAbp;

    //允许视频自动播放
    public boolean autoPlayVideo;

    public boolean enableAdLm;

    //启用插件
    public boolean enablePlugin = MSetupUtils.get(MSetupKeys.EnableWebPlugin,false);

    //可以显示进度
    public boolean canDisplayProgress;

    //启用下载
    public boolean enableDownload = true;

    //启用打开第三方应用
    public boolean enableCallApp = true;

    //允许的第三方cookie
    public boolean acceptThirdPartyCookies;

    //使用系统默认长按事件
    public boolean useSystemDefaultLongClickEvent;

    //忽略 https证书问题
    public boolean ignoreSSLSafe;

}
