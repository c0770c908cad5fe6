/*
 * Callback that getHideElementRule invokes, on its worker thread, with each element rule.
 */
package cn.nr19.mbrowser.fun.abp;

/**
 * 当完成解析
 */
public interface OnEqAdItemCompleteListener {
    void e(AdRuleItem item);
}
