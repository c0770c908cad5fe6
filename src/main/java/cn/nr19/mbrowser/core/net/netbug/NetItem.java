/*
 * Serializable description of one network request: its address, body, User-Agent, cookie, headers
 * and source code. It also holds a paging start and step, which NexHelper uses for its PN counter,
 * and a NetbugMode constant.
 */
package cn.nr19.mbrowser.core.net.netbug;

import java.io.Serializable;
import java.util.Map;

/**
 * 网络访问数据
 */

public class NetItem implements Serializable {

    public String   url;                //地址
    public String   post;               //网络数据
    public String   ua;                 //User-Agent
    public String   cookie;             //cookie
    public String   head;               //自定义消息头
    public Map<String,String> heads;
    public String   code;

    public int      pn_start;               //分页参数开始值
    public int      pn_raise;               //分页参数增进值

    public int      mode;               //访问模式，见 NetbugMode

}
