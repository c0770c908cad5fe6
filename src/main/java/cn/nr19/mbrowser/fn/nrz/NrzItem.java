/*
 * Serializable scrape template: its request settings, a type code from NrzType, named parse rules,
 * and variables, some evaluated before the request when their value starts with @.
 */
package cn.nr19.mbrowser.fn.nrz;

import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.u.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NrzItem implements Serializable {

    //抓取模板名称
    public String name;
    /**
     * Not read by the code shown here.
     */
    public boolean stop;
    //模板类型，见 NrzType
    public int type;
    //各项解析规则，按名称存放（list、name、url 等）
    public List<OItem> vars = new ArrayList<>();
    public String value;
    //变量
    public List<OItem> var;
    //抓取属性: 包含 抓取地址
    public NetItem net;


    public NrzItem() {
    }

}
