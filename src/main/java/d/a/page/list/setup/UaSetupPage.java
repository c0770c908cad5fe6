/*
 * Page titled by the UA管理 string, built on a plain ListView with the item_i2 row layout, selection
 * mode on and dragging disabled. Taps go to VueSetupUaItemClick, and the add button is shown and
 * wired to VueSetupUaAddClick. VueSetupUaLoadAll loads the entries through runOnSingleThread.
 */
package d.a.page.list.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.wellalix.config.App;
import cn.wellalix.frame.vue.setup.VueSetupUaItemClick;
import cn.wellalix.frame.vue.setup.VueSetupUaAddClick;
import cn.wellalix.frame.vue.setup.VueSetupUaLoadAll;
import cn.wellalix.widget.listview.ListView;
import cn.nr19.mbrowser.R;

import app.pages.local.TitledFramePage;

public final class UaSetupPage extends TitledFramePage {

    public UaSetupPage(Context ctx, AttributeSet attrs, int defStyleAttr) {

        super(ctx, null);
        ListView list = new ListView(ctx);
        list.initLayout(R.layout.item_i2, 1, false);
        if (list.getNAdapter() != null) list.getNAdapter().setSelectMode(true);
        if (list.getNAdapter() != null) list.getNAdapter().setDragListener(null);
        if (list.getNAdapter() != null) list.getNAdapter().setOnItemClickListener(new VueSetupUaItemClick(list));
        View btnAdd = this.getBtnAdd();
        if (btnAdd != null) {
            // Unlike the other setup pages, this one keeps the add button visible so new entries
            // can be added through VueSetupUaAddClick.
            btnAdd.setVisibility(View.VISIBLE);
        }

        // getBtnAdd is read again; both null checks cover a page that has no add button.
        View addButton = this.getBtnAdd();
        if (addButton != null) {
            addButton.setOnClickListener(new VueSetupUaAddClick(list));
        }

        this.setView((View)list);
        App.Companion app = App.Companion;
        setName(app.getStringRes(R.string.UA管理));
        app.runOnSingleThread(new VueSetupUaLoadAll(list));
    }

}
