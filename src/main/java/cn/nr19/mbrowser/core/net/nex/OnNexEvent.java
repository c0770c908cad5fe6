/*
 * Callback base whose methods do nothing until overridden; fail(String) forwards with a null item,
 * so overriding the two-argument fail catches both.
 */
package cn.nr19.mbrowser.core.net.nex;

import cn.nr19.mbrowser.core.net.nex.jx.NexItem;

import java.util.List;

public class OnNexEvent {

    public void end(NexItem item, NexResultItem result){}

    public void fail(String err){
        fail(null,err);
    }

    public void fail(NexItem item,String err){

    }

    protected boolean isNull(List<NexResultItem> mResult) {
        return mResult == null || mResult.size() == 0;
    }

    public void stateChange(NexState state, String err){}
}
