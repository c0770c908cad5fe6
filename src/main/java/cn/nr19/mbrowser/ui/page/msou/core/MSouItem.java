package cn.nr19.mbrowser.ui.page.msou.core;

import cn.nr19.mbrowser.fun.nrz.NrzItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索引擎包
 */
public class MSouItem implements Serializable {
    /**
     * 所属核心版本
     */
    public int coreVersion;
    /**
     * 搜索引擎包名称
     */
    public String name;
    /**
     * 签名
     */
    public String sign;
    /**
     * 搜索引擎包版本
     */
    public int version;

    /**
     * 搜索类型 {@link MSouType}
     */
    public int type;

    /**
     * 子引擎
     */
    public List<NrzItem> engines = new ArrayList<>();


}
