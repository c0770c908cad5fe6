/*
 * A serializable holder of sixteen rule lists, one for each domain-suffix bucket. It has no logic
 * of its own, so the code that fills and reads it decides which list a rule goes into. Every list
 * starts empty and non-null, so callers can add to or iterate over any bucket without a null
 * check.
 */
package cn.nr19.mbrowser.core.adg.uri;

import cn.nr19.mbrowser.core.adg.AdgItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按域名后缀分组的规则（见 AdgUriUtils.add）。.com 再按域名首字母分为 com_a_f … com_v_z，
 * 其余字符进 com；二级后缀 .com.xx / .net.xx 进 com_ / net_；其他后缀进 or；没有域名的进 not。
 */
public class AdgDExt implements Serializable {
    public List<AdgItem> com_a_f = new ArrayList<>();
    public List<AdgItem> com_g_k = new ArrayList<>();
    public List<AdgItem> com_l_o = new ArrayList<>();
    public List<AdgItem> com_p_u = new ArrayList<>();
    public List<AdgItem> com_v_z = new ArrayList<>();
    public List<AdgItem> com = new ArrayList<>();
    public List<AdgItem> cn = new ArrayList<>();
    public List<AdgItem> cc = new ArrayList<>();
    public List<AdgItem> net = new ArrayList<>();
    public List<AdgItem> org = new ArrayList<>();
    public List<AdgItem> xyz = new ArrayList<>();
    public List<AdgItem> top = new ArrayList<>();
    /**
     * The trailing underscore marks the second-level suffix buckets, keeping them apart from the
     * plain com and net lists.
     */
    public List<AdgItem> com_ = new ArrayList<>();
    public List<AdgItem> net_ = new ArrayList<>();
    public List<AdgItem> or = new ArrayList<>();
    public List<AdgItem> not = new ArrayList<>();
}
