/*
 * Forwards a URL to MFn.loadUrl with the flag set to false.
 */
package cn.nr19.browser.ui.util;

import cn.nr19.mbrowser.app.core.MFn;

public class AwakeUtil {

    //加载网址
    public static void loadUrl(String url){
        MFn.loadUrl(url,false);
    }

}
