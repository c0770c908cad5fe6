package cn.nr19.mbrowser.core.adg;

/**
 * 当前加载页的资源加载信息
 */
public class AdgResItem {

    //资源路径
    public String resUrl;
    //资源域名，可能是IP
    public String resDomain;
    //资源二级域
    public String resSDomain;

    //请求页的域名
    public String webDomain;

    //请求页的完整二级域名
    public String webSDomain;

    //资源的后缀名，可能不存在
    public String resFileExt;

    //资源被匹配到的参数类型
    public String resPv;

}
