/*
 * Lists the states of a rule run: running, parse failed, finished successfully.
 */
package cn.nr19.mbrowser.view.bnr.er.run;

public enum  BfnState {
    /**
     * 正在执行
     */
    ing,

    /**
     * 解析失败
     */
    err,

    /**
     * 执行成功
     */
    end,
}
