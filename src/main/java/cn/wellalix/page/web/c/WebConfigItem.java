/*
 * Holds the settings for one page load: feature switches, a user agent, a load mode and a video
 * URL pattern. reloadConfig resets the settings through setLoadMode(0), which copies the global
 * AppInfo defaults. It then turns ad blocking off for a few search-page prefixes, pulls a host out
 * of the URL and applies any matching WebsiteSql row from LitePal on top. setLoadMode(1) instead
 * forces a fixed preset over part of the fields. Callers should read the getters only after
 * reloadConfig or setLoadMode has run, because the field initialisers alone do not reflect
 * AppInfo.
 */
package cn.wellalix.page.web.c;

import cn.wellalix.config.AppInfo;
import cn.wellalix.config.sql.WebsiteSql;

import app.ui.StringUtilsKt;

import app.ui.AppUtils2;

import java.util.Objects;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

import java.util.Arrays;

public final class WebConfigItem {
    private boolean canJumpNewPage;

    private boolean enableAdblock;

    /**
     * The switches that start as true here are replaced by AppInfo values on the first
     * setLoadMode(0).
     */
    private boolean enableDefaultLongMenu = true;

    private boolean enableDownload;

    private boolean enableLM;

    private boolean enableJavascript = true;

    private boolean enableLoadCache;

    private boolean enableNoPic;

    private boolean enableNoRecord;

    private boolean enablePcMode;

    private boolean enableSSLSafeCheup;

    private boolean enableSaveFormData;

    private boolean enableScript = true;

    private boolean enableSwipeRefresh;

    private boolean enableThirdAppOpen;

    private boolean enableThirdCookie = true;

    private boolean enableXF;

    /**
     * 0 restores the AppInfo defaults and 1 applies a fixed preset. Any other value is only stored
     * and changes no other field.
     */
    private int loadMode;

    /**
     * Only setUrl writes this; reloadConfig reads its argument but does not store it.
     */
    @Nullable
    private String url;

    @Nullable
    private String userAgent;

    /**
     * Starts empty. A matching WebsiteSql row replaces it with that row's video URL pattern.
     */
    @NotNull
    private String videoEqReg = "";

    /**
     * 重新加载默认设置
     */
    private final WebConfigItem reloadDefaultSetup() {
        // 是否允许JS执行
        this.enableJavascript = AppInfo.enableJavascript;

        // 第三方cookie
        this.enableThirdCookie = AppInfo.enableThirdCookie;

        // SSL安全检测
        this.enableSSLSafeCheup = AppInfo.enableSslSafeCheck;

        // 无图模式
        this.enableNoPic = AppInfo.INSTANCE.getNoPicMode();

        // PC模式
        this.enablePcMode = AppInfo.pcModeEnabled;

        // 无痕模式
        this.enableNoRecord = AppInfo.noRecordMode;

        // 广告拦截
        this.enableAdblock = AppInfo.INSTANCE.getEnableAdblock();

        // 省流模式
        this.enableLM = AppInfo.enableFlowSaver;

        this.enableXF = AppInfo.enableXFAd;

        // Downloads are always switched on, whatever the global settings say.
        this.enableDownload = true;
        this.enableThirdAppOpen = AppInfo.enableThirdUrl;

        // 下拉刷新
        this.enableSwipeRefresh = AppInfo.enableDownRefresh;

        // 系统长按链接菜单
        this.enableDefaultLongMenu = AppInfo.enableSystemLongMenu;
        this.userAgent = AppInfo.selectedUa;

        // 脚本与视频匹配规则恢复默认
        this.enableScript = true;
        this.videoEqReg = "";

        // canJumpNewPage, enableLoadCache and enableSaveFormData are not reset here, so they keep
        // their earlier values.
        return this;
    }

