/*
 * Single-method callback that receives each QnState a loaded module reports.
 */
package cn.nr19.mbrowser.fun.qz.en;

public interface OnQnStateChangeListener {
    void stateChange(QnState state);
}
