/*
 * Dialog page for configuring the quick menu: it lists every stored QuickMenuSql entry with
 * per-entry actions, and offers switches for built-in items kept in a QuickMenuItem. onStart
 * inflates the layout and wires the listeners; show then calls inin, which reads the switch states
 * from the QuickMenuNzValue setting and rebuilds the list from LitePal, so inin depends on mRoot
 * and mList created in onStart. New entries come from the item editor, from a file-import page or
 * from a pasted code.
 */
package cn.nr19.mbrowser.ui.diapage.setup.quick;

import android.view.View;
import android.widget.Switch;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.QuickMenuSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;
import cn.nr19.utils.android.UView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 快捷菜单配置窗口
 */
public class QuickSetupVv extends DiaPage {

    /**
     * Inflated in onStart; inin looks up every switch through it.
     */
    private View mRoot;

    private IListView mList;

    /**
     * Holds the built-in switch states; inin replaces it with the stored copy, so unsaved changes
     * must be written before each inin.
     */
    private QuickMenuItem menuItem = new QuickMenuItem();

    /**
     * Told end(true) when the file-import option closes this dialog.
     */
    private OnBooleanEvent dislistener;

    public QuickSetupVv(OnBooleanEvent dislistener){
        this.dislistener = dislistener;
    }

