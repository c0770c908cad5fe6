/*
 * Long-press handler that opens the NavButton's longType through NavUtils.
 */
package cn.wellalix.frame.nav;

import android.view.View;

import cn.wellalix.utils.NavUtils;

public final class LongClickListener implements View.OnLongClickListener {
    public final NavButton navButton;

    @Override
    public final boolean onLongClick(View view) {
        NavUtils.INSTANCE.open(this.navButton.getLongType());
        // When longType is 0 this returns false, so Android treats the long press as unhandled
        // even though open was already called with 0.
        return this.navButton.getLongType() != 0;
    }

    public LongClickListener(NavButton navButton) {
        this.navButton = navButton;
    }
}
