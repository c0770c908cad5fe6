/*
 * Stateless click handler that shows the qm_help_manager string resource in a message dialog
 * through DiaUtils.
 */
package d.a.page.list;

import android.view.View;

import cn.wellalix.config.App;
import cn.wellalix.utils.DiaUtils;
import cn.nr19.mbrowser.R;

public final class HelpClickListener implements View.OnClickListener {
    /**
     * Shared instance created once in the static initializer.
     */
    public static final HelpClickListener helpClickListener;

    @Override
    public final void onClick(View view) {
        App.Companion app = App.Companion;
        String message = app.getStringRes(R.string.qm_help_manager);
        DiaUtils.showMessage(message);
    }

    static {
        helpClickListener = new HelpClickListener();
    }
}
