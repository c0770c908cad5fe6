/*
 * Interface with one method, so a lambda can supply the completion callback.
 */
package cn.nr19.mbrowser.fn.qm.utils;

public interface QmRunListener {

    //运行完成
    void onFinish();

}
