/*
 * Holds one row of site settings through LitePal: extending LitePalSupport lets an instance be
 * saved, updated and queried by that library, with the private fields as its columns. The three
 * strings start empty and their setters reject null, so getHost, getUa and getVideoUrlReg never
 * return null for an instance built here. The six booleans start false, so a fresh record has
 * every switch off until a setter turns it on.
 */
package cn.wellalix.config.sql;

import org.jetbrains.annotations.NotNull;
import org.litepal.crud.LitePalSupport;

import kotlin.jvm.internal.Intrinsics;

public final class WebsiteSql extends LitePalSupport {

    /**
     * Starts at 0 and changes only through setId within this class.
     */
    private long id;

    /**
     * 域名
     */
    @NotNull
    private String host = "";

    /**
     * UA
     */
    @NotNull
    private String ua = "";

    /**
     * 视频地址验证正则
     */
    @NotNull
    private String videoUrlReg = "";

    /**
     * 桌面模式
     */
    private boolean pcMode;

    /**
     * 屏蔽脚本
     */
    private boolean disableScript;

    /**
     * 屏蔽JS代码
     */
    private boolean disableJavascript;

    /**
     * 禁止打开第三方应用
     */
    private boolean disableOpenThirdApp;

    /**
     * 屏蔽ADH
     */
    private boolean disableAdblock;

    /**
     * 启用无图模式
     */
    private boolean enableNoPicMode;

    public final boolean getDisableAdblock() {
        return disableAdblock;
    }

    public final boolean getDisableJavascript() {
        return disableJavascript;
    }

    public final boolean getDisableOpenThirdApp() {
        return disableOpenThirdApp;
    }

    public final boolean getDisableScript() {
        return disableScript;
    }

    public final boolean getEnableNoPicMode() {
        return enableNoPicMode;
    }

    @NotNull
    public final String getHost() {
        return host;
    }

    public final long getId() {
        return id;
    }

    public final boolean getPcMode() {
        return pcMode;
    }

    @NotNull
    public final String getUa() {
        return ua;
    }

    @NotNull
    public final String getVideoUrlReg() {
        // The pattern is kept as a plain string; nothing here compiles or checks it, so an invalid
        // expression only shows up in whatever code compiles it.
        return videoUrlReg;
    }

    public final void setDisableAdblock(boolean disableAdblock) {
        this.disableAdblock = disableAdblock;
    }

    public final void setDisableJavascript(boolean disableJavascript) {
        this.disableJavascript = disableJavascript;
    }

    public final void setDisableOpenThirdApp(boolean disableOpenThirdApp) {
        this.disableOpenThirdApp = disableOpenThirdApp;
    }

    public final void setDisableScript(boolean disableScript) {
        this.disableScript = disableScript;
    }

    public final void setEnableNoPicMode(boolean enableNoPicMode) {
        this.enableNoPicMode = enableNoPicMode;
    }

    /**
     * A null host makes checkNotNullParameter throw before the assignment, so the previous value
     * stays in place; setUa and setVideoUrlReg behave the same way.
     */
    public final void setHost(@NotNull String host) {
        Intrinsics.checkNotNullParameter(host, "<set-?>");
        this.host = host;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setPcMode(boolean pcMode) {
        this.pcMode = pcMode;
    }

    public final void setUa(@NotNull String ua) {
        Intrinsics.checkNotNullParameter(ua, "<set-?>");
        this.ua = ua;
    }

    public final void setVideoUrlReg(@NotNull String videoUrlReg) {
        Intrinsics.checkNotNullParameter(videoUrlReg, "<set-?>");
        this.videoUrlReg = videoUrlReg;
    }
}
