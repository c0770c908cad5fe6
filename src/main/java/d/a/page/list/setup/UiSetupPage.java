/*
 * Interface settings page: it hides the add button and builds five option-name arrays. The same
 * arrays go to the ItemClickListener and to the SetupItemsBuilder that fills the EdListView
 * through runOnSingleThread. SettingSwitchListener gets this page and the list. The two consumers
 * take the arrays in different orders, so check each constructor's parameter order when editing.
 */
package d.a.page.list.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.pages.local.TitledFramePage;
import app.list.edit.EditListAdapter;

import cn.wellalix.config.App;
import cn.wellalix.frame.vue.setup.ItemClickListener;
import cn.wellalix.frame.vue.setup.SettingSwitchListener;
import cn.wellalix.frame.vue.setup.SetupItemsBuilder;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class UiSetupPage extends TitledFramePage {

    public UiSetupPage(Context ctx, AttributeSet attrs, int defStyleAttr) {

        super(ctx, null);
        //添加按钮不需要显示
        View btnAdd = getBtnAdd();
        if (btnAdd != null) {
            btnAdd.setVisibility(View.GONE);
        }

        App.Companion app = App.Companion;
        String[] desktopIconNames = new String[]{"黑白", "三色左", "三色右"};
        // Night mode, switch mode and swipe-up arrays end with the localized disable string; every
        // other entry is a fixed literal.
        String[] nightModeNames = new String[]{"跟随系统", "开启", app.getStringRes(R.string.disable)};
        String[] switchModeNames = new String[]{"智能", "反半屏", "边缘", app.getStringRes(R.string.disable)};
        String[] swipeUpNames = new String[]{"底部上滑", "导航上滑", app.getStringRes(R.string.disable)};
        String[] animationNames = new String[]{"覆盖", "无", "平滑"};
        //初始化列表
        final EdListView list = new EdListView(ctx);
        //设置列表选项监听
        if (list.getNAdapter() != null) list.getNAdapter().setOnItemClickListener(new ItemClickListener(this, list, desktopIconNames, nightModeNames, animationNames, switchModeNames, swipeUpNames));

        EditListAdapter edAdapter = list.getNAdapter();

        //开关监听
        if (edAdapter != null) edAdapter.onSwitchChanged = new SettingSwitchListener(this, list);
        this.setView((View)list);
        setName(app.getStringRes(R.string.set2ui));
        // Here swipeUpNames is third and animationNames fourth, while ItemClickListener takes
        // animationNames third, so the arrays cannot simply be swapped between the two calls.
        app.runOnSingleThread(new SetupItemsBuilder(list, desktopIconNames, nightModeNames, swipeUpNames, animationNames, switchModeNames));
    }

}