    @Override
    public void onStart() {

        menuItem = new QuickMenuItem();

        mRoot = View.inflate(ctx, R.layout.quick_setup,null);

        mRoot.findViewById(R.id.addfun).setOnClickListener((view)->{
            // The index s follows the option array order: 0 create, 1 file import, 2 code import.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), s -> {

                switch (s){
                    case 0: {
                        // Opens the editor with id 0, where the edit action passes an existing
                        // record id.
                        open(0);
                        break;
                    }
                    case 1: {
                        // Dismissing first also runs the dismiss listener, so the switch states
                        // are saved before leaving for the import page.
                        mDia.dismiss();
                        MFn.loadUrl("m:m5_in",false);
                        dislistener.end(true);
                        break;
                    }
                    case 2: {
                        TextEditor.show(TextEditor.TIPS_TEXT, "口令导入", null, code->{
                            if (J.empty(code)) return;
                            QuickMenuUtils.install_kouling(ctx,code);
                            // Saved before inin because inin reloads menuItem from this setting
                            // and would otherwise drop switch changes made since the dialog
                            // opened.
                            MSetupUtils.set(MSetupKeys.QuickMenuNzValue, new Gson().toJson(menuItem));
                            inin();
                        });
                        break;
                    }
                }

            },new String[]{"创建项目","文件导入","口令导入"});
        });

        // The switch states in menuItem are saved as JSON under QuickMenuNzValue on dismiss and
        // before the list is reloaded, not on each change.
        mDia.setOnDismissListener((dialog)->{
            MSetupUtils.set(MSetupKeys.QuickMenuNzValue, new Gson().toJson(menuItem));
        });

        // The ban switch below writes straight to its own setting, while the others only change
        // menuItem; inin's setChecked calls fire these listeners too, writing the just-loaded
        // values back unchanged.
        mRoot.findViewById(R.id.builthide).setOnClickListener((v)-> CnViewHide.hide(mRoot.findViewById(R.id.builthide),mRoot.findViewById(R.id.builtlist)));

        ((Switch)mRoot.findViewById(R.id.ban)).setOnCheckedChangeListener((c,b)->MSetupUtils.setDisplayQuickMenuButtion(b));
        ((Switch)mRoot.findViewById(R.id.re)).setOnCheckedChangeListener((c,b)->menuItem.re = b);
        ((Switch)mRoot.findViewById(R.id.by)).setOnCheckedChangeListener((c,b)->menuItem.by = b);
        ((Switch)mRoot.findViewById(R.id.lm)).setOnCheckedChangeListener((c,b)->menuItem.lm = b);
        ((Switch)mRoot.findViewById(R.id.ar)).setOnCheckedChangeListener((cm,b)->menuItem.ar = b);
        ((Switch)mRoot.findViewById(R.id.res)).setOnCheckedChangeListener((cm,res)->menuItem.res = res);
        ((Switch)mRoot.findViewById(R.id.read)).setOnCheckedChangeListener((cm,read)->menuItem.read = read);
        ((Switch)mRoot.findViewById(R.id.np)).setOnCheckedChangeListener((cm,np)->menuItem.np = np);

        mList = mRoot.findViewById(R.id.list);
        mList.inin(R.layout.item_i);
        // The menu labels are built so their indices match the cases below: 0 edit, 1 enable or
        // disable, 2 delete, 3 export, 4 code; the second label depends on the record's current
        // hide flag.
        mList.getAdapter().setOnItemClickListener((BaseQuickAdapter adapter, View view, final int position)->{
            List<ItemList> list = new ArrayList<>();
            list.add(new ItemList("编辑"));

            // The record is read fresh from the database and the same object is reused by the
            // toggle case.
            QuickMenuSql qms = LitePal.find(QuickMenuSql.class,mList.get(position).id);
            if( qms.isHide() )  list.add(new ItemList("启用"));
            else list.add(new ItemList("禁用"));

            list.add(new ItemList("删除"));
            list.add(new ItemList("导出文件"));
            list.add(new ItemList("生成口令"));

            DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), list, type->{
                switch (type) {
                    // 编辑
                    case 0: {
                        open(mList.get(position).id);
                        break;
                    }
                    // 禁用启用
                    case 1:{
                        // The toggle is saved, then only this row's label is changed and redrawn,
                        // without reloading the whole list.
                        qms.setHide(!qms.isHide());
                        qms.save();
                        if (qms.isHide())
                            mList.get(position).name = "[禁用] " + qms.getName();
                        else
                            mList.get(position).name = qms.getName();
                        mList.re(position);
                        break;
                    }
                    // 删除
                    case 2: {
                        // The row is deleted from the database and removed from the adapter by
                        // position, with no reload.
                        LitePal.delete(QuickMenuSql.class, mList.get(position).id);
                        mList.delItem(position);
                        break;
                    }

                    // 导出文件
                    case 3: {
                        // outFile runs only after the storage write permission is granted.
                        Pw.get(d->{
                            if(d)QuickMenuUtils.outFile(ctx,mList.get(position).id);
                            else M.echo("导出失败，没有文件读出权限！");
                        },"android.permission.WRITE_EXTERNAL_STORAGE");
                        break;
                    }

                    // 口令导出
                    case 4 : {
                        QuickMenuSql fun = LitePal.find(QuickMenuSql.class,mList.get(position).id);
                        Gson gson = new Gson();
                        // Serialised in the same JSON form that install_code accepts, then wrapped
                        // with the entry name and shown.
                        String code = gson.toJson(fun);
                        KoulingUtils.dia(ctx,KoulingUtils.enQuick(fun.getName(),code));
                        break;
                    }



                }

            });

        });

        addView("快捷菜单",mRoot,0);

    }

    private void inin(){
        ((Switch)mRoot.findViewById(R.id.ban)).setChecked(MSetupUtils.canDisplayQuickMenuButtion());

        // The default is the empty string, for which Gson returns null, so on first use the else
        // branch starts with a fresh QuickMenuItem.
        menuItem = new Gson().fromJson(MSetupUtils.get(MSetupKeys.QuickMenuNzValue,""),QuickMenuItem.class);
        if( menuItem != null ){
            ((Switch)mRoot.findViewById(R.id.re)).setChecked(menuItem.re);
            ((Switch)mRoot.findViewById(R.id.by)).setChecked(menuItem.by);
            ((Switch)mRoot.findViewById(R.id.lm)).setChecked(menuItem.lm);
            ((Switch)mRoot.findViewById(R.id.ar)).setChecked(menuItem.ar);
            ((Switch)mRoot.findViewById(R.id.np)).setChecked(menuItem.np);
            ((Switch)mRoot.findViewById(R.id.res)).setChecked(menuItem.res);
            ((Switch)mRoot.findViewById(R.id.read)).setChecked(menuItem.read);
        } else {
            menuItem = new QuickMenuItem();
        }

        // Each row keeps the record id for the item actions, with a "[禁用]" prefix when hidden and
        // a subtitle "action[scope]", e.g. orType 10 with inType 1 gives "打开网页[网页]".
        mList.clear();
        List<QuickMenuSql> list =  LitePal.findAll(QuickMenuSql.class);
        for(QuickMenuSql file : list){
            // 项目名称
            String name = file.getName();
            if( file.isHide() ) name = "[禁用]"+name;
            // 解析类型
            String orType = QuickMenuUtils.valueOrType(file.getOrType(),file.getInType())+"["+QuickMenuUtils.valueInType(file.getInType())+"]";
            mList.add(new ItemList(file.getId(),name,orType));
        }

    }


    /**
     * 打开一个快捷项菜单
     * @param qid
     */
    private void open(int qid){
        // 快捷项目窗口
        QuickItemVv i_vv = new QuickItemVv(s -> {
            // 重新加载数据
            if(s != null) {
                // Only a non-null result reloads; the switch states are saved first because inin
                // overwrites menuItem from the setting.
                MSetupUtils.set(MSetupKeys.QuickMenuNzValue, new Gson().toJson(menuItem));
                inin();
            }
        });
        i_vv.banDiss();
        i_vv.show();
        i_vv.inin(qid);
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show, so every showing refreshes the switches and the list from
        // storage.
        inin();
    }
}
