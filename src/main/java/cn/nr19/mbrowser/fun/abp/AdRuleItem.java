package cn.nr19.mbrowser.fun.abp;

import java.io.Serializable;

public class AdRuleItem implements Serializable {

    //abp 规则
    public String rule;
    //正则化
    public boolean regx;
    //绝对
    public boolean abs;
    //当前网址内容
    public String url;
    //当前规则域名(若有)
    public String domain;
    //元素内容 js
    public String v;
    //匹配到 js
    public boolean script;
    //匹配到 图片 xxx.jpg png etc
    public boolean image;
    //匹配到 css
    public boolean stylesheet;
    //匹配到媒体 mp3 mp4 avi etc
    public boolean media;
    //匹配到插件 ?
    public boolean object;

    /**
     * 0 for rules stored in AdSql, otherwise the AdRuleFileSql id of the file that holds the rule.
     */
    public int sign;

}
