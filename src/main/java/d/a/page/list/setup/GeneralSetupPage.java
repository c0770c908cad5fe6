/*
 * Main settings page: an EdListView titled with the setup string, with the add button hidden. Item
 * clicks go to VueSetupItemClickListener, and VueSetupListLoader fills the rows through
 * runOnSingleThread.
 */
package d.a.page.list.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.pages.local.TitledFramePage;

import cn.wellalix.config.App;
import cn.wellalix.frame.vue.setup.VueSetupItemClickListener;
import cn.wellalix.frame.vue.setup.VueSetupListLoader;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class GeneralSetupPage extends TitledFramePage {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    public GeneralSetupPage(Context ctx, AttributeSet attrs, int defStyleAttr) {

        super(ctx, null);
        EdListView list = new EdListView(ctx);
        // The click handler is attached only when getNAdapter returns an adapter; otherwise the
        // rows get no click handling from this page.
        if (list.getNAdapter() != null) list.getNAdapter().setOnItemClickListener(new VueSetupItemClickListener(this, list));
        View btnAdd = getBtnAdd();
        if (btnAdd != null) {
            btnAdd.setVisibility(View.GONE);
        }

        App.Companion app = App.Companion;
        setName(app.getStringRes(R.string.setup));
        this.setView((View)list);
        app.runOnSingleThread(new VueSetupListLoader(list));
    }

}
