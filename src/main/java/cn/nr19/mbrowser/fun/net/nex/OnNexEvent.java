package cn.nr19.mbrowser.fun.net.nex;

import cn.nr19.browser.app.core.jx.NexItem;

import java.util.List;

/**
 * Base listener with empty handlers; override only the events needed.
 */
public class OnNexEvent {

    /**
     * 状态改变
     */
    public void stateChange(NexState state,String e) {

    }

    /**
     * 规则解析完成
     * @param item 规则
     * @param m 结果
     */
    public void end(NexItem item,NexResultItem m) {}


    /**
     * 解析失败
     * @param item 规则
     * @param e 原因
     */
    public void fail(NexItem item,String e){}

    /**
     * 失败
     * @param e 原因
     */
    public void fail(String e) {
        // Forwards with a null rule, so overrides of fail(NexItem, String) must accept null.
        fail(null,e);
    }

    protected boolean isNull(List<NexResultItem> e) {
        if(e == null || e.size() == 0) {
            return true;
        }
        return false;
    }

}
