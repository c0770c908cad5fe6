/*
 * Lists every rule of one rule file, both stopped and active, and lets the user edit, delete, stop
 * or resume single rules, or change all of them at once. The opener must set ruleFileId before the
 * dialog is shown. init resolves that id to nFileItem and dismisses with a notice when no file
 * matches. The top-bar menu and the first load run AdgPut work on background threads and rebuild
 * the list through ininList. Row actions update only the affected row.
 */
package cn.nr19.mbrowser.view.diapage.ad;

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
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.List;

public class AdgRuleFileManagerDialog extends DiaPage3 {

    /**
     * Resolved from ruleFileId in init. The top-bar menu reads its id, so that menu only works
     * after the lookup has succeeded.
     */
    public AdgFileItem nFileItem;

    private IListView mList;

    /**
     * Set by the opener before show. ininList reads the rules for this id.
     */
    public int ruleFileId;

    @Override
    protected void init() {
        super.init();

        mView.findViewById(R.id.add).setVisibility(View.VISIBLE);
        ((ImageView)mView.findViewById(R.id.add)).setImageResource(R.mipmap.ic_menu_more);
        mView.findViewById(R.id.add).setOnClickListener(view -> {
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), choice -> {
                if ( choice == 0 ) {
                    App.showLoadingDialog();
                    new Thread( () -> {
                        // Both bulk actions rebuild the whole list afterwards, because any row's
                        // checkbox state may have changed.
                        AdgPut.resumeAll(nFileItem.id);
                        ininList();
                        App.closeLoadingDialog();
                    }).start();
                } else if ( choice == 1 ) {
                    App.showLoadingDialog();
                    new Thread( () -> {
                        AdgPut.delAdgRuleList(nFileItem.id, 1);
                        ininList();
                        App.closeLoadingDialog();
                    }).start();
                }
            }, "全部启用","全部停用");
        });

        mList = new IListView(ctx);
        mList.inin(R.layout.adg_item);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
                    DiaTools.redio_mini(ctx, mList.nDownX, UView.getY(view), action -> {
                        if ( action == 0 ) {
                            TextEditor.show(ctx, TextEditor.TIPS_AD,
                                    "规则编辑", mList.get(position).name, name -> {
                                        App.showLoadingDialog();
                                        // The edited text is stored for the rule first. The row
                                        // label is then updated to match and redrawn.
                                        AdgPut.reRule((AdgItem) mList.get(position).obj, name);
                                        App.closeLoadingDialog();
                                        mList.get(position).name = name;
                                        mList.re(position);
                                    });
                        } else if ( action == 1 ) {
                            DiaTools.text(ctx, null, "删除确认", "确定", "取消", (which, dialogInterface) -> {
                                if ( which == 0 ) {
                                    AdgPut.del((AdgItem) mList.get(position).obj);
                                    mList.delItem(position);
                                }
                            });
                        }
                    },"编辑","删除");
                });
        mList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
                    // Only the check view reacts. Its new checked state is stored in select and
                    // decides whether the rule is resumed or stopped. A row without an AdgItem
                    // only changes the flag.
                    if ( view.getId() == R.id.check ) {
                        App.showLoadingDialog();
                        boolean is = ((CheckBox)view).isChecked();
                        mList.get(position).select = is;
                        AdgItem item = (AdgItem) mList.get(position).obj;
                        if ( item != null ) {
                            if ( is ) AdgPut.resume(item);
                            else AdgPut.stop(item);
                        }
                        mList.re(position);
                        App.closeLoadingDialog();
                    }
                });
        setView(mList);

        nFileItem = AdgPut.getFileRuleItem(ruleFileId);
        if ( nFileItem == null ) {
            dismiss();
            App.echo("操作有误");
            return;
        }
        // 显示名称
        setName(nFileItem.name);

        mList.clear();

        // 显示规则列表
        App.showLoadingDialog();
        new Thread( () -> {
            ininList();
            App.closeLoadingDialog();
        }).start();
    }

    private void ininList() {
        // Clears first, so repeated calls from the menu never duplicate rows.
        mList.clear();
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Stopped rules are added first with select false. Active rules then arrive through the
        // callback with select true. As a result, stopped rules sit at the top and each checkbox
        // mirrors its rule's state. The view is refreshed once, after both passes.
        List<AdgItem> list =  AdgPut.getStopAdgRuleList(ruleFileId);
        for (  AdgItem item : list ) {
            IListItem item1 = new IListItem(item.id,item.regO);
            item1.obj = item;
            item1.select = false;
            mList.add2(item1);
        }
        AdgPut.getAdgRuleList(ruleFileId, item -> {
            IListItem item1 = new IListItem(item.id,item.regO);
            item1.select = true;
            item1.obj = item;
            mList.add2(item1);
        });

        mList.re();
    }

}
