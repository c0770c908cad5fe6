/*
 * Holds one parse project: its type code, name, request settings in net and its named rule values
 * in vars.
 */
package cn.nr19.mbrowser.core.nrz;

import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.u.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *   网页解析项目
 */
public class NrzItem implements Serializable {
    public int type;
    public String name; // 项目名称
    public String value;
    public Netbug net; // 请求设定
    public List<OItem> vars = new ArrayList<>();
    public boolean stop;
}
