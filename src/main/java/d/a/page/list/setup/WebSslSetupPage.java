/*
 * Settings page titled with the setup_web2ssl string, built on an EdListView. Item clicks go to
 * VueSetupPlayerItemClick and switch changes to VueSetupPlayerToggle. VueSetupPlayerInit builds
 * the rows through runOnListThread, not runOnSingleThread.
 */
package d.a.page.list.setup;

import android.content.Context;
import android.util.AttributeSet;

import app.pages.local.TitledFramePage;

import cn.wellalix.config.App;
import cn.wellalix.frame.vue.setup.VueSetupPlayerItemClick;
import cn.wellalix.frame.vue.setup.VueSetupPlayerToggle;
import cn.wellalix.frame.vue.setup.VueSetupPlayerInit;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class WebSslSetupPage extends TitledFramePage {

    public WebSslSetupPage(Context ctx, AttributeSet attrs, int defStyleAttr) {

        super(ctx, null);
        EdListView list = new EdListView(ctx);
        // Both handlers are attached only if the list has an adapter; otherwise none is attached.
        if (list.getNAdapter() != null) list.getNAdapter().setOnItemClickListener(new VueSetupPlayerItemClick(list));
        if (list.getNAdapter() != null) list.getNAdapter().onSwitchChanged = new VueSetupPlayerToggle(list);
        this.setView(list);
        App.Companion app = App.Companion;
        String name = app.getStringRes(R.string.setup_web2ssl);
        setName(name);
        app.runOnListThread(new VueSetupPlayerInit(list));
    }

}
