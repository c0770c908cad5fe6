package cn.nr19.mbrowser.core.sql;

import org.litepal.crud.LitePalSupport;

/**
 * 网站单独设置
 */
public class HostSql extends LitePalSupport {
    private String host;
    private String ua;
    public boolean disableAdblock;
    public boolean enableNoPic;
    public boolean disableJavascript;
    public boolean disableThirdUrl;

    public void setHost(String host) {
        this.host = host;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }
}
