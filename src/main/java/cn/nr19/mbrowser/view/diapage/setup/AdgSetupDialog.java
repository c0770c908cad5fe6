/*
 * Builds the ad-blocking settings page from two lists. The header list holds switches and entries
 * tied to stored settings. The rule list is filled from AdgPut, with stopped rules first and
 * active rules after. Editing, deleting and adding rules go through AdgPut and then call refresh;
 * enabling or disabling a rule goes through AdgPut and re-reads the count. refresh re-reads the
 * rule count on the calling thread and rebuilds the rule list on a worker thread. A shared loadId
 * lets only the newest rebuild reach the screen, so overlapping refreshes never mix their rows.
 */
package cn.nr19.mbrowser.view.diapage.setup;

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
import cn.nr19.mbrowser.view.diapage.ad.AdgRuleFileSetupDialog;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

public class AdgSetupDialog extends DiaPage3 {


    /**
     * Header rows. The listener positions 0 to 4 follow the order in which init adds the rows, so
     * inserting a row shifts every case after it.
     */
    private EdListView mSetList;

    /**
     * Rule rows. Each row's obj holds its AdgItem, and select tells whether the rule is active.
     */
    private IListView mRuleList;

    @Override
    protected void init() {
        super.init();

        View view = View.inflate(ctx,R.layout.setup_adg,null);

        mSetList = view.findViewById(R.id.headList);
        mSetList.inin();
        // Each switch row shows the stored value. enableAdg and enableAdgTips default to true, and
        // enableLM defaults to false.
        mSetList.add(new EdListItem(2,"开启拦截", UText.to(MSetupUtils.get(MSetupNames.enableAdg,true))));
        mSetList.add(new EdListItem(2,"显示拦截信息", UText.to(MSetupUtils.get(MSetupNames.enableAdgTips,true))));
        mSetList.add(new EdListItem(2,"开启流氓拦截（100%误杀，慎用）", UText.to(MSetupUtils.get(MSetupNames.enableLM,false))));
        mSetList.add(new EdListItem(5,"Adblock规则文件"));
        // Placeholder until ininRuleCount fills it in. ininRuleCount writes to position 4, so this
        // row must stay fifth.
        mSetList.add(new EdListItem(6,"当前启用的规则数","加载中"));
        mSetList.nAdapter.setOnSwitchCheckedChangeListener((isCheck, position) -> {
            switch (position){
                case 0:
                    // The main switch saves the setting and re-initialises Adg off the UI thread.
                    // It then reloads on the UI thread, so the count and the list reflect the new
                    // state.
                    App.thread(()->{
                        MSetupUtils.set(MSetupNames.enableAdg,isCheck);
                        Adg.enable = isCheck;
                        Adg.inin();
                        App.uiThread(()->{
                            refresh(true);
                        });
                    });
                    break;
                case 1:
                    // Sets the in-memory flag as well as the stored one, so the change takes
                    // effect without a reload.
                    AppConfig.enableAdblockTips = isCheck;
                    MSetupUtils.set(MSetupNames.enableAdgTips,isCheck);
                    break;
                case 2:
                    // Only stored; no in-memory flag is set here.
                    MSetupUtils.set(MSetupNames.enableLM,isCheck);
                    break;
            }
        });
        mSetList.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            switch (position){
                case 3:
                    AdgRuleFileSetupDialog d = new AdgRuleFileSetupDialog();
                    // Re-reads the count when the rule-file dialog closes, so the count row
                    // follows any change made there.
                    d.nDismissListener = is -> {
                        ininRuleCount();
                    };
                    d.setExitPatentDialogEventListener(is -> {

                    });
                    d.show(App.getAty().getSupportFragmentManager(),null);
                    break;
                case 4:
                    // Tapping the count row forces a full reload.
                    refresh(true);
                    break;
            }
        });


        mRuleList = view.findViewById(R.id.rulelist);
        mRuleList.inin(R.layout.adg_item);
        mRuleList.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // The menu opens at the touch x and the row's y. which is 0 for edit and 1 for delete,
            // matching the order of the label array.
            DiaTools.redio_mini(ctx, mRuleList.nDownX, UView.getY(view1), which -> {
                switch (which){
                    case 0:     // 编辑
                        TextEditor.show(ctx, TextEditor.TIPS_AD, "规则编辑", mRuleList.get(position).name, s -> {
                            // obj is the AdgItem that ininRuleList put on the row. The edited text
                            // replaces that rule, then the list is rebuilt.
                            AdgPut.reRule((AdgItem)mRuleList.get(position).obj,s);
                            refresh(true);
                        });
                        break;
                    case 1:     // 删除
                        DiaTools.text(ctx, null, "删除确认", "确定", "取消", (which1, dialogInterface) -> {
                            // Only 0 is treated as confirmation; any other button leaves the rule
                            // in place.
                            if (which1 == 0){
                                AdgPut.del((AdgItem) mRuleList.get(position).obj);
                                refresh(true);
                            }
                        });
                        break;
                }
            }, new String[]{"编辑", "删除"});
        });
        mRuleList.nAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            switch (view1.getId()){
                case R.id.check:
                    App.showLoadingDialog();
                    // The checkbox has already toggled, so its state is the one wanted. It is
                    // copied onto the row so that redrawing keeps it.
                    boolean b = ((CheckBox)view1).isChecked();
                    mRuleList.get(position).select = b;
                    AdgItem item = (AdgItem) mRuleList.get(position).obj;
                    // A row without an AdgItem is only redrawn.
                    if (item != null){
                        // 添加或停用
                        if (b){
                            AdgPut.resume(item);
                        }else{
                            AdgPut.stop(item);
                        }
                        // Only the count is re-read; the list is not rebuilt, so the row keeps its
                        // place until the next refresh.
                        ininRuleCount();
                    }
                    mRuleList.re(position);
                    App.closeLoadingDialog();
                    break;
            }
        });


        // addrule
        view.findViewById(R.id.addrule).setOnClickListener(v -> {
            TextEditor.show(ctx, TextEditor.TIPS_AD, "添加规则", "", s -> {
                if (J.empty2(s))return;

                // Splits on either CR or LF, giving one rule per line. A CR LF pair leaves an
                // empty piece between the two, so each piece is checked with J.empty2 before it
                // goes to AdgPut.addRule.
                String[] res = s.split("\r|\n");
                for (String r : res){
                    if (!J.empty2(r))
                        AdgPut.addRule(r);
                }

                refresh(true);
            });
        });

        // rulemore
        view.findViewById(R.id.rulemore).setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), which -> {
                switch (which){
                    case 0:     // 生成规则文件
                        // Needs at least one row; with none, a message is shown and the menu
                        // handler returns.
                        if (mRuleList.size() < 1){
                            App.echo("还没有添加规则");
                            return;
                        }

                        StringBuilder builder = new StringBuilder();
                        for (IListItem item : mRuleList.getList()){
                            builder.append(item.msg);
                            builder.append("\n");
                        }

                        break;
                    case 1:
                        DiaTools.text(ctx, "清空确认", (which1, dialogInterface) -> {
                            if (which1 == 0){
                                App.showLoadingDialog();
                                // Uses the same 0 that ininRuleList reads with, then empties the
                                // list directly instead of reloading.
                                AdgPut.delFile(0);
                                mRuleList.clear();
                                App.closeLoadingDialog();
                            }
                        });
                        break;
                }
            }, new String[]{"生成规则文件", "清空规则列表"});
        });




        setView(view);

        setName("广告拦截");

        // The first load passes false, so no loading dialog opens, though the worker still calls
        // closeLoadingDialog when it finishes.
        refresh(false);


    }
    // 刷新规则
    private void refresh(boolean e){
        // e decides whether a loading dialog covers the reload. The finally below closes it even
        // if building the rows throws.
        if (e) App.showLoadingDialog();
        ininRuleCount();
        // The loading dialog closes once the rows have been posted to the list.
        App.thread(() -> {
            try {
                ininRuleList();
            } finally {
                App.closeLoadingDialog();
            }
        });
        App.log("ccc");
    }

    /**
     * Shows Adg.getRuleSize in row 4, or 统计中 while it returns -1, then redraws only that row.
     */
    private void ininRuleCount(){
        App.log("111");
        int i = Adg.getRuleSize();
        App.log("222");
        if (i == -1){
            mSetList.get(4).value = "统计中";
        }else{
            mSetList.get(4).value =  UText.to(Adg.getRuleSize());
        }
        App.log("333");
        mSetList.re(4);
        App.log("444");
    }

    /**
     * Incremented by each ininRuleList call. It is volatile so that the UI-thread check sees the
     * value written from the worker.
     */
    private volatile int loadId = 0;

    private void ininRuleList(){
        // Rows are collected here, then the list is cleared and filled on the UI thread; only the
        // latest load is applied.
        final int id = ++loadId;
        final List<IListItem> stopList = new ArrayList<>();
        final List<IListItem> activeList = new ArrayList<>();

        // Stopped rules are marked select false. Active rules arrive through a callback and are
        // marked true.
        for (AdgItem item : AdgPut.getStopAdgRuleList(0)){
            IListItem li = new IListItem(item.id,item.regO);
            li.obj = item;
            li.select = false;
            stopList.add(li);
        }

        AdgPut.getAdgRuleList(0, item -> {
            IListItem li = new IListItem(item.id,item.regO);
            li.obj = item;
            li.select = true;
            activeList.add(li);
        });

        ctx.runOnUiThread(() -> {
            if (id != loadId) return;
            mRuleList.clear();
            // Stopped rows are added before active ones, so they head the list.
            for (IListItem li : stopList) mRuleList.add(li);
            for (IListItem li : activeList) mRuleList.add2(li);
            mRuleList.re();
        });
    }





}
