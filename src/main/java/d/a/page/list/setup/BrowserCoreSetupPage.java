/*
 * Settings page under the set2a title that shows an EdListView of core and downloader options. The
 * arrays core and downloader both start with the localized default label. They are shared by the
 * item-click handler and by the VueSetup2Items loader run through runOnListThread, so both see the
 * options at the same indexes.
 */
package d.a.page.list.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.pages.local.TitledFramePage;

import cn.wellalix.config.App;
import cn.wellalix.frame.vue.setup.VueSetup2Click;
import cn.wellalix.frame.vue.setup.VueSetup2Switch;
import cn.wellalix.frame.vue.setup.VueSetup2Items;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class BrowserCoreSetupPage extends TitledFramePage {

    public BrowserCoreSetupPage(Context ctx, AttributeSet attrs, int defStyleAttr) {

        super(ctx, null);
        EdListView listview = new EdListView(ctx);
        App.Companion app = App.Companion;
        String defaultName = app.getStringRes(R.string.默认);
        String[] core = new String[]{defaultName, "X5WebView"};
        defaultName = app.getStringRes(R.string.默认);
        String[] downloader = new String[]{defaultName, "IDM", "ADM"};
        // Click and switch handlers are attached only when the list already has an adapter;
        // without one, neither is attached.
        if (listview.getNAdapter() != null) listview.getNAdapter().setOnItemClickListener(new VueSetup2Click(this, listview, core, downloader));
        if (listview.getNAdapter() != null) listview.getNAdapter().onSwitchChanged = new VueSetup2Switch(listview);
        this.setName(app.getStringRes(R.string.set2a));
        this.setView((View)listview);
        View btnAdd = this.getBtnAdd();
        if (btnAdd != null) {
            // The add button is hidden because this page only edits existing rows.
            btnAdd.setVisibility(View.GONE);
        }

        app.runOnListThread(new VueSetup2Items(listview, core, downloader));
    }

}
