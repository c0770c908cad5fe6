/*
 * Serializable description of a skill, holding its rule text, match keywords, input tips,
 * versions, signature and reply entries. Because id is transient, Java serialization leaves it
 * out.
 */
package cn.nr19.mbrowser.fun.bnr;

import cn.nr19.mbrowser.fun.bnr.core.BfnReplyItem;

import java.io.Serializable;
import java.util.List;

public class BugItem implements Serializable {

    public transient int id;

    public String name;
    public int fnType;

    //技能规则文本
    public String fnRule;

    public List<String> keys; //关键词，判定技能是否为此技能

    public List<String> tips; //提示词，用户输入时可以提前提示给用户，

    public int version;//文件版本号
    public int coreversion;//引擎版本号

    public String sign;

    //评论模块
    public List<BfnReplyItem> evs;
}
