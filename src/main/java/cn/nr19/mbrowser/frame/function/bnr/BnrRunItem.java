/*
 * Holds one run of an item: its parsed content, database row id, chosen reply and the keywords
 * that triggered it.
 */
package cn.nr19.mbrowser.frame.function.bnr;

import cn.nr19.mbrowser.frame.function.bnr.core.BfnReplyItem;

/**
 * 运行项
 */
public class BnrRunItem {
    public BugItem      fn;
    /* 数据库中项目的 id */
    public int         id;
    public BfnReplyItem replyFn;
    /* 本次行使功能的关键字 */
    public String sKey;
    public String wKey;
}
