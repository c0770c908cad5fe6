/*
 * Checks that choosing one launcher entry enables that component and disables the other two, read
 * back through Robolectric's package manager. The test switches to the third entry, then asks a
 * shared helper for each entry's enabled state.
 */
package app.touch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Changing the app icon enables one launcher entry of the manifest and disables the others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserActivityAliasTest {

    @Test
    public void onlyTheChosenLauncherEntryIsEnabled() {
        Application app = RuntimeEnvironment.getApplication();
        // The entry is named by its manifest suffix with a leading dot, the same form the state
        // helper appends to the class prefix.
        BrowserActivityAlias.setActiveBrowserActivity(app, ".activity.BrowserActivity3");
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(pm, ".activity.BrowserActivity3"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, ".activity.BrowserActivity2"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(pm, ".activity.BrowserActivity"));
    }

    private static int state(PackageManager pm, String suffix) {
        // The package and the class-name prefix differ, so both go into the component name: the
        // suffix .activity.BrowserActivity3 gives class cn.wellalix.activity.BrowserActivity3 in
        // package cn.nr19.mbrowser.
        return pm.getComponentEnabledSetting(new ComponentName("cn.nr19.mbrowser", "cn.wellalix" + suffix));
    }
}
