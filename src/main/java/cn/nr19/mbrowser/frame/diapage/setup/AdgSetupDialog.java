/*
 * Builds the ad-blocking settings page: a settings list with four switches, a rule-file row and a
 * rule-count row, and below it a list of every rule with edit, delete and stop/resume controls.
 * Switch and click handlers save choices through MSetupUtils and change rules through AdgPut, then
 * call refresh. refresh redraws the count row and reloads the rule list on a worker thread. Each
 * reload is tagged with loadId, so only the newest one replaces the list on the UI thread.
 * Handlers address rows by position, so they depend on the order in which rows are added.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.diapage.ad.AdgRuleFileSetupDialog;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

public class AdgSetupDialog extends DiaPage3 {

    /**
     * Settings list whose row positions 0 to 5 follow the order of the add calls in init; both
     * listeners switch on those positions.
     */
    private EdListView mSetList;

    private IListView mRuleList;

    @Override
    protected void init() {
        super.init();

        View v = View.inflate(ctx, R.layout.setup_adg_g2,null);

        mSetList = v.findViewById(R.id.headList);
        mSetList.inin();

        // Rows of type 2 carry switches and reach the checked-change listener as positions 0 to 3;
        // rows 4 and 5 are plain rows handled by the item-click listener.
        mSetList.add(new EdListItem(2,"开启拦截", UText.to(MSetupUtils.get(MSetupNames.enableAdg,true))));
        mSetList.add(new EdListItem(2,"显示拦截信息", UText.to(MSetupUtils.get(MSetupNames.enableAdgTips,true))));
        mSetList.add(new EdListItem(2,"开启百隐拦截（拦截弹窗，存在误杀）", UText.to(MSetupUtils.get(MSetupNames.enableBY,false))));
        mSetList.add(new EdListItem(2,"开启流氓拦截（100%误杀，慎用）", UText.to(MSetupUtils.get(MSetupNames.enableLM,false))));
        mSetList.add(new EdListItem(5,"管理规则文件",UText.to(MSetupUtils.get(MSetupNames.enableLM,false))));
        mSetList.add(new EdListItem(6,"当前启用的规则数", "加载中"));
        mSetList.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            switch (position){
                case 0://开启拦截
                    MSetupUtils.set(MSetupNames.enableAdg,isChecked);
                    // Turning the main switch saves the value, sets Adg.enable, re-runs Adg.inin
                    // and then refreshes with the loading dialog, so the count and the rule list
                    // are rebuilt after the change.
                    Adg.enable = isChecked;
                    Adg.inin();
                    refresh(true);
                    break;
                case 1://显示拦截信息
                    // Only this switch also updates an in-memory flag,
                    // AppConfig.enableAdblockTips; the two switches below are only saved.
                    AppConfig.enableAdblockTips = isChecked;
                    MSetupUtils.set(MSetupNames.enableAdgTips,isChecked);
                    break;
                case 2://百隐拦截
                    MSetupUtils.set(MSetupNames.enableBY,isChecked);
                    break;
                case 3://流氓拦截
                    MSetupUtils.set(MSetupNames.enableLM,isChecked);
                    break;
            }
        });

        mSetList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position){
                case 4:
                    AdgRuleFileSetupDialog dia = new AdgRuleFileSetupDialog();
                    // When the rule-file dialog is dismissed, only the count row is recomputed;
                    // the rule list is not reloaded here.
                    dia.nDismissListener = (b) ->{
                        ininRuleCount();
                    };
                    dia.setExitPatentDialogEventListener(new OnBooleanEvent() {
                        @Override
                        public void end(boolean b) {

                        }
                    });
                    dia.show(App.aty.getSupportFragmentManager(),null);
                    break;
                case 5://当前启用的规则数
                    refresh(true);
                    break;
            }
        });

        mRuleList = v.findViewById(R.id.rulelist);

        mRuleList.inin(R.layout.adg_item);

        mRuleList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Tapping a rule opens a small menu at the touch X and the row's Y; the chosen index
            // follows the labels array, with 0 for edit and 1 for delete.
            DiaTools.redio_mini(ctx, mRuleList.nDownX, UView.getY(view), s -> {
                switch (s){
                    case 0:
                        // The editor opens with the row's name filled in; the returned text
                        // replaces the rule held in the row's obj, and the page is refreshed.
                        TextEditor.show(TextEditor.TIPS_AD, "规则编辑", mRuleList.get(position).name, rule -> {
                            AdgPut.reRule((AdgItem) mRuleList.get(position).obj,rule);
                            refresh(true);
                        });
                        break;
                    case 1:
                        DiaTools.text(ctx, null, "删除确认", "确定", "取消", (_int, _dia) -> {
                            // Deletion runs only when the confirm callback reports 0; any other
                            // result leaves the rule in place.
                            if (_int == 0) {
                                AdgPut.del((AdgItem) mRuleList.get(position).obj);
                                refresh(true);
                            }
                        });
                        break;
                }
            }, new String[]{"编辑","删除"});
        });

        mRuleList.nAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // Only clicks on the check-box child react. The box's new state becomes the row's
            // select flag; the rule is resumed when checked or stopped when unchecked, and the
            // count row is recomputed. A row without an AdgItem only gets its flag changed and is
            // redrawn.
            if(view.getId() == R.id.check){
                App.showLoadingDialog();
                boolean b = ((CheckBox)view).isChecked();
                mRuleList.get(position).select = b;

                AdgItem adgItem = (AdgItem) mRuleList.get(position).obj;
                if (adgItem!= null){
                    if (b){
                        AdgPut.resume(adgItem);
                    } else {
                        AdgPut.stop(adgItem);
                    }
                    ininRuleCount();
                }
                mRuleList.re(position);
                App.closeLoadingDialog();
            }
        });

        v.findViewById(R.id.addrule).setOnClickListener(view -> {
            TextEditor.show(TextEditor.TIPS_AD, "添加规则", "", t -> {
                if(J.empty2(t)) return;
                // Splitting on a single \r or \n turns "a\r\nb" into "a", "" and "b"; the loop's
                // check skips the empty piece, so each non-blank line becomes one rule, and one
                // refresh follows the whole batch.
                String[] rules = t.split("\r|\n");
                for (final String rule : rules){
                    if(J.empty2(rule)) continue;
                    AdgPut.addRule(rule);
                }
                refresh(true);
            });
        });
        v.findViewById(R.id.rulemore).setOnClickListener(view -> {
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), pos -> {
                switch (pos){
                    case 0:
                        // The first menu entry needs at least one rule in the list; with none, it
                        // shows a message and returns.
                        if(mRuleList.size() < 1) {
                            App.echo("还没有添加规则");
                            return;
                        }
                        StringBuilder stringBuilder = new StringBuilder();
                        for (final ItemList item : mRuleList.getList()){
                            stringBuilder.append(item.msg);
                            stringBuilder.append("\n");
                        }
                        break;
                    case 1:
                        DiaTools.text(ctx, "清空确认", (code, dialog) -> {
                            // On confirmation the rule file is deleted through AdgPut.delFile(0),
                            // and the displayed list is emptied directly without a reload.
                            if(code == 0){
                                App.showLoadingDialog();
                                AdgPut.delFile(0);
                                mRuleList.clear();
                                App.closeLoadingDialog();
                            }
                        });
                        break;
                }
            }, new String[]{"生成规则文件","清空规则列表"});
        });
        setView(v);

        setName("广告拦截");

        // The first load runs without the loading dialog.
        refresh(false);

    }

    private void refresh(boolean isLoading){
        if(isLoading) App.showLoadingDialog();
        ininRuleCount();
        // ininRuleList starts its own thread even when called directly. With isLoading that thread
        // closes the dialog once the list has been filled.
        if (!isLoading) new Thread(() -> ininRuleList(false)).start();
        else ininRuleList(true);
    }

    private void ininRuleCount(){
        // A size of -1 is shown as "统计中" instead of a number; any other value is written as text
        // into row 5, and that row is redrawn.
        if(Adg.getRuleSize() == -1) mSetList.get(5).value = "统计中";
        else mSetList.get(5).value = UText.to(Adg.getRuleSize());
        mSetList.re(5);
    }

    int size = 0;

    /**
     * Each ininRuleList call increments this value, and a load whose captured id no longer matches
     * when its UI step runs is discarded. For example, two quick refreshes take ids 1 and 2, and
     * the first load's result is dropped whenever it reaches the UI thread after the second call
     * began.
     */
    private volatile int loadId = 0;

    private void ininRuleList(boolean isLoading){
        // Rows are collected off the UI thread, then the list is cleared and filled on the UI
        // thread; only the latest load is applied. Stopped rules (select=false) are added first,
        // then active ones (select=true), so stopped rules come first.
        final int id = ++loadId;
        new Thread(() -> {
          try {
            final List<ItemList> stopList = new ArrayList<>();
            final List<ItemList> activeList = new ArrayList<>();
            for (final AdgItem ruleItem :AdgPut.getStopAdgRuleList(0)){
                // Each row shows the rule's regO text and keeps the AdgItem in obj, which the
                // edit, delete and toggle handlers cast back from.
                ItemList iList = new ItemList(ruleItem.id,ruleItem.regO);
                iList.obj = ruleItem;
                iList.select = false;
                stopList.add(iList);
            }

            // Active rules arrive through a callback; each one increments size and becomes a
            // checked row.
            AdgPut.getAdgRuleList(0, ruleItem -> {
                size ++;
                ItemList iList = new ItemList(ruleItem.id,ruleItem.regO);
                iList.obj = ruleItem;
                iList.select = true;
                activeList.add(iList);
            });
            App.aty.runOnUiThread(() -> {
                if (id != loadId) return;
                mRuleList.clear();
                for (final ItemList item : stopList) mRuleList.add(item);
                for (final ItemList item : activeList) mRuleList.add2(item);
                App.log("mRuleList",mRuleList.size());
                mRuleList.re();
            });
          } finally {
            // The finally block closes the loading dialog from the worker thread, even if reading
            // the rules throws.
            if (isLoading) App.closeLoadingDialog();
          }
        }).start();
    }
}
