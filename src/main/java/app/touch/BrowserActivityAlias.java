/*
 * Switches which of several entry activities is enabled. The named one is turned on and every
 * other listed suffix is turned off through PackageManager, without killing the app.
 */
package app.touch;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

public final class BrowserActivityAlias {

    /**
     * Class-name suffixes. The full component name is "cn.wellalix" plus one of these, e.g.
     * "cn.wellalix.activity.BrowserActivity2".
     */
    @NotNull
    public static final ArrayList<String> browserActivities = CollectionsKt.arrayListOf(
            ".activity.BrowserActivity",
            ".activity.BrowserActivity2",
            ".activity.BrowserActivity3"
    );


    public static final BrowserActivityAlias companion = null;

    /**
     * activeActivityName is a suffix in the same form as the entries of browserActivities, not a
     * full class name; the package prefix is prepended for each component.
     */
    public static final void setActiveBrowserActivity(Context activity, String activeActivityName) {
        PackageManager packageManager = activity.getPackageManager();
        // 禁用其余入口，只启用指定的入口
        for (String engineName : BrowserActivityAlias.browserActivities) {
            if (engineName.equals(activeActivityName)) {
                continue;
            }
            // State 2 is COMPONENT_ENABLED_STATE_DISABLED, and flag 1 is DONT_KILL_APP.
            packageManager.setComponentEnabledSetting(new ComponentName(activity, "cn.wellalix" + engineName), 2, 1);
        }
        // State 1 is COMPONENT_ENABLED_STATE_ENABLED, again applied with DONT_KILL_APP.
        packageManager.setComponentEnabledSetting(new ComponentName(activity, "cn.wellalix" + activeActivityName), 1, 1);
    }
}
