/*
 * Callback interface that receives a module's loading state as a QnState.
 */
package cn.nr19.mbrowser.frame.function.qz.run;

public interface OnQnStateChangeListener {
    void stateChange(QnState state);
}
