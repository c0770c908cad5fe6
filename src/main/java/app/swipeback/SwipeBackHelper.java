/*
 * Shares one activity with its SwipeBackLayout; the layout stays null until a caller assigns it.
 */
package app.swipeback;

import android.app.Activity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackHelper  {

    public SwipeBackLayout layout;
    public Activity activity;
    public SwipeBackHelper(Activity activity) {
        this.activity = activity;

    }

}
