/*
 * Parsed content of one item: name, keywords, tips, rule, versions, type, unique sign and replies.
 * It is Serializable, and the transient id is left out of its serialized form.
 */
package cn.nr19.mbrowser.frame.function.bnr;

import cn.nr19.mbrowser.frame.function.bnr.core.BfnReplyItem;

import java.io.Serializable;
import java.util.List;

public class BugItem implements Serializable {
    public String       name;
    public List<String> keys;
    public List<String> tips;
    public String       fnRule;
    public int         version;
    public int         coreversion;
    public int         fnType;
    /**
     * 唯一性建立标识
     */
    public String sign;
    /**
     * 回复
     */
    public List<BfnReplyItem> evs;
    /**
     * 项目ID
     */
    public transient int id;

}
