/*
 * Serializable bundle of a name, a sign, three int codes and a list of NrzItem engines that starts
 * empty rather than null.
 */
package cn.wellalix.config.sql.old;

import cn.wellalix.exten.nrz.NrzItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MSouItem  implements Serializable {
    public List<NrzItem> engines = new ArrayList<>();
    public String name;
    public String sign;
    public int type;
    public int version;
    public int coreVersion;
}
