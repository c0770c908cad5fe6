/*
 * Sets up the four navigation buttons u1 to u4 and a list of event rules, each of which swaps in a
 * chosen button when its event occurs. Button edits work through one shared click listener and a
 * function list, as in the touch-button setup. Event rules live in mEventList as rows whose id
 * holds the event type, z the button number 1 to 4 and t an optional value. save rebuilds
 * nItem.event from those rows, passes nItem to NavUtils, stores it as JSON and calls
 * Manager.onPageChange. refreshButtons redraws the icons and rebuilds the rows from nItem.event.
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
import cn.nr19.mbrowser.view.main.nav.NavEventItem;
import cn.nr19.mbrowser.view.main.nav.NavUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.i.OnItemSelectedListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NavSetupView extends ChildView {

    public NavSetupView(Activity ctx) {
        super(ctx);
    }

    /**
     * Shared by button edits and the event list; save overwrites its event field from the list
     * rows each time.
     */
    private NavConfigItem nItem;

    @Override
    protected void init() {
        View.inflate(getContext(),R.layout.c_page_setup_nav,this);

        nItem =  NavUtils.getButtonConfig();

        // The clicked view's id picks the slot u1 to u4; an index of -1 returns before anything is
        // changed or saved.
        OnClickListener onClickListener = view -> getFun((OnItemSelectedListener) (item, i) -> {
            if(i == -1)return;
            switch (view.getId()) {
                case R.id.u1:
                    nItem.u1 = item.id;
                    break;
                case R.id.u2:
                    nItem.u2 = item.id;
                    break;
                case R.id.u3:
                    nItem.u3 = item.id;
                    break;
                case R.id.u4:
                    nItem.u4 = item.id;
                    break;

            }
            refreshButtons();
            save();
        });
        navButton1 = findViewById(R.id.u1);
        navButton2 = findViewById(R.id.u2);
        navButton3 = findViewById(R.id.u3);
        navButton4 = findViewById(R.id.u4);
        findViewById(R.id.u1).setOnClickListener(onClickListener);
        findViewById(R.id.u2).setOnClickListener(onClickListener);
        findViewById(R.id.u3).setOnClickListener(onClickListener);
        findViewById(R.id.u4).setOnClickListener(onClickListener);

        // The popup offers one event type, "嗅探到视频"; choosing it asks for a button and adds a rule
        // with type 1, that button number and no value.
        findViewById(R.id.addevent).setOnClickListener(v->{
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (pos)->{
                if(pos == 0){
                    getChangeButton((i)->{
                        if(i > -1){
                            NavEventItem navEventItem = new NavEventItem();
                            navEventItem.type = 1;
                            navEventItem.bt = i;
                            navEventItem.v = null;
                            addEvent(navEventItem);
                        }
                    });
                }
            }, new String[]{"嗅探到视频"});
        });

        mEventList = findViewById(R.id.eventList);
        mEventList.inin(R.layout.item_i);
        // The popup opens at the touch x (nDownX) and the row's y. Option 0 moves the rule to
        // another button by setting the row's z, then saves and rebuilds the list; option 1
        // deletes it after confirmation.
        mEventList.setOnItemClickListener((adapter, view, i) -> {

            DiaTools.redio_mini(ctx,mEventList.nDownX, UView.getY(view), (pos)->{
                if(pos == 0){
                    getChangeButton((gotoId)->{
                        if(gotoId==-1)return;
                        IListItem listItem = mEventList.get(i);
                        listItem.z = gotoId;
                        save();
                        refreshEventList();
                    });

                }else if(pos == 1){

                    DiaTools.text(ctx, "删除确认", (pos1, dialog)->{
                        // Only the dialog's first choice deletes the row and saves.
                        if(pos1 == 0){
                            mEventList.delItem(i);
                            save();
                        }
                    });

                }
            }, new String[]{"重置按钮", "删除配置"});
        });

        refreshButtons();
    }

    /**
     * Turns a rule into a row. For example type 1, bt 2 and v null give the name "嗅探到视频" and the
     * msg "[按钮②] "; a non-empty v is appended to msg. The row is saved right after it is appended.
     */
    private void addEvent(NavEventItem nav){
        IListItem listItem = new IListItem();
        listItem.id = nav.type;
        listItem.name = typeOf(nav.type);
        listItem.msg = "["+btOf(nav.bt)+"] ";
        if(!J.empty(nav.v))
            listItem.msg += nav.v;
        listItem.z = nav.bt;
        listItem.t = nav.v;
        mEventList.add(listItem);
        save();
    }
    /**
     * A null event list leaves the rows empty.
     */
    private void refreshEventList(){
        mEventList.clear();
        if(nItem.event != null)
            for(NavEventItem navEventItem : nItem.event){
                addEvent(navEventItem);
            }
    }

    // 选项下标从0开始，按钮编号从1开始
    public void getChangeButton(OnIntListener onSelectListener){
        // For example picking "按钮③" at index 2 passes 3 to the listener.
        DiaTools.redio2(ctx, "事件后替换掉的按钮", (i)->
                onSelectListener.i(i+1), new String[]{"按钮①","按钮②","按钮③","按钮④"});
    }
    /**
     * Turns a button label back into its number; any other string falls back to 1.
     */
    public int btOf(String str){
        switch (str){
            case "按钮①":return 1;
            case "按钮②":return 2;
            case "按钮③":return 3;
            case "按钮④":return 4;
        }
        return 1;
    }

    private ImageView navButton1,navButton2,navButton3,navButton4;
    private IListView mEventList;
    private void refreshButtons() {
        navButton1.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().u1));
        navButton2.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().u2));
        navButton3.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().u3));
        navButton4.setImageResource(NavUtils.getFunButtomImageResid(NavUtils.getButtonConfig().u4));
        refreshEventList();
    }

    private void save(){

        // An empty list is stored as null, not as an empty list, which matches the null check in
        // refreshEventList.
        if(mEventList.size() == 0)nItem.event = null;
        else {
            nItem.event = new ArrayList<>();
            for (IListItem item : mEventList.getList()) {
                NavEventItem nav = new NavEventItem();
                // Copies each row back using the same mapping addEvent used: id to type, z to bt
                // and t to v.
                nav.type = item.id;
                nav.bt = item.z;
                nav.v = item.t;
                nItem.event.add(nav);
            }
        }

        // The in-memory config is updated first, then written as JSON under nav配置.
        NavUtils.setButtonConfig(nItem);

        // 把nItem JSON化
        String js = new Gson().toJson(nItem);
        //保存
        MSetupUtils.set(MSetupNames.nav配置,js);
        Manager.onPageChange();

    }


    private void getFun(OnItemSelectedListener l){

        List<IListItem> listItems = NavUtils.getFunListIl();
        DiaTools.redio2(ctx,"切换功能", listItems, i->{
            l.onClick(listItems.get(i),i);
        });

    }

    /**
     * Numbers 1 to 4 get button labels; any other number gets "未选".
     */
    public String btOf(int buttonId){
        switch (buttonId){
            case 1:return "按钮①";
            case 2:return "按钮②";
            case 3:return "按钮③";
            case 4:return "按钮④";
            default:return "未选";
        }
    }
    /**
     * Only type 1 has a name; any other type reads "未知操作".
     */
    public String typeOf(int type){
        switch (type){
            case 1:return "嗅探到视频";
        }
        return "未知操作";
    }
}
