/*
 * Shows all floating-button records ordered by position, with a header switch for the global
 * "enableFloatButton" setting. The add button offers three options: a built-in item, a blank item
 * edited in QFlostErDialog, or an import from a pasted command or JSON. Tapping a row offers
 * enable/disable, delete, and, for action types 9 and 10 only, edit and command export. After a
 * change the list is rebuilt from the database by ininList, and most changes also call
 * Manager.onPageChange(null).
 */
package cn.nr19.mbrowser.frame.function.qfloat;

import android.view.View;
import android.widget.Switch;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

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

        // Menu index 0 adds a built-in item, 1 opens a blank editor and 2 imports.
        getAddButton().setOnClickListener(view->{
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), o -> {
                // 添加内置项目
                if (o == 0) {
                    putDefaultItem();
                }
                // 创建空白项目
                else if (o == 1) {
                    openItemSetup(0);
                }
                else if (o == 2) {
                    // The input box is prefilled with the current clipboard text.
                    DiaTools.input(ctx, "粘贴悬浮按钮口令或JSON到此处", USystem.getCopyText(ctx), (s, s1) -> {
                        if (J.empty(s)) return;
                        putItem(s);
                    });
                }
            }, new String[]{"添加内置项目","创建新项目","导入项目"});
        });
        getAddButton().setVisibility(View.VISIBLE);

        mList = new IListView(ctx);
        mList.inin(R.layout.item_i);
        mList.nAdapter.setOnItemClickListener((adapter, view, i) -> {

            // The record is re-read by row id; if it no longer exists, the list is refreshed
            // instead.
            QFloatItem floatItem = LitePal.find(QFloatItem.class, mList.get(i).id);
            if (floatItem == null) {
                ininList();
                return;
            }

            List<String> strings = new ArrayList<>();

            if (floatItem.isHide()) strings.add("启用");
            else strings.add("禁用");

            strings.add("删除");
            // Edit and export are offered only for action types 9 and 10, so menu indices 2 and 3
            // exist only for those rows; type2 is set in ininList.
            if (mList.get(i).type2 == 10 || mList.get(i).type2 == 9) {
                strings.add("编辑");
                strings.add("生成口令");
            }

            DiaTools.redio_mini_strs(ctx, mList.nDownX, UView.getY(view), strings, o -> {

                if (o == 0) {
                    // Flips the hidden flag; ininList then shows or drops the disabled prefix.
                    floatItem.setHide(!floatItem.isHide());
                    floatItem.save();
                    ininList();
                }
                else if (o == 1) {
                    // Deletion happens only when the confirm choice is 0.
                    DiaTools.text(ctx, "删除提示", (which, dialog) -> {
                        if (which == 0) {
                            floatItem.delete();
                            ininList();
                            Manager.onPageChange(null);
                        }
                    });
                }
                else if (o == 2) {
                    openItemSetup(floatItem.getId());
                }
                else if (o == 3) {
                    // 生成口令前去掉 baseObjId 与 position
                    String json = new Gson().toJson(floatItem);
                    // If the JSON cannot be parsed, the unmodified Gson output is used for the
                    // command.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        jsonObject.remove("baseObjId");
                        jsonObject.remove("position");
                        json = jsonObject.toString();
                    }catch (Exception e) {


                    }
                    KoulingUtils.dia(ctx, KoulingUtils.enQuick(floatItem.getName(), json));
                }



            });


        });

        View headerView = View.inflate(ctx, R.layout.script_enable,null);
        mEnableSwitch = headerView.findViewById(R.id.canplugin);
        mEnableSwitch.setText("启用悬浮按钮");
        // Saves the flag and notifies the page so the button is shown or hidden.
        mEnableSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            MSetupUtils.set("enableFloatButton", b);
            Manager.onPageChange(null);
        });

        // Set after the listener is attached, so a stored true value fires the listener once.
        mEnableSwitch.setChecked(MSetupUtils.get("enableFloatButton", false));

        mList.nAdapter.addHeaderView(headerView);

        setName("悬浮按钮");

        setView(mList);
    }

    /**
     * Decodes a command into JSON; if decoding gives null, the input is used as raw JSON. Any
     * parse or save error ends with the failure message.
     */
    private void putItem(String jayun) {
        String json = KoulingUtils.getJson(ctx, jayun, "\u03a6\u0444");
        jayun = json != null ? json : jayun;
        try {
            QFloatItem item = new Gson().fromJson(jayun, QFloatItem.class);
            // Position equals the current row count, so the item goes last; e.g. with 3 rows it
            // gets position 3.
            item.setPosition(LitePal.count(QFloatItem.class) );
            // Resets the id carried in the JSON so that save creates a new row.
            item.assignBaseObjId(-1);
            if (item.save()) {
                ininList();
                Manager.onPageChange(null);
                App.echo2("导入完毕");
            }
            else App.echo2("导入失败");
        }catch (Exception ex) {
            App.echo2("导入失败");
        }
    }

    private void putDefaultItem() {
        String[] strings = new String[]{"刷新","添加收藏","资源记录","拦截记录","无图模式"};
        DiaTools.redio_mini(ctx, UView.getX(getAddButton()), UView.getY(getAddButton()), o -> {

            int orType = 0;

            // Menu index o maps to action type o + 1, e.g. "资源记录" at index 2 becomes type 3; the
            // label becomes the item name.
            if (o == 0) orType = 1;
            else if (o == 1) orType = 2;
            else if (o == 2) orType = 3;
            else if (o == 3) orType = 4;
            else if (o == 4) orType = 5;


            QFloatItem item = new QFloatItem(strings[o], orType);
            item.save();
            ininList();

            Manager.onPageChange(null);


        }, strings);

    }

    private void openItemSetup(int id) {
        // The list is refreshed only when the editor returns an item.
        QFlostErDialog erDialog = new QFlostErDialog((newItem -> {
            if (newItem != null) {
                ininList();
            }
        }));

        erDialog.banDiss();
        erDialog.show();
        // An id of 0 opens the editor with a blank item.
        erDialog.inin(id);
    }


    private void ininList() {

        // The list is rebuilt from the database on every call, so rows always reflect stored
        // state.
        mList.clear();

        List<QFloatItem> items = LitePal.order("position asc").find(QFloatItem.class);
        for (QFloatItem item : items) {
            ItemList l = new ItemList();
            l.id = item.getId();
            l.name = item.getName();
            if (item.isHide()) l.name = "[禁用]" + l.name;
            // 点击项目时据此决定能否编辑、生成口令
            l.type2 = item.getOrType();
            // Type 10 rows show their stored URL; every other type, including 9, is labelled as
            // built-in.
            if (l.type2 == 10) l.msg = "url:" + item.getOrv();
            else l.msg = "内置项目";
            mList.add(l);
        }

    }


    @Override
    public void onStart() {
        super.onStart();

        // Reloads on each start so that changes made while the page was away are shown.
        ininList();
    }
}
