/*
 * Writes the current time text to the updata setting before starting the check, so the date is
 * recorded whatever the check's outcome; the check itself runs in AppVersionManager.
 */
package cn.nr19.mbrowser.core;

import android.content.Context;

import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.u.utils.UText;
import cn.wellalix.config.AppVersionManager;

/**
 * 检查升级。BaseActivity 每天自动检查一次（设置 "updata" 记下检查的日期），关于页可手动检查。
 * 检查本身交给程序的升级检查 AppVersionManager.checkUpdate（后台线程取升级信息，有新版本时弹窗）。
 */
public class UpdataUtils {

    public void updata(Context ctx) {
        MSetupUtils.set("updata", UText.getTimeText(System.currentTimeMillis()));
        AppVersionManager.INSTANCE.checkUpdate(true);
    }

}
