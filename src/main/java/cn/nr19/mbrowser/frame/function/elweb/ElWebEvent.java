/*
 * Callback that receives the collected item when the element selector is left.
 */
package cn.nr19.mbrowser.frame.function.elweb;

/**
 * 元素收集离开后的事件
 */
public interface ElWebEvent {
    public void end(ElWebItem item);
}
