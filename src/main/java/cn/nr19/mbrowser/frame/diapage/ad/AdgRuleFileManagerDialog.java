/*
 * Shows every rule of one rule file as a checklist, with the file chosen by ruleFileId before the
 * dialog is shown. Stopped rules appear first, unchecked, followed by active rules, checked.
 * Ticking a box resumes or stops that rule, and tapping a row lets the user edit its text or
 * delete it. The top-right menu applies enable-all or disable-all to the whole file and then
 * reloads the list on a worker thread. Loading runs off the main thread behind the app's loading
 * dialog.
 */
package cn.nr19.mbrowser.frame.diapage.ad;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.List;

public class AdgRuleFileManagerDialog extends DiaPage3 {

    /**
     * Resolved from ruleFileId in init; the bulk menu actions use its id.
     */
    public AdgFileItem nFileItem;
    /**
     * Must be set by the caller before show, since init looks up the file by this id.
     */
    public int ruleFileId;
    private IListView mList;

    @Override
    protected void init() {
        super.init();
        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        ((ImageView) mView.findViewById(R.id.add)).setImageResource(R.mipmap.ic_menu_more);
        mView.findViewById(R.id.add).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), ii -> {

                switch (ii) {
                    case 0 :
                        //全部启用
                        App.showLoadingDialog();
                        new Thread(() -> {
                            // After a bulk change the whole list is rebuilt, so every checkbox
                            // reflects the stored state.
                            AdgPut.resumeAll(nFileItem.id);
                            ininList();
                            App.closeLoadingDialog();
                        }).start();
                        break;
                    case 1 :
                        App.showLoadingDialog();
                        //全部停用
                        new Thread(() -> {
                            AdgPut.delAdgRuleList(nFileItem.id,1);
                            ininList();
                            App.closeLoadingDialog();
                        }).start();
                        break;

                }
            }, new String[] {"全部启用", "全部停用"});

        });
        mList = new IListView(ctx);
        mList.inin(R.layout.adg_item);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), i -> {
                switch (i) {
                    case 0 :
                        //编辑
                        TextEditor.show(TextEditor.TIPS_AD, "规则编辑", mList.get(position).name, s -> {
                            App.showLoadingDialog();
                            AdgPut.reRule((AdgItem) mList.get(position).obj, s);
                            App.closeLoadingDialog();
                            mList.get(position).name = s;
                            mList.re(position);
                        });
                        break;
                    case 1 :
                        DiaTools.text(ctx, null, "删除确认", "确定", "取消", (ii, di) -> {
                            if (ii == 0) {
                                AdgPut.del((AdgItem) mList.get(position).obj);
                                // Here the row is removed outright, so later rows move up one
                                // position.
                                mList.delItem(position);
                            }
                        });
                        break;
                }
            }, new String[] {"编辑", "删除"});
        });
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.check :
                    App.showLoadingDialog();
                    CheckBox mbox = (CheckBox) view;
                    // The checkbox has already toggled when this runs, so isChecked gives the new
                    // wanted state: checked resumes the rule and unchecked stops it.
                    boolean ok = mbox.isChecked();
                    mList.get(position).select = ok;

                    AdgItem item = (AdgItem) mList.get(position).obj;
                    if (item != null) {
                        if (ok) {
                            AdgPut.resume(item);
                        } else {
                            AdgPut.stop(item);
                        }
                    }

                    mList.re(position);
                    App.closeLoadingDialog();
                    break;
            }
        });
        setView(mList);
        nFileItem = AdgPut.getFileRuleItem(ruleFileId);
        // An unknown id closes the dialog at once and skips loading.
        if (nFileItem == null) {
            dismiss();
            App.echo("操作有误");
            return;
        }
        setName(nFileItem.name);

        mList.clear();

        App.showLoadingDialog();
        new Thread(() -> {
            ininList();
            App.closeLoadingDialog();
        }).start();


    }

    /**
     * 重新加载此规则文件的规则列表
     */
    private void ininList () {
        // Clearing first keeps repeated reloads from stacking duplicate rows.
        mList.clear();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stopped rules are added first with select false. Active rules then arrive through the
        // callback with select true, and one re() shows both groups.
        List<AdgItem> l1 = AdgPut.getStopAdgRuleList(ruleFileId);
        for (AdgItem item : l1) {
            ItemList d= new ItemList(item.id, item.regO);
            d.obj = item;
            d.select = false;
            mList.add2(d);
        }

        AdgPut.getAdgRuleList(ruleFileId, item -> {
            ItemList d= new ItemList(item.id, item.regO);
            d.select = true;
            d.obj = item;
            mList.add2(d);
        });
        mList.re();
    }

}
