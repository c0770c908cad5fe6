/*
 * Holds values the browser reads once when it is built: whether the navigation position is fixed,
 * copied from MSetupUtils, and a table of named user-agent strings. The constructor fills that
 * table, including the WebView's own default agent, and getUa resolves a name against it. A later
 * change to the navigation setting is not seen unless isFixNavPosition is set again.
 */
package cn.nr19.browser.app.core;

import android.webkit.WebView;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.u.utils.J;

import java.util.HashMap;
import java.util.Map;

public class BuiltInValue {

    private MainActivity ctx;
    public boolean isFixNavPosition;
    public BuiltInValue(MainActivity ctx) {
        this.ctx = ctx;
        ininUa();
        isFixNavPosition = MSetupUtils.isFixNav();
    }

    /*-----------------------------------ua内置----------------------------------*/
    private String defaultUserAgent;
    private Map<String,String> userAgents = new HashMap<>();
    private void ininUa() {
        userAgents.put("#IOS","Mozilla/5.0 (iPad; CPU OS 10_3_1 like Mac OS X) AppleWebKit/603.1.30 (KHTML, like Gecko) Version/10.0 Mobile/14E304 Safari/602.1");
        userAgents.put("#PC", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36");
        userAgents.put("#IE", "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; rv:11.0) like Gecko");
        userAgents.put("#简单","Mozilla/5.0 (Linux; Android 7.0; wv) AppleWebKit/537.36\u00a0(KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116\u00a0Mobile Safari/537.36\u00a0T7/10.3 SearchCraft/2.6.2\u00a0(Baidu; P1 7.0)");

        // A temporary WebView supplies the platform's default agent, which is stored both as
        // defaultUserAgent and under #默认, and the WebView is then destroyed.
        WebView webView = new WebView(ctx);
        defaultUserAgent = webView.getSettings().getUserAgentString();
        userAgents.put("#默认",defaultUserAgent); //默认
        webView.destroy();
    }

    /**
     * Names that J.empty accepts give the default agent. Names starting with # are looked up, so
     * #PC gives the desktop string and an unknown key such as #X gives null. Any other name is
     * returned as a literal agent.
     */
    public String getUa(String name) {
        if ( J.empty(name) ) return defaultUserAgent;
        if ( name.substring(0,1).equals("#") ) {
            try{
                return userAgents.get(name);
            }catch (Exception e) {
                return null;
            }
        }
        return name;
    }
}
