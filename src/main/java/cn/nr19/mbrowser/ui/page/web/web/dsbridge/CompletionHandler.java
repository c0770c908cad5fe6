/*
 * Receives a typed result, a completion without a value, or progress values.
 */
package cn.nr19.mbrowser.ui.page.web.web.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
    void complete();
    public void setProgressData(T value);
}
