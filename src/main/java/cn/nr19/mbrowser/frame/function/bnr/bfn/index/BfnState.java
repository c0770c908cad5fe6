/*
 * Display states of a function reply: running, failed, finished.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn.index;

public enum BfnState {
    ing,err,end
}
