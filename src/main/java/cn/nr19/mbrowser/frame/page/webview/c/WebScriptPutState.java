/*
 * Tracks one user script queued for a page and whether it has run.
 */
package cn.nr19.mbrowser.frame.page.webview.c;

public class WebScriptPutState {
    public String sign;
    public String name;
    public int runat;
    public boolean runState;
}
