/*
 * LitePal model for one site's ad rule: a row pairs a host with its rule text. It is Serializable,
 * so instances can go into a Bundle or Intent.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    网站广告规则 (host 对应的元素隐藏规则)
*/
public class AdSql extends LitePalSupport implements Serializable {

    public int id;
    public String host;
    public String rule;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public String getRule() { return rule; }
    public void setRule(String rule) { this.rule = rule; }
}
