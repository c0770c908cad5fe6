/*
 * Shows all stored floating-button items below a switch for the feature, and lets the user add,
 * enable or disable, delete, edit or export items. Rows are read from LitePal ordered by position
 * and rebuilt after each change and on each start. New items come from a fixed set of built-in
 * types, from QFlostErDialog, or from pasted text that is either a command code or raw JSON.
 * Storing, deleting or importing an item and flipping the switch then call Manager.onPageChange.
 */
package cn.nr19.mbrowser.fn.old.function.qfloat;

import android.view.View;
import android.widget.Switch;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.LitePal;

public class QFlostSetupDialog extends DiaPage3 {

    private IListView mList;
    private Switch mEnableSwitch;

    @Override
    protected void init() {
        super.init();
        // The add menu is chosen by index: 0 adds a built-in item, 1 opens the editor with id 0
        // for a new item, and 2 imports from pasted text, prefilled with the clipboard.
        getAddButton().setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), i -> {
                if(i == 0) {
                    putDefaultItem();
                }else if(i == 1) {
                    openItemSetup(0);
                }else if(i == 2){
                    DiaTools.input(ctx,"粘贴悬浮按钮口令或JSON到此处", USystem.getCopyText(ctx), (s, s1) -> {
                        if(J.empty(s))return;
                        putItem(s);
                    });
                }
            },"添加内置项目","创建新项目","导入项目");

        });
        getAddButton().setVisibility(View.VISIBLE);

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i);

        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The record is looked up fresh by the row's id. If it no longer exists, the list is
            // rebuilt instead of showing a menu.
            QFloatItem item = LitePal.find(QFloatItem.class, mList.get(position).id);
            if(item == null) {
                ininList();
                return;
            }
            List<String> menu = new ArrayList<>();
            if(item.isHide()) {
                menu.add("启用");
            }else {
                menu.add("禁用");
            }
            menu.add("删除");
            // Menu indexes are fixed: 0 toggles, 1 deletes, 2 edits, 3 exports. Edit and export
            // are offered only for action types 9 and 10, so other items show just the first two
            // choices.
            if(mList.get(position).type2 == 10 || mList.get(position).type2 == 9) {
                menu.add("编辑");
                menu.add("生成口令");
            }
            DiaTools.redio_mini_strs(ctx, mList.nDownX,UView.getY( view), menu, which -> {
                if(which == 0) {
                    item.setHide(!item.isHide());
                    item.save();
                    ininList();
                }else if(which == 1) {
                    // The item is deleted only when the confirm dialog reports choice 0.
                    DiaTools.text(ctx, "删除提示", (i, di) -> {
                        if(i == 0) {
                            item.delete();
                            ininList();
                            Manager.onPageChange();
                        }
                    });
                }else if(which == 2) {
                    openItemSetup(item.getId());
                }else if(which == 3) {
                    // Export serialises the item with Gson and removes baseObjId and position, so
                    // an import creates a new row at its own position. If the JSON step throws,
                    // the unstripped JSON is exported.
                    String json = new Gson().toJson(item);
                    try{
                        JSONObject obj = new JSONObject(json);
                        obj.remove("baseObjId");
                        obj.remove("position");
                        json = obj.toString();
                    }catch (Exception err){}
                    KoulingUtils.dia(ctx,KoulingUtils.enQuick(item.getName(),json));
                }
            });
        });

        View headerView = View.inflate(ctx,R.layout.script_enable,null);
        mEnableSwitch = headerView.findViewById(R.id.canplugin);
        mEnableSwitch.setText("启用悬浮按钮");

        // Flipping the switch updates both the stored setting and the in-memory flag, then
        // refreshes pages.
        mEnableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MSetupUtils.set("enableFloatButton",isChecked);
            AppConfig.enableFButton = isChecked;
            Manager.onPageChange();
        });
        // This runs after the listener is attached, so restoring a saved "on" state also runs the
        // listener.
        mEnableSwitch.setChecked(MSetupUtils.get("enableFloatButton",false));

        mList.nAdapter.addHeaderView(headerView);
        setName("悬浮按钮");
        setView(mList);
    }

    private void putItem(String s) {
        // The text is first unpacked as a command code with KoulingUtils. When that returns null,
        // the raw text is parsed as JSON.
        String json = KoulingUtils.getJson(s,"ΦФ");
        if(json == null) json = s;

        try{
            Gson gson = new Gson();

            QFloatItem item = gson.fromJson(json,QFloatItem.class);
            // The row count becomes the position, placing the import after existing rows. The base
            // object id is reset to -1 so LitePal treats the item as a new record even if the JSON
            // carried an id.
            item.setPosition(LitePal.count(QFloatItem.class));

            item.assignBaseObjId(-1);
            if(item.save()){
                ininList();
                Manager.onPageChange();
                DiaTools.text(ctx,"导入完毕");
            }else {
                DiaTools.text(ctx,"导入失败");
            }
        }catch (Exception err) {
            // Parse errors and a failed save both show the same failure message.
            DiaTools.text(ctx,"导入失败");
        }

    }

    private void putDefaultItem() {
        String[] menu = {"刷新","添加收藏","资源记录","拦截记录","无图模式"};
        DiaTools.redio_mini(ctx, UView.getX(getAddButton()), UView.getY(getAddButton()), i -> {
            // A menu index maps to built-in type index + 1, and the menu text becomes the name;
            // for example index 2 creates type 3.
            int type = 0;
            if(i == 0) type = 1;
            else if(i == 1) type = 2;
            else if(i == 2) type = 3;
            else if(i == 3) type = 4;
            else if(i == 4) type = 5;

            QFloatItem item = new QFloatItem(menu[i],type);
            item.save();

            ininList();
            Manager.onPageChange();

        },menu);
    }

    private void openItemSetup(int id) {
        // The list is rebuilt only when the editor returns a non-null item.
        QFlostErDialog dialog = new QFlostErDialog(ctx, item -> {
            if(item != null) {
                ininList();
            }
        });
        dialog.banDiss();
        dialog.show();
        // inin runs after show; with id 0 the editor keeps its blank item.
        dialog.inin(id);
    }

    /**
     * Each row keeps the record id for later lookup and the action type in type2 for the menu.
     * Disabled items get a prefix, and only type 10 shows its address as the subtitle.
     */
    private void ininList() {
        mList.clear();
        List<QFloatItem> items = LitePal.order("position asc").find(QFloatItem.class);
        for (QFloatItem item : items) {
            IListItem item1 = new IListItem();
            item1.id = item.getId();
            item1.name = item.getName();
            if(item.isHide()){
                item1.name = "[禁用]"+item1.name;
            }
            item1.type2 = item.getOrType();
            if(item1.type2 == 10) {
                item1.msg = "url:"+item.getOrv();
            }else {
                item1.msg = "内置项目";
            }
            mList.add(item1);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on each start keeps the list in step with the stored records.
        ininList();
    }
}
