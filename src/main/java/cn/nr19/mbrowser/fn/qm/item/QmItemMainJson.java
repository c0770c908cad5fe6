/*
 * Serializable shape of a full-media main JSON: versions, signature, display and entry strings, a
 * string-to-integer mou map and a string-to-string val map.
 */
package cn.nr19.mbrowser.fn.qm.item;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QmItemMainJson implements Serializable {

    /**
     * 全媒体页核心版本
     */
    public int coreId;
    public int version;
    public String sign,name,icon,info,home,search;
    public boolean baseUrl;
    public Map<String,Integer> mou = new HashMap<>();
    public Map<String,String> val = new HashMap<>();
    /**
     * 全媒体所需扩展本地JS
     */
    public List<String> assets;
}
