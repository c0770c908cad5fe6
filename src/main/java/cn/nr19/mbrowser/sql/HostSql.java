/*
 * LitePal record of settings for one host: the host string, a user agent, and switches that turn
 * off ad blocking, images, cookies, JavaScript and opening other apps. All fields are private and
 * reached through getters and setters. id has only a getter, so code outside the class cannot
 * assign it.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

public class HostSql extends LitePalSupport {
    private int id;
    private String host;
    private String ua;
    /** 不拦截广告 */
    private boolean noBlockAd;
    /** 屏蔽浏览图片 */
    private boolean noPic;
    /** 屏蔽cookies */
    private boolean noCookies;
    /** 屏蔽javascript */
    private boolean noJavascrit;
    /** 禁止打开第三方应用 */
    private boolean noOpenApp;

    private String adRule;
    public int getId() {
        return id;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public String getUa() {
        return ua;
    }
    public void setUa(String ua) {
        this.ua = ua;
    }
    public boolean isNoBlockAd() {
        return noBlockAd;
    }

    /**
     * Booleans default to false, so a new record leaves every feature on until a setter turns it
     * off.
     */
    public void setNoBlockAd(boolean noBlockAd) {
        this.noBlockAd = noBlockAd;
    }
    public boolean isNoPic() {
        return noPic;
    }
    public void setNoPic(boolean noPic) {
        this.noPic = noPic;
    }
    public boolean isNoCookies() {
        return noCookies;
    }
    public void setNoCookies(boolean noCookies) {
        this.noCookies = noCookies;
    }
    public boolean isNoJavascrit() {
        return noJavascrit;
    }
    public void setNoJavascrit(boolean noJavascrit) {
        this.noJavascrit = noJavascrit;
    }
    public boolean isNoOpenApp() {
        return noOpenApp;
    }
    public void setNoOpenApp(boolean noOpenApp) {
        this.noOpenApp = noOpenApp;
    }

}
