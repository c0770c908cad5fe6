package cn.nr19.mbrowser.fun.bnr.core;

import java.io.Serializable;

/** BFN 交互回复项目
 *
 *
 *
 * */
public class BfnReplyItem implements Serializable {

    // 交互规则
    public int fnType;

    // 交互key标识
    public String key;

    // 交互规则，具体规则
    public String fnRule;

}
