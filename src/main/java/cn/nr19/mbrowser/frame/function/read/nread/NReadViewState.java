/*
 * Holds the data listener passed in at construction and the latest ReadState. The state starts as
 * ing and is replaced on each onState call.
 */
package cn.nr19.mbrowser.frame.function.read.nread;

import android.content.Context;

import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.listener.OnReadDataListener;

public abstract class NReadViewState extends NReadViewConfig {

    protected OnReadDataListener nContentListener;

    public NReadViewState(Context context,
                          OnReadDataListener nContentListener) {
        super(context);
        this.nContentListener = nContentListener;
    }

    /**
     * 状态
     */
    protected ReadState nState = ReadState.ing;

    /**
     * 监听状态
     */
    public void onState(ReadState state) {
        nState = state;
    }
}
