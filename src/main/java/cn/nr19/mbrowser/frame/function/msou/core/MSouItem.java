/*
 * Serializable engine group: name, type, engine list, version numbers and a sign such as
 * MSouUtils.getSign derives.
 */
package cn.nr19.mbrowser.frame.function.msou.core;

import cn.nr19.mbrowser.core.nrz.NrzItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <h3>组数据</h3>
 */
public class MSouItem implements Serializable {
    public String name;

    // 组类型
    public int type;

    // 组引擎列表
    public List<NrzItem> engines = new ArrayList<>();

    public int version;

    public int coreVersion;

    public String sign;
}
