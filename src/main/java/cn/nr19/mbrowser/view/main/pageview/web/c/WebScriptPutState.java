/*
 * Injection record for one script: its sign, whether it has been injected, and its run timing.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

public class WebScriptPutState {
    public String sign;
    public boolean isRun;
    public int runat;
}
