/*
 * Reads window metrics from the activity and stores them in App: the width, the height minus the
 * navigation bar height, and stateBarHeight taken from index 4 of the returned array.
 */
package cn.nr19.mbrowser.core.utils;

import android.app.Activity;

import cn.nr19.mbrowser.App;
import cn.nr19.u.utils.Fun;

import com.gyf.immersionbar.ImmersionBar;

public class MainUtils {

    /**
     * 取系统参数
     */
    public static void ininPhoneInfo(Activity activity) {
        float[] px = Fun.系统_取窗口数据(activity);
        App.WinPxInfo info = new App.WinPxInfo();
        info.width = (int) px[0];
        info.height = (int) px[1];
        info.height -= ImmersionBar.getNavigationBarHeight(activity);
        info.stateBarHeight = (int) px[4];
        App.setWinInfo(info);
    }
}
