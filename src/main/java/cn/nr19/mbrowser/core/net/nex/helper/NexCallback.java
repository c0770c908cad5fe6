/*
 * NexHelper reports each item's result or failure and each state change through this interface,
 * and gets the variable store that its parsing rules use from it.
 */
package cn.nr19.mbrowser.core.net.nex.helper;

import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.utils.State;

/**
 * nex 解析回调
 */

public interface NexCallback {

    /**
     * cache receives NexHelper's nDataCacheTime.
     */
    void onComplete(NexItem item, long cache, NexResultItem ite);

    void onFail( NexItem item, String msg);

    void stateCahange(State state,String msg);

    VarHelper getVarHelper();

}
