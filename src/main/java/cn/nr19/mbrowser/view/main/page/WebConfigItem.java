/*
 * Builds the settings for one web page in two layers: reloadDefaultSetup loads the app-wide
 * switches, and reloadConfig then applies rules saved for the page's host. Both return this so
 * they can be chained. Host rules only overwrite fields, so calling reloadConfig first would let
 * the defaults replace them.
 */
package cn.nr19.mbrowser.view.main.page;

import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.HostSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import org.litepal.LitePal;

/**
 * 网页配置项
 */
public class WebConfigItem {

    public String url;
    public String ua;

    /**
     * Field initialisers hold only until reloadDefaultSetup runs, which uses its own fallbacks,
     * for example false for this menu.
     */
    public boolean enableDefaultLongMenu = true;//默认长按菜单
    public boolean enableDefaultCopyItem = true;//默认复制列表

    public boolean enableJavascript = true;//javascript
    public boolean enableThirdCookie = true;//第三方cookie
    public boolean enableSSLSafeCheup = false;
    public boolean enableNoPic = false;//禁止图片加载
    public boolean enableNoRecord = true;//禁止浏览历史记录
    public boolean enableScript = false;//启用脚本
    public boolean enableAdblock = false;//广告拦截
    public boolean enableLM = false;
    public boolean enableDownload = false;//下载
    public boolean enableThirdUrl = false;//允许三方地址跳转
    public boolean enableSwipeRefresh = false;
    public boolean enableLoadCache;
    public boolean enableSaveFormData;

    /**
     * Resets ua to null, so reusing an item clears an earlier host's user agent.
     */
    public WebConfigItem reloadDefaultSetup() {

        enableJavascript = MSetupUtils.get(MSetupNames.enableJavascript,true);
        enableThirdCookie = MSetupUtils.get(MSetupNames.enableThirdCookie,true);
        enableSSLSafeCheup = MSetupUtils.get(MSetupNames.enableSSLSafeCheup,false);
        enableNoPic = MSetupUtils.get(MSetupNames.enableNoPicMode,false);
        enableNoRecord = MSetupUtils.get(MSetupNames.enableNoRecordMode,false);
        enableScript = MSetupUtils.get(MSetupNames.enableWebScript,false);
        enableAdblock = MSetupUtils.get(MSetupNames.enableAdg,true);
        enableLM = MSetupUtils.get(MSetupNames.enableLM,false);
        // Downloads are always on; the next setting is inverted, so third-party links stay allowed
        // unless notOpenThireAppLink is true.
        enableDownload = true;
        //允许三方地址跳转
        enableThirdUrl = !MSetupUtils.get("notOpenThireAppLink",false);
        //触摸刷新
        enableSwipeRefresh = MSetupUtils.get(MSetupNames.enableSwipeRefresh,false);
        enableDefaultLongMenu = MSetupUtils.get(MSetupNames.enableDefaultLongMenu,false);
        enableDefaultCopyItem = MSetupUtils.get(MSetupNames.enableDefaultCopyItem,false);

        ua = null;

        return this;

    }

    public WebConfigItem reloadConfig(String url) {

        // Rules are keyed by sub-domain; a null host or a host with no saved row leaves the item
        // as it was.
        String host = UUrl.getSonDomain(url);

        if ( host == null ) {
            return this;
        }

        HostSql sql = LitePal.where("host=?",host).findFirst(HostSql.class);

        if ( sql == null ) {
            return this;
        }

        // An empty saved ua keeps the current one; the other rules can only switch a feature off,
        // or turn no-pic mode on, never back, so a false flag keeps the global setting.
        if ( !J.empty(sql.getUa()) ) {
            ua = sql.getUa();
        }

        if ( sql.disableAdblock ) {
            enableAdblock = false;
        }

        if ( sql.enableNoPic ) {
            enableNoPic = true;
        }

        if ( sql.disableJavascript ) {
            enableJavascript = false;
        }

        if ( sql.disableThirdUrl ) {
            enableThirdUrl = false;
        }

        return this;

    }

}
