package cn.nr19.mbrowser.core.adg;

import java.io.Serializable;

// 广告规则M解析对象
public class AdgItem implements Serializable {
    // uri匹配方式
    // 1 只匹配uripv
    // 2 子域名后缀匹配
    // 3 正则匹配后再匹配uripv
    // 6 正则匹配
    public int uriType = 0;

    public int etType;

    // === url 相关
    // 域名
    public String domain;
    public String uri;
    public boolean uriWhile;

    // === 网页 相关
    // 0 无
    // 1 完全相同
    // 2 不相同
    // 3 域名后缀匹配
    // 4 域名后缀不匹配
    public int w_domain_type;
    public String w_domain;

    // 原规则
    public String regO;

    // === etc相关
    public String et;

    // === 域名文件类型属性
    //0 无
    //1 一定
    //2 一定不
    public int script;
    public int image;
    public int css;
    public int media;
    public int other;
    // 是否也需要按以上方式匹配文件类型
    public boolean enableFileEq;

    // 0 不限，1 仅第三方资源，其他 仅同域资源
    public int third;

    /**
     * uripvType selects how eqUriPv tests uripv: 0 skips the test, 3 and 4 use a port prefix or
     * regex, 5 a prefix after the first character, 6 a regex on the rest, 11 contains, and any
     * other value a regex.
     */
    public String uripv;
    public int uripvType;

    public int id;

    public AdgItem(int id,String regO){
        this.id = id;
        this.regO = regO;
    }

}
