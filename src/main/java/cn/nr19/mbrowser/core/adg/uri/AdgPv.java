/*
 * A serializable holder of twelve rule lists, grouped by how a rule's URI path part is matched. It
 * has no behavior, so the order in which the lists are checked belongs to the matcher that reads
 * them. Every list starts empty and non-null.
 */
package cn.nr19.mbrowser.core.adg.uri;

import cn.nr19.mbrowser.core.adg.AdgItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按路径参数（uripv）分组的规则，AdgEqUtils.eqPv 按以下顺序匹配：
 * start 整个地址；http / https 协议后的地址；port / port2 以端口开头的 resPv（前缀 / 正则）；
 * sort / sort2 resPv（包含 / 正则）；dv / dv2；or、or_、or_v 整个地址。
 */
public class AdgPv implements Serializable {
    public List<AdgItem> start = new ArrayList<>();
    public List<AdgItem> http = new ArrayList<>();
    public List<AdgItem> https = new ArrayList<>();
    public List<AdgItem> port = new ArrayList<>();
    public List<AdgItem> port2 = new ArrayList<>();
    public List<AdgItem> sort = new ArrayList<>();
    public List<AdgItem> sort2 = new ArrayList<>();
    public List<AdgItem> dv = new ArrayList<>();
    public List<AdgItem> dv2 = new ArrayList<>();
    public List<AdgItem> or = new ArrayList<>();
    public List<AdgItem> or_ = new ArrayList<>();
    public List<AdgItem> or_v = new ArrayList<>();
}
