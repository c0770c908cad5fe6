/*
 * Lets the user assign a function to each of five bottom touch buttons. Tapping one opens a choice
 * of functions from NavUtils and writes the chosen id into the matching v1 to v5 field of the
 * edited NavConfigItem. It then persists the config and redraws the icons. save must run before
 * refreshIcons, because the icons are read back from App.getButtonConfig, which save updates.
 */
package cn.nr19.mbrowser.frame.page.url.setup;

import android.app.Activity;
import android.widget.ImageView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.main.nav.NavConfigItem;
import cn.nr19.mbrowser.frame.main.nav.NavUtils;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.OnItemSelectedListener;

import com.google.gson.Gson;

import java.util.List;

public class BottomTouchButtonSetupView extends ChildView {

    public BottomTouchButtonSetupView(Activity activity) {
        super(activity);
    }

    /**
     * Each icon shows the function stored in the config field of the same name, v1 to v5.
     */
    private ImageView bottomTouchButton1,bottomTouchButton2,bottomTouchButton3,bottomTouchButton4,bottomTouchButton5;

    @Override
    protected void init() {

        inflate(getContext(), R.layout.c_page_setup_buttontouch,this);

        // Editing starts from the app's current button config.
        nItem = App.getButtonConfig();

        // One listener serves all five buttons, and the clicked view's id picks which field
        // receives item.id.
        OnClickListener listener = v -> getFun((item, id) -> {
            if(id == -1) return;
            switch (v.getId()){
                case R.id.v1:
                    nItem.v1 = item.id;
                    break;
                case R.id.v2:
                    nItem.v2 = item.id;
                    break;
                case R.id.v3:
                    nItem.v3 = item.id;
                    break;
                case R.id.v4:
                    nItem.v4 = item.id;
                    break;
                case R.id.v5:
                    nItem.v5 = item.id;
                    break;
            }
            // Saving first pushes the config to App, so refreshIcons, which reads
            // App.getButtonConfig, shows the new choice.
            save();
            refreshIcons();
        });

        bottomTouchButton1 = this.findViewById(R.id.v1);
        bottomTouchButton2 = this.findViewById(R.id.v2);
        bottomTouchButton3 = this.findViewById(R.id.v3);
        bottomTouchButton4 = this.findViewById(R.id.v4);
        bottomTouchButton5 = this.findViewById(R.id.v5);

        findViewById(R.id.v1).setOnClickListener(listener);
        findViewById(R.id.v2).setOnClickListener(listener);
        findViewById(R.id.v3).setOnClickListener(listener);
        findViewById(R.id.v4).setOnClickListener(listener);
        findViewById(R.id.v5).setOnClickListener(listener);

        refreshIcons();

    }

    private void refreshIcons(){
        bottomTouchButton1.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().v1) );
        bottomTouchButton2.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().v2) );
        bottomTouchButton3.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().v3) );
        bottomTouchButton4.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().v4) );
        bottomTouchButton5.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().v5) );
    }

    private NavConfigItem nItem;

    private void save(){
        Gson gson = new Gson();
        // The whole config is stored as JSON under nav配置 and set as the app's config; then the
        // bottom touch buttons and the current page are refreshed.
        String json = gson.toJson(nItem);
        MSetupUtils.set(MSetupNames.nav配置,json);
        App.setButtonConfig(nItem);
        App.aty.mBottomTouchButtonView.refresh();
        Manager.onPageChange(null);
    }

    private void getFun(OnItemSelectedListener listener){
        List<IListItem> funListIl = NavUtils.getFunListIl();
        // id is the index picked in the dialog; it selects the item from funListIl and is also
        // passed on to the listener.
        DiaTools.redio2(ctx, "切换功能", funListIl,(id)->{
            listener.onClick(funListIl.get( id), id);
        });
    }

}
