package cn.nr19.mbrowser.fun.net.netbug;

import java.io.Serializable;

/**
 * Request settings. mode holds a NetbugMode constant, and pn_start with pn_raise drive the page
 * placeholder in the URL.
 */
public class Netbug implements Serializable {
    /** 地址 */
    public String url;
    /** 提交的数据 */
    public String post;
    /** 请求头 */
    public String head;
    /** Cookie */
    public String cookie;
    /** UA头 */
    public String ua;
    /** 编码 */
    public String code;

    /** 模式 见NetbugMode */
    public int mode;

    /** 起始页 */
    public int pn_start;
    /** 递增 */
    public int pn_raise;

}
