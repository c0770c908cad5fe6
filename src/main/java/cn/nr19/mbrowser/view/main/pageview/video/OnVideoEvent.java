/*
 * Player callbacks for failure with a message, loading, and reaching the end.
 */
package cn.nr19.mbrowser.view.main.pageview.video;

public interface OnVideoEvent {

    void fail(String err);
    void loading();
    void end();

}
