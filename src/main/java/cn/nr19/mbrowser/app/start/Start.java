/*
 * Runs at startup with the main activity: registers it with MyApp, calls MyApp.ininSdCardSort,
 * then builds a UaUtil for it, in that order.
 */
package cn.nr19.mbrowser.app.start;

import cn.nr19.browser.ui.util.UaUtil;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;

/*
    启动初始化：当前界面与路径配置
*/
public class Start {

    public static void inin(MainActivity ctx){
        MyApp.setAty(ctx);
        MyApp.ininSdCardSort();
        new UaUtil(ctx);
    }
}
