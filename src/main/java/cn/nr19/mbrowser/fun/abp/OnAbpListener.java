/*
 * Callback interface whose end method receives a single AdRuleItem.
 */
package cn.nr19.mbrowser.fun.abp;

public interface OnAbpListener {
    void end(AdRuleItem item);
}
