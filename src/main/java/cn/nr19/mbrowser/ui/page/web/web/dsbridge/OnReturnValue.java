/*
 * Single-method callback that receives one value of type T.
 */
package cn.nr19.mbrowser.ui.page.web.web.dsbridge;

public interface OnReturnValue<T> {
    /**
     * @param retValue js返回值
     */
    public void onValue(T retValue);
}
