/*
 * Stores the current ReadState, which starts as ing, and the OnReadDataListener that subclasses
 * use to request chapters and pages; onState just replaces the stored state.
 */
package cn.nr19.mbrowser.fun.read.nread;

import android.content.Context;

import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;

public abstract class NReadViewState extends NReadViewConfig {

    protected ReadState nState = ReadState.ing;
    protected OnReadDataListener nContentListener;

    public NReadViewState(Context context,OnReadDataListener l) {
        super(context);
        nContentListener = l;
    }


    /**
     * 设置状态
     */
    public void onState(ReadState state) {
        nState = state;
    }

}