    /**
     * 重新加载配置
     */
    @NotNull
    public final WebConfigItem reloadConfig(@Nullable String url) {
        // A null URL returns without resetting anything, so the previous page's settings stay in
        // effect.
        if (url == null) {
            return this;
        }

        // Resetting first keeps overrides from an earlier site, such as a disabled ad block, from
        // carrying over to this one.
        this.setLoadMode(0);
        String[] hosts = new String[]{"https://wap.sogou.com", "https://quark.sm.cn/", "https://m.baidu.com/s"};

        // Matching is a case-sensitive prefix test, and the loop stops at the first hit.
        for (String s : Arrays.asList(hosts)) {

            // 如果命中以上几条网址，关闭页面广告拦截
            if (StringsKt.startsWith(url, s, false)) {
                this.enableAdblock = false;
                break;
            }
        }

        // url筛选处理
        String realUrl = StringUtilsKt.findRegex(url, "[^|\\.|/][0-9a-zA-Z-]+(\\.(com|cn|net|org))?\\.[a-zA-Z]{1,10}(/|$|\\^|:)");
        String host = "";
        if (!AppUtils2.isEmpty(realUrl)) {
            if (realUrl == null) {
                throw new NullPointerException();
            }

            // Removing '/', '^' and ':' leaves only the name part that the pattern captured.
            String removeUrl = StringsKt.replace(realUrl, "/", "", false);
            removeUrl = StringsKt.replace(removeUrl, "^", "", false);
            removeUrl = StringsKt.replace(removeUrl, ":", "", false);
            // A longer string that starts with '*' leaves the host empty. A single character is
            // used as it is.
            if (removeUrl.length() > 1) {
                String first = removeUrl.substring(0, 1);
                if (!Objects.equals(first, "^")) {
                    first = removeUrl.substring(0, 1);
                    if (!Objects.equals(first, "*")) {
                        host = removeUrl;
                    }
                }
            } else {
                host = removeUrl;
            }
        }

        // The lookup runs even for an empty host and uses the first row whose host column equals
        // it exactly.
        WebsiteSql config = LitePal.where(new String[]{"host=?", host}).findFirst(WebsiteSql.class);

        // Each override moves a switch in one direction only. A false value in the row leaves the
        // default in place, so a row cannot turn on ad blocking or scripts that the defaults
        // turned off.
        if (config != null) {
            if (!AppUtils2.isEmpty(config.getUa())) {
                this.userAgent = config.getUa();
            }

            // 禁用广告拦截 网页级别的广告拦截
            if (config.getDisableAdblock()) {
                this.enableAdblock = false;
            }

            if (config.getEnableNoPicMode()) {
                this.enableNoPic = true;
            }

            if (config.getDisableScript()) {
                this.enableScript = false;
            }

            if (config.getDisableJavascript()) {
                this.enableJavascript = false;
            }

            if (config.getDisableOpenThirdApp()) {
                this.enableThirdAppOpen = false;
            }

            if (config.getPcMode()) {
                this.enablePcMode = true;
            }

            // Unlike the flags above, this is copied unconditionally whenever a row exists.
            this.videoEqReg = config.getVideoUrlReg();
        }

        return this;
    }

    public final boolean getCanJumpNewPage() {
        return this.canJumpNewPage;
    }

    public final boolean getEnableAdblock() {
        return this.enableAdblock;
    }

    public final boolean getEnableDefaultLongMenu() {
        return this.enableDefaultLongMenu;
    }

    public final boolean getEnableDownload() {
        return this.enableDownload;
    }

    public final boolean getEnableJavascript() {
        return this.enableJavascript;
    }

    public final boolean getEnableLM() {
        return this.enableLM;
    }

    public final boolean getEnableLoadCache() {
        return this.enableLoadCache;
    }

    public final boolean getEnableNoPic() {
        return this.enableNoPic;
    }

    public final boolean getEnableNoRecord() {
        return this.enableNoRecord;
    }

    public final boolean getEnablePcMode() {
        return this.enablePcMode;
    }

    public final boolean getEnableSSLSafeCheup() {
        return this.enableSSLSafeCheup;
    }

