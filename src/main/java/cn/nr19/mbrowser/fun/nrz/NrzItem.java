/*
 * Serializable settings for one rule item: display fields, an NrzType id, named rule vars and
 * request settings.
 */
package cn.nr19.mbrowser.fun.nrz;

import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NrzItem implements Serializable {

    public String name;
    public String value;
    public boolean stop;
    public List<OItem> vars = new ArrayList<>();
    public int type;
    public Netbug net ;

}
