/*
 * Holds the settings for one web page. reloadDefaultSetup first overwrites the fields with the
 * stored global setup, then reloadConfig applies overrides for the host of a URL from a HostSql
 * row. They must be called in that order, since reloadDefaultSetup resets every field reloadConfig
 * changes. Both return this for chaining; neither sets url or enableSaveFormData.
 */
package cn.nr19.mbrowser.frame.page.webview;

import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.HostSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import org.litepal.LitePal;

public class WebConfigItem {

    /*
        加载所有基础设置
     */

    public boolean enableDefaultLongMenu = true;//启用长按菜单
    public boolean enableDefaultCopyItem = true;//复制按钮

    public boolean enableJavascript = true;//启用js
    public boolean enableThirdCookie = true;//启用第三方cookie
    public boolean enableSSLSafeCheup = false; //启用SSL证书安全验证
    public boolean enableNoPic = false;//无图模式
    public boolean enableNoRecord=    true;//无痕模式
    public boolean enableScript = false;//Js脚本模式
    public boolean enableAdblock = false;//启用广告过滤
    public boolean enableBY = false;
    public boolean enableLM = false;
    public boolean enableDownload = false;//启用下载能力
    public String ua;//默认UA

    public WebConfigItem reloadDefaultSetup() {

        // Some defaults here differ from the field values: enableNoRecord starts true but falls
        // back to false, enableAdblock starts false but falls back to true.
        enableJavascript = MSetupUtils.get(MSetupNames.enableJavascript,true);
        enableThirdCookie = MSetupUtils.get(MSetupNames.enableThirdCookie,true);
        enableSSLSafeCheup = MSetupUtils.get(MSetupNames.enableSSLSafeCheup,false);
        enableNoPic = MSetupUtils.get(MSetupNames.enableNoPicMode,false);
        enableNoRecord = MSetupUtils.get(MSetupNames.enableNoRecordMode,false);
        enableScript = MSetupUtils.get(MSetupNames.enableWebScript,false);
        enableAdblock = MSetupUtils.get(MSetupNames.enableAdg,true);
        enableBY = MSetupUtils.get(MSetupNames.enableBY,false);
        enableLM = MSetupUtils.get(MSetupNames.enableLM,false);
        // Download stays on whatever the setup holds.
        enableDownload = true;
        // The stored flag is the negative one, so its value is inverted.
        enableThirdUrl = !MSetupUtils.get("notOpenThireAppLink",false);
        enableSwipeRefresh = MSetupUtils.get(MSetupNames.enableSwipeRefresh,false);
        enableDefaultLongMenu = MSetupUtils.get(MSetupNames.enableDefaultLongMenu,false);
        enableDefaultCopyItem = MSetupUtils.get(MSetupNames.enableDefaultCopyItem,false);

        // Empty string when no default UA is stored.
        ua = MSetupUtils.get(MSetupNames.defaultUa,"");
        return this;
    }

    public String url;
    public boolean enableSaveFormData; //表单数据
    public boolean enableThirdUrl = false;//是否允许第三方外部应用 可以调用
    public boolean enableSwipeRefresh = false;//是否允许下拉刷新
    public WebConfigItem reloadConfig(String urlIn) {
        String son = UUrl.getSonDomain(urlIn);
        // With no son domain or no matching host row, the settings stay as they were.
        if(son==null) return this;
        HostSql hostSql = LitePal.where("host=?",son).findFirst(HostSql.class);
        if(hostSql==null) return this;
        // Host rows can only turn adblock, JavaScript and third-party links off, or no-pic mode
        // on; the UA is replaced only when non-empty. A host with disableJavascript true turns
        // JavaScript off even if it is on globally.
        if(!J.empty(hostSql.getUa())) ua = hostSql.getUa();
        if(hostSql.disableAdblock) this.enableAdblock = false;
        if(hostSql.enableNoPic) this.enableNoPic = true;
        if(hostSql.disableJavascript) this.enableJavascript = false;
        if(hostSql.disableThirdUrl) this.enableThirdUrl = false;

        return this;
    }
}
