/*
 * Bundles a matched skill with its record id, the input text and the triggering keyword.
 */
package cn.nr19.mbrowser.fun.bnr;

import cn.nr19.mbrowser.fun.bnr.core.BfnReplyItem;

/*
运行核心模块
 */
public class BnrRunItem {
    public BugItem fn;
    public int id;

    public String wKey;//关键词
    public String sKey;//触发关键词key

    public BfnReplyItem replyFn;//触发评论
}
