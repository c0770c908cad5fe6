/*
 * Single step that hands the context to AppConfig.inin.
 */
package cn.nr19.mbrowser.core;

import android.content.Context;

/**
 * 启动时的初始化：主界面（frame.main.BaseActivity、view.activity.BrowserActivity）打开时调用，
 * 读入设置项与各路径（AppConfig），之后的界面代码才能读 AppConfig 的字段。
 */
public class StartUtils {

    public void inin(Context ctx) {
        AppConfig.inin(ctx);
    }

}
