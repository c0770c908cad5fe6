/*
 * Lets the user pick which function each of the five bottom touch buttons runs, and saves that
 * choice. init inflates the layout, copies the current button config into nItem and gives the
 * views v1 to v5 one shared click listener. A click opens a function list; the picked item's id
 * goes into the matching slot of nItem. save then stores nItem as JSON, hands it to NavUtils and
 * refreshes the browser's touch button, and refreshButtons redraws the five icons.
 */
package cn.nr19.mbrowser.view.main.pageview.url.setup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.main.nav.NavConfigItem;
import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.OnItemSelectedListener;

import com.google.gson.Gson;

import java.util.List;

public class BottomTouchButtonSetupView extends ChildView {

    public BottomTouchButtonSetupView(Activity ctx) {
        super(ctx);
    }

    /**
     * Working copy of the button config, edited in place and serialized whole by save.
     */
    private NavConfigItem nItem;

    @Override
    protected void init() {
        View.inflate(getContext(),R.layout.c_page_setup_buttontouch,this);

        nItem =  NavUtils.getButtonConfig();

        // One listener serves all five buttons, and the clicked view's id decides which slot gets
        // item.id; an index of -1 is ignored, so nothing is changed or saved.
        OnClickListener onClickListener = view -> getFun((OnItemSelectedListener) (item, i) -> {
            if(i == -1)return;
            switch (view.getId()) {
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
            // save must come before refreshButtons, which reads icons from
            // NavUtils.getButtonConfig() and so shows the new choice only after save's
            // setButtonConfig.
            save();
            refreshButtons();
        });
        // These fields must be set here, before refreshButtons below dereferences them.
        touchButton1 = findViewById(R.id.v1);
        touchButton2 = findViewById(R.id.v2);
        touchButton3 = findViewById(R.id.v3);
        touchButton4 = findViewById(R.id.v4);
        touchButton5 = findViewById(R.id.v5);

        findViewById(R.id.v1).setOnClickListener(onClickListener);
        findViewById(R.id.v2).setOnClickListener(onClickListener);
        findViewById(R.id.v3).setOnClickListener(onClickListener);
        findViewById(R.id.v4).setOnClickListener(onClickListener);
        findViewById(R.id.v5).setOnClickListener(onClickListener);

        refreshButtons();
    }

    private ImageView touchButton1,touchButton2,touchButton3,touchButton4,touchButton5;
    /**
     * Each stored function id is mapped to an icon resource through
     * NavUtils.getFunButtomImageResid.
     */
    private void refreshButtons() {
        touchButton1.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v1));
        touchButton2.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v2));
        touchButton3.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v3));
        touchButton4.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v4));
        touchButton5.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().v5));
    }

    /**
     * The JSON is stored under MSetupNames.nav配置; then the in-memory config, the browser's touch
     * button and the page are updated so the change shows at once.
     */
    private void save(){
        // 把nItem JSON化
        String js = new Gson().toJson(nItem);
        //保存
        MSetupUtils.set(MSetupNames.nav配置,js);

        NavUtils.setButtonConfig(nItem);
        Manager.getBrowser().getTouchButton().refresh();
        Manager.onPageChange();
    }


    /**
     * The dialog's index is used both to fetch the item from the list and as the second argument
     * to l.
     */
    private void getFun(OnItemSelectedListener l){

        List<IListItem> listItems = NavUtils.getFunListIl();
        DiaTools.redio2(ctx,"切换功能", listItems, i->{
            l.onClick(listItems.get(i),i);
        });

    }
}
