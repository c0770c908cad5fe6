/*
 * Edits the four navigation buttons u1 to u4 and a list of events, each naming a button to swap
 * when the event fires; the only type offered is 1, labelled 嗅探到视频. The event rows live in an
 * IListView as ItemList entries: id is the type, z is the button number, t is the value. save
 * rebuilds nItem.event from those rows, sets the app config and stores it as JSON, so while the
 * view is open the rows are the source of truth.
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
import cn.nr19.mbrowser.frame.main.nav.NavEventItem;
import cn.nr19.mbrowser.frame.main.nav.NavUtils;
import cn.nr19.mbrowser.frame.page.impl.ChildView;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.OnItemSelectedListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NavSetupView extends ChildView {

    private ImageView navButton1,navButton2,navButton3,navButton4;

    public NavSetupView(Activity activity) {
        super(activity);
    }

    private NavConfigItem nItem;

    @Override
    protected void init() {

        inflate(getContext(), R.layout.c_page_setup_nav_g2,this);

        nItem = App.getButtonConfig();

        // The clicked view's id picks which of u1 to u4 takes item.id.
        OnClickListener listener = v -> getFun((item, id) -> {
            if(id == -1) return;
            switch (v.getId()){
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

        navButton1 = this.findViewById(R.id.u1);
        navButton2 = this.findViewById(R.id.u2);
        navButton3 = this.findViewById(R.id.u3);
        navButton4 = this.findViewById(R.id.u4);

        findViewById(R.id.u1).setOnClickListener(listener);
        findViewById(R.id.u2).setOnClickListener(listener);
        findViewById(R.id.u3).setOnClickListener(listener);
        findViewById(R.id.u4).setOnClickListener(listener);

        /**
         * 添加事件
         */
        findViewById(R.id.addevent).setOnClickListener(v->{
            // The menu opens at the tapped view, and its single entry, 0, adds a video-sniff
            // event.
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), event -> {
                switch (event) {
                    case 0:
                        // getChangeButton has already added 1, so i is a button number from 1 to
                        // 4; the new event has no value.
                        getChangeButton(i ->{
                            if(i>-1){
                                NavEventItem neItem = new NavEventItem();
                                neItem.type = 1;
                                neItem.bt = i;
                                neItem.v = null;
                                addEvent(neItem);
                            }
                        });
                        break;
                }
            },new String[]{"嗅探到视频"});
        });

        mEventList = findViewById(R.id.eventList);
        mEventList.inin(R.layout.item_i);
        mEventList.setOnItemClickListener((adapter,v,position)->{
            // Row menu at the touch X: 0 changes the target button, 1 deletes the row after
            // confirmation.
            DiaTools.redio_mini(ctx, mEventList.nDownX, UView.getY(v), (w) -> {
                switch (w) {
                    case 0:
                        getChangeButton(i -> {
                            if(i==-1) return ;
                            // Only z changes on the row. save copies it into nItem.event, and
                            // refreshEventList then rebuilds the label from it.
                            mEventList.get(position).z = i;
                            save();
                            refreshEventList();
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx, "删除确认", (id, nDialog) -> {
                            if (id == 0) {
                                mEventList.delItem(position);
                                save();
                            }
                        });
                        break;
                }
            },new String[]{"重置按钮","删除配置"});
        });

        refreshButtons();
    }

    private IListView mEventList;

    /**
     * Builds the display row. For example, type 1, bt 2 and a null v give the name 嗅探到视频 and msg
     * [按钮②] ; a non-empty v is appended after the bracket. Every call also saves.
     */
    private void addEvent(NavEventItem item){
        ItemList list = new ItemList();
        list.id = item.type;
        list.name = typeOf(item.type);
        list.msg = "["+btOf(item.bt)+"] ";
        if(!J.empty(item.v))
            list.msg += item.v;
        list.z = item.bt;
        list.t = item.v;
        mEventList.add(list);

        save();

    }

    /**
     * Each addEvent saves and replaces nItem.event, but the loop keeps walking the list it started
     * with, because for-each holds that list's iterator. For events [A, B], the saves write [A]
     * and then [A, B], which ends equal to the original.
     */
    private void refreshEventList(){
        mEventList.clear();
        if(nItem.event!=null)
        for (NavEventItem item : nItem.event ){
            addEvent(item);
        }

    }

    public void getChangeButton(OnIntListener listener){
        DiaTools.redio2(ctx, "事件后替换掉的按钮", (i) -> {
            // Adds one to the dialog index, so 按钮① becomes 1, matching btOf(int).
            listener.i(i+1);
        }, new String[]{"按钮①","按钮②","按钮③","按钮④"});
    }

    private void refreshButtons(){
        navButton1.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().u1) );
        navButton2.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().u2) );
        navButton3.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().u3) );
        navButton4.setImageResource( NavUtils.getFunButtomImageResid(App.getButtonConfig().u4) );

        // Rebuilding the events saves once per event.
        refreshEventList();
    }

    private void save(){

        // An empty list is stored as null, not as an empty array.
        if(mEventList.size() == 0)
            nItem.event = null;
        else{
            nItem.event = new ArrayList<>();
            for (ItemList list : mEventList.getList()) {
                NavEventItem e = new NavEventItem();
                e.type = list.id;
                e.bt = list.z;
                e.v = list.t;
                nItem.event.add(e);
            }
        }

        App.setButtonConfig(nItem);
        Gson gson = new Gson();
        String json = gson.toJson(nItem);

        MSetupUtils.set(MSetupNames.nav配置,json);
        Manager.onPageChange(null);
    }

    private void getFun(OnItemSelectedListener listener){
        List<IListItem> funListIl = NavUtils.getFunListIl();
        DiaTools.redio2(ctx, "切换功能", funListIl,(id)->{
            listener.onClick(funListIl.get( id), id);
        });
    }

    /**
     * Inverse of btOf(int) for the four labels; any other string falls back to 1.
     */
    public int btOf(String v){
        switch (v){
            case "按钮①":
                return 1;
            case "按钮②":
                return 2;
            case "按钮③":
                return 3;
            case "按钮④":
                return 4;
        }
        return 1;
    }

    /**
     * Any number outside 1 to 4, including 0, shows 未选.
     */
    public String btOf(int i){
        switch (i){
            case 1:
                return "按钮①";
            case 2:
                return "按钮②";
            case 3:
                return "按钮③";
            case 4:
                return "按钮④";
        }
        return "未选";
    }

    public String typeOf(int i){
        switch (i){
            case 1:
                return "嗅探到视频";
        }
        return "未知操作";
    }

}
