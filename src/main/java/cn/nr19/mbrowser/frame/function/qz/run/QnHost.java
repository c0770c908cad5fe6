/*
 * Serializable input for a module run. QNPage reads keyword and vars to pick the page title.
 */
package cn.nr19.mbrowser.frame.function.qz.run;

import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.item.OItem;

import java.io.Serializable;
import java.util.List;

public class QnHost implements Serializable {

    public String url;
    public Netbug net;

    public String code;
    
    public String keyword;
    /* 搜索类型下 匹配时候的替换关键词配置 */
    public List<OItem> vars;


}
