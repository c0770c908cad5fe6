package cn.nr19.mbrowser.core.sql;

import java.util.List;
import org.litepal.crud.LitePalSupport;

/**
 * Bug功能（bnr）规则
 */
public class BfnSql extends LitePalSupport {
    private int id;
    private String sign;
    private String name;
    private int version;
    private int coreversion;
    private boolean nouse;
    private List<String> keywords;
    private List<String> tipskeys;
    private List<String> evs;
    private int z;
    private int fnType;
    private String fnRule;
    private String info;
    private String author;

    public int getId() {
        return id;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getCoreversion() {
        return coreversion;
    }

    public void setCoreversion(int coreversion) {
        this.coreversion = coreversion;
    }

    public boolean isNouse() {
        return nouse;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<String> getTipskeys() {
        return tipskeys;
    }

    public void setTipskeys(List<String> tipskeys) {
        this.tipskeys = tipskeys;
    }

    public List<String> getEvs() {
        return evs;
    }

    public void setEvs(List<String> evs) {
        this.evs = evs;
    }

    public int getZ() {
        return z;
    }

    public void setZ(int z) {
        this.z = z;
    }

    public int getFnType() {
        return fnType;
    }

    public void setFnType(int fnType) {
        this.fnType = fnType;
    }

    public String getFnRule() {
        return fnRule;
    }

    public void setFnRule(String fnRule) {
        this.fnRule = fnRule;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setNouse(boolean nouse) {
        this.nouse = nouse;
    }
}