    public final boolean getEnableSaveFormData() {
        return this.enableSaveFormData;
    }

    public final boolean getEnableScript() {
        return this.enableScript;
    }

    public final boolean getEnableSwipeRefresh() {
        return this.enableSwipeRefresh;
    }

    public final boolean getEnableThirdAppOpen() {
        return this.enableThirdAppOpen;
    }

    public final boolean getEnableThirdCookie() {
        return this.enableThirdCookie;
    }

    public final boolean getEnableXF() {
        return this.enableXF;
    }

    public final int getLoadMode() {
        return this.loadMode;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    @Nullable
    public final String getUserAgent() {
        return this.userAgent;
    }

    @NotNull
    public final String getVideoEqReg() {
        return this.videoEqReg;
    }

    public final void setCanJumpNewPage(boolean canJumpNewPage) {
        this.canJumpNewPage = canJumpNewPage;
    }

    public final void setEnableAdblock(boolean enableAdblock) {
        this.enableAdblock = enableAdblock;
    }

    public final void setEnableDefaultLongMenu(boolean enableDefaultLongMenu) {
        this.enableDefaultLongMenu = enableDefaultLongMenu;
    }

    public final void setEnableDownload(boolean enableDownload) {
        this.enableDownload = enableDownload;
    }

    public final void setEnableJavascript(boolean enableJavascript) {
        this.enableJavascript = enableJavascript;
    }

    public final void setEnableLM(boolean enableLM) {
        this.enableLM = enableLM;
    }

    public final void setEnableLoadCache(boolean enableLoadCache) {
        this.enableLoadCache = enableLoadCache;
    }

    public final void setEnableNoPic(boolean enableNoPic) {
        this.enableNoPic = enableNoPic;
    }

    public final void setEnableNoRecord(boolean enableNoRecord) {
        this.enableNoRecord = enableNoRecord;
    }

    public final void setEnablePcMode(boolean enablePcMode) {
        this.enablePcMode = enablePcMode;
    }

    public final void setEnableSSLSafeCheup(boolean enableSSLSafeCheup) {
        this.enableSSLSafeCheup = enableSSLSafeCheup;
    }

    public final void setEnableSaveFormData(boolean enableSaveFormData) {
        this.enableSaveFormData = enableSaveFormData;
    }

    public final void setEnableScript(boolean enableScript) {
        this.enableScript = enableScript;
    }

    public final void setEnableSwipeRefresh(boolean enableSwipeRefresh) {
        this.enableSwipeRefresh = enableSwipeRefresh;
    }

    public final void setEnableThirdAppOpen(boolean enableThirdAppOpen) {
        this.enableThirdAppOpen = enableThirdAppOpen;
    }

    public final void setEnableThirdCookie(boolean enableThirdCookie) {
        this.enableThirdCookie = enableThirdCookie;
    }

    public final void setEnableXF(boolean enableXF) {
        this.enableXF = enableXF;
    }

    /**
     * Mode 1 leaves enablePcMode, enableThirdCookie, enableXF, enableSwipeRefresh, enableScript,
     * userAgent and videoEqReg as they were.
     */
    public final void setLoadMode(int loadMode) {
        this.loadMode = loadMode;
        if (loadMode == 0) {

            // 配置全部恢复默认
            this.reloadDefaultSetup();
        } else if (loadMode == 1) {
            this.enableJavascript = true;
            this.enableThirdAppOpen = false;
            this.enableSSLSafeCheup = false;
            this.enableNoPic = false;
            this.enableNoRecord = true;
            this.enableAdblock = false;
            this.enableLM = false;
            this.enableDownload = true;
            this.enableThirdAppOpen = false;
            this.enableDefaultLongMenu = false;
        }

    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }

    public final void setUserAgent(@Nullable String userAgent) {
        this.userAgent = userAgent;
    }

    public final void setVideoEqReg(@NotNull String videoEqReg) {
        this.videoEqReg = videoEqReg;
    }
}
