/*
 * Lets the user assign a function to each of four navigation buttons and keep a list of event
 * rules, stored as JSON in the settings. onStart inflates the layout and takes the activity's nav
 * config as nItem. It wires the four buttons to a function picker, the add button to an event
 * dialog and list rows to reset or delete menus. Each change goes through save(), which rebuilds
 * nItem.event from the on-screen list, serializes the whole config with Gson under the nav config
 * key and calls App.change(null). refreshNavButtons redraws the button icons and then rebuilds the
 * list from nItem.event.
 */
package cn.nr19.mbrowser.ui.page.urlpage.child;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.listener.OnIntListener;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.OnItemSelectedListener;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.app.data.nav.NavConfigItem;
import cn.nr19.mbrowser.app.data.nav.NavEventItem;
import cn.nr19.mbrowser.app.data.nav.NavUtils;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.page.core.ChildPage;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class NavSetupView extends ChildPage {

    private ImageView funButton1;
    private ImageView funButton2;
    private ImageView funButton3;
    private ImageView funButton4;

    private IListView mEventList;

    private NavConfigItem nItem;

    public NavSetupView(@NonNull MainActivity ctx) {
        super(ctx);
    }

    @Override
    protected void onStart() {
        M.log("set");
        inflate(getContext(), R.layout.setup_nav,this);
        // nItem is the same object as the activity's config, not a copy, so every field change
        // here also changes ctx.nNavConfig before save() runs.
        nItem = ctx.nNavConfig;

        // One listener serves all four buttons; the clicked view's id picks which slot (u1 to u4)
        // takes the chosen function's id, and an index of -1 is treated as no choice and changes
        // nothing.
        OnClickListener c = view -> {
            getFun((list,id) -> {
                if (id == -1) return;
                switch (view.getId()) {
                    case R.id.u1:
                        nItem.u1 = list.id;
                        break;
                    case R.id.u2:
                        nItem.u2 = list.id;
                        break;
                    case R.id.u3:
                        nItem.u3 = list.id;
                        break;
                    case R.id.u4:
                        nItem.u4 = list.id;
                        break;
                }
                refreshNavButtons();
                save();
            });
        };

        this.funButton1 = findViewById(R.id.u1);
        this.funButton2 = findViewById(R.id.u2);
        this.funButton3 = findViewById(R.id.u3);
        this.funButton4 = findViewById(R.id.u4);

        findViewById(R.id.u1).setOnClickListener(c);
        findViewById(R.id.u2).setOnClickListener(c);
        findViewById(R.id.u3).setOnClickListener(c);
        findViewById(R.id.u4).setOnClickListener(c);

        // The menu has one entry, so only index 0 does anything: it asks which button to replace
        // and adds an event of type 1 with that button and no value.
        findViewById(R.id.addevent).setOnClickListener(view -> {
            DiaTools.redio_mini(ctx, UView.getX(view),UView.getY(view),(i)->{
                if (i == 0){
                    getChangeButton((bt)->{
                        if (bt > -1)
                        {
                            NavEventItem item = new NavEventItem();
                            item.type = 1;
                            item.bt = bt;
                            item.v = null;
                            addEvent(item);
                        }
                    });
                }
            },new String[]{"嗅探到视频"});
        });
        mEventList = findViewById(R.id.eventList);
        mEventList.inin(R.layout.item_i);
        // Row menu: index 0 picks a new button number for the row, and index 1 deletes the row
        // after the confirm dialog returns 0.
        mEventList.setOnItemClickListener((adapter, view, i) -> {
            DiaTools.redio_mini(ctx, mEventList.nDownPositionX,UView.getY(view),(i2)->{
                if (i2 == 0){
                    getChangeButton(id->{
                        if (id == -1) return;
                        // z holds the button number for a row; save() copies it back into the
                        // event's bt, and refreshEventList then rebuilds the rows so the label
                        // shows the new button.
                        mEventList.get(i).z = id;
                        save();
                        refreshEventList();
                    });
                } else if (i2 == 1) {
                    M.echo2(ctx, "删除确认", (result, di) -> {
                        if (result == 0){
                            mEventList.delItem(i);
                            save();
                        }
                    });
                }
            },new String[]{"重置按钮","删除配置"});
        });
        refreshNavButtons();
    }

    //填入event
    private void addEvent(NavEventItem item){
        ItemList itemList = new ItemList();
        itemList.id = item.type;
        itemList.name = typeOf(item.type);
        itemList.msg = "["+btOf(item.bt)+"] ";
        if (!J.empty(item.v)) itemList.msg = itemList.msg + item.v;
        itemList.z = item.bt;
        itemList.t = item.v;
        mEventList.add(itemList);
        save();
    }

    private void refreshEventList(){
        mEventList.clear();
        // The for-each keeps the list it started with, so save() inside addEvent can replace
        // nItem.event during the loop without breaking it.
        if (nItem.event != null) for (NavEventItem navEventItem : nItem.event) addEvent(navEventItem);
    }

    /**
     * The dialog returns a zero-based index, so i+1 gives the button number: choosing "按钮③" (index
     * 2) yields 3.
     */
    public void getChangeButton(final OnIntListener call){
        DiaTools.redio2(ctx, "事件后替换掉的按钮", (i) -> {
            call.i(i+1);
        }, new String[]{"按钮①","按钮②","按钮③","按钮④"});
    }

    /**
     * Maps a button label back to its number; any label not listed gives 1.
     */
    public int btOf(String s){
        switch (s){
            case "按钮①": return  1;
            case "按钮②": return  2;
            case "按钮③": return  3;
            case "按钮④": return  4;
            default: return 1;
        }
    }

    private void refreshNavButtons(){
        this.funButton1.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.u1));
        this.funButton2.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.u2));
        this.funButton3.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.u3));
        this.funButton4.setImageResource(ctx.getNavFunItemImage(ctx.nNavConfig.u4));
        refreshEventList();
    }

    /**
     * An empty list is stored as null rather than as an empty list. Only type, bt and v are kept;
     * name and msg are rebuilt from them by addEvent.
     */
    private void save(){
        if (mEventList.size() == 0){
            nItem.event = null;
        }else {
            nItem.event = new ArrayList<>();
            for (ItemList list : mEventList.getList()) {
                NavEventItem item = new NavEventItem();
                item.type = list.id;
                item.bt = list.z;
                item.v = list.t;
                nItem.event.add(item);
            }
        }
        ctx.nNavConfig = nItem;
        String json = new Gson().toJson(nItem);
        MSetupUtils.set(MSetupKeys.nav配置,json);
        App.change(null);
    }

    /**
     * The callback receives both the chosen row and its index; the button slot stores the row's
     * id, not the index.
     */
    private void getFun(final OnItemSelectedListener call){
        List<ItemList> lists = NavUtils.getFunListIl();
        DiaTools.redio2(ctx, "切换功能", lists, (i) -> {
            call.onClick(lists.get(i),i);
        });
    }

    /**
     * Numbers 1 to 4 give the button labels; any other value gives "未选".
     */
    public String btOf(int bt){
        switch (bt){
            default: return "未选";
            case 1: return  "按钮①";
            case 2: return  "按钮②";
            case 3: return  "按钮③";
            case 4: return  "按钮④";
        }
    }

    /**
     * Only type 1 has a name; every other type shows "未知操作".
     */
    public String typeOf(int type){
        switch (type){
            default: return "未知操作";
            case 1: return  "嗅探到视频";
        }
    }
}
