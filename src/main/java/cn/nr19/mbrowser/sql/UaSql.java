/*
 * LitePal model for one user-agent entry. It has a no-argument constructor and one that sets name
 * and ua.
 */
package cn.nr19.mbrowser.sql;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    浏览器标识 (website 为自动使用该标识的网站)
*/
public class UaSql extends LitePalSupport implements Serializable {

    private int id;
    private String name;
    private String ua;
    private String website;

    public UaSql() {
    }

    /**
     * This constructor leaves website null and id 0, so the caller sets website separately.
     */
    public UaSql(String name, String ua) {
        this.name = name;
        this.ua = ua;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUa() { return ua; }
    public void setUa(String ua) { this.ua = ua; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
}
