/*
 * Reads the window metrics of the given activity and stores them in App as a WinPxInfo: the width,
 * the height minus the navigation bar, and the status bar height.
 */
package cn.nr19.mbrowser.core;

import android.app.Activity;

import cn.nr19.mbrowser.App;
import cn.nr19.u.utils.Fun;

import com.gyf.immersionbar.ImmersionBar;

public class MainUtils {

    /**
     * 初始化手机界面参数
     */
    public static void ininPhoneInfo(Activity activity){
        float[] fs = Fun.系统_取窗口数据(activity);
        App.WinPxInfo info = new App.WinPxInfo();
        info.width            = (int) fs[0];
        info.height           = (int) fs[1] - ImmersionBar.getNavigationBarHeight(activity);
        info.stateBarHeight   = (int) fs[4];
        App.setWinInfo(info);
    }

}
