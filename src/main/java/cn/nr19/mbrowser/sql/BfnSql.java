/*
 * LitePal model for one skill row. It keeps plain private fields behind getters and setters with
 * no checks or conversion, so any value set is the value saved.
 */
package cn.nr19.mbrowser.sql;

import java.util.List;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;

/*
    小虫技能 (keywords 触发词, tipskeys 提示词, evs 界面视图 JSON)
*/
public class BfnSql extends LitePalSupport implements Serializable {

    private int id;
    private String name;
    private String sign;
    private String info;
    private String author;
    /**
     * version and coreversion are separate ints; both are 0 on a new object until set.
     */
    private int version;
    private int coreversion;
    private int fnType;
    private String fnRule;
    private int z;
    /**
     * A new object starts with nouse false.
     */
    private boolean nouse;
    /**
     * The three lists start null, so their getters return null until a list is set, and callers
     * must handle that.
     */
    private List<String> keywords;
    private List<String> tipskeys;
    private List<String> evs;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getCoreversion() { return coreversion; }
    public void setCoreversion(int coreversion) { this.coreversion = coreversion; }
    public int getFnType() { return fnType; }
    public void setFnType(int fnType) { this.fnType = fnType; }
    public String getFnRule() { return fnRule; }
    public void setFnRule(String fnRule) { this.fnRule = fnRule; }
    public int getZ() { return z; }
    public void setZ(int z) { this.z = z; }
    public boolean isNouse() { return nouse; }
    public void setNouse(boolean nouse) { this.nouse = nouse; }
    public List<String> getKeywords() { return keywords; }
    public void setKeywords(List<String> keywords) { this.keywords = keywords; }
    public List<String> getTipskeys() { return tipskeys; }
    public void setTipskeys(List<String> tipskeys) { this.tipskeys = tipskeys; }
    public List<String> getEvs() { return evs; }
    public void setEvs(List<String> evs) { this.evs = evs; }
}
