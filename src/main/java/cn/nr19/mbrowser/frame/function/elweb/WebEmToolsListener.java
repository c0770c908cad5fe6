/*
 * Callbacks for receiving all selected values and for requesting a reload.
 */
package cn.nr19.mbrowser.frame.function.elweb;

public interface WebEmToolsListener {
    //获取所有选择数据
    public void value(String[] values);
    //重载
    public void reload();
}
