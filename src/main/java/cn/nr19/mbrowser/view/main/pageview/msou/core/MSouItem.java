/*
 * Project format stored as JSON in EngineSql.value. coreVersion drives MSouCore upgrades, type
 * selects the child fragment, and sign identifies an installed copy.
 */
package cn.nr19.mbrowser.view.main.pageview.msou.core;

import cn.nr19.mbrowser.fn.nrz.NrzItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 轻搜索项目格式
 */
public class MSouItem implements Serializable {

    //名称
    public String name;

    //属性
    public int version;
    public String sign;
    public int coreVersion;
    public int type;

    //引擎
    public List<NrzItem> engines = new ArrayList<>();

}
