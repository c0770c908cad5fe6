/*
 * Tap handler for a NavButton. If the button holds a NavEventItem, it runs that event through
 * PageContentManager, and otherwise it opens the action for the button's type through NavUtils.
 */
package cn.wellalix.frame.nav;

import android.view.View;

import cn.wellalix.config.App;
import cn.wellalix.config.item.NavEventItem;
import cn.wellalix.utils.NavUtils;
import cn.wellalix.utils.PageContentManager;

public final class ClickListener implements View.OnClickListener {
    public final NavButton navButton;

    public ClickListener(NavButton navButton) {
        this.navButton = navButton;
    }

    @Override
    public final void onClick(View view) {
        // An event item takes priority, and type is used only when eventItem is null.
        if(this.navButton.getEventItem() != null) {
            NavEventItem eventItem = this.navButton.getEventItem();
            PageContentManager.INSTANCE.runEvent(eventItem);
        } else {
            NavUtils.INSTANCE.open(this.navButton.getType());
        }
    }
}
