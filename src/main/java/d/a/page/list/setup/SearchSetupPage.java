/*
 * Search settings page: it builds an EdListView and attaches an item-click listener and a switch
 * listener when an adapter exists. It then mounts the list, sets the title from the 搜索设置 string,
 * and loads the rows through runOnSingleThread.
 */
package d.a.page.list.setup;

import android.content.Context;
import android.util.AttributeSet;

import app.pages.local.TitledFramePage;

import cn.wellalix.config.App;
import cn.wellalix.frame.vue.setup.VueSetupSearchItemClickListener;
import cn.wellalix.frame.vue.setup.VueSetupSearchSwitchListener;
import cn.wellalix.frame.vue.setup.VueSetupSearchListLoader;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.list_ed.EdListView;

public final class SearchSetupPage extends TitledFramePage {
    public SearchSetupPage(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx,null);

        //初始化列表
        EdListView list = new EdListView(getContext());
        //设置监听
        if(list.getNAdapter() != null) list.getNAdapter().setOnItemClickListener(new VueSetupSearchItemClickListener(list));
        // The switch listener is the single shared INSTANCE and is given no reference to this
        // list.
        if(list.getNAdapter() != null) list.getNAdapter().onSwitchChanged = VueSetupSearchSwitchListener.INSTANCE;
        //挂载列表
        setView(list);


        App.Companion cn = App.Companion;
        String name = cn.getStringRes(R.string.搜索设置);
        setName(name);

        // The loader receives the same list object the listeners were attached to.
        cn.runOnSingleThread(new VueSetupSearchListLoader(list));

    }
}
