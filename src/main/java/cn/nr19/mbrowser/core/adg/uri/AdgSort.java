/*
 * Holds one rule set split by target kind: IP rules, domain rules indexed by length through
 * AdgDLenght, three plain lists, an AdgPv and raw regex rules. Every container starts empty.
 */
package cn.nr19.mbrowser.core.adg.uri;

import cn.nr19.mbrowser.core.adg.AdgItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdgSort implements Serializable {

    //存放IP
    public List<AdgItem> ip = new ArrayList<>();

    //存放纯域名
    public AdgDLenght domain = new AdgDLenght();

    public List<AdgItem> w_domain = new ArrayList<>();

    public List<AdgItem> domain2 = new ArrayList<>();

    public AdgPv pv = new AdgPv();

    //直接就是正则
    public List<AdgItem> regex = new ArrayList<>();

    public List<AdgItem> emp = new ArrayList<>();

}
