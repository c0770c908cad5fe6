/*
 * Host callbacks that the card page uses to close its window or open addresses.
 */
package cn.nr19.mbrowser.frame.diapage.card;

public interface CardViewEvent {

    /**请求关闭窗口*/
    void diss();

    /** 请求跳转网址*/
    void openUrl(String msg);
}
