/*
 * Builds the ad-filter settings page: a master blocking switch, four boolean options saved through
 * MSetupUtils, and a list of user rules stored as AdSql rows through LitePal. onStart inflates the
 * layout and wires every listener, then calls reData, which reads the settings and database back
 * into the widgets. mList and settingList must be assigned, and the four switch rows added, before
 * reData runs, because reData indexes settingList 0 to 3. Adding, editing, deleting, exporting or
 * clearing rules writes to the AdSql table first and then reloads the list through reData.
 */
package cn.nr19.mbrowser.ui.diapage.setup.ad;

import android.view.View;
import android.widget.Switch;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.cn.Pw;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.abp.AdsUtils;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.AdSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import java.util.List;

import org.litepal.LitePal;

/**
 * 广告过滤设置
 */
public class AdSetupDialog extends DiaPage {

    private View mRoot;
    private IListView mList;
    private EdListView settingList;
    /**
     * Set to true by nearly every user action on this page and never reset here. Because
     * setChecked in reData fires the master switch listener when the stored value differs from the
     * switch's current state, loading a stored true also sets it.
     */
    public boolean isChange = false;
    @Override
    public void onStart() {
        mRoot = View.inflate(ctx,R.layout.setup_ad,null);
        addView("广告过滤",mRoot,0);

        mRoot.findViewById(R.id.addrule).setOnClickListener(v -> {
            addRelu();
        });
        // The flag is raised as soon as the menu opens, before any option is chosen.
        mRoot.findViewById(R.id.rulemore).setOnClickListener(v -> {

            isChange = true;

            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), i -> {
                switch (i) {
                    case 0:
                        {
                            // Export needs at least one rule; with an empty list only a message is
                            // shown.
                            if(mList.size() < 1) {
                                M.echo("还没有添加规则");
                                return;
                            }
                            // Each row's msg is followed by a newline, so two rules give two
                            // lines, each ending in a line break.
                            StringBuilder builder = new StringBuilder();
                            for (ItemList rs :mList.getList()) {
                                builder.append(rs.msg);
                                builder.append("\n");
                            }
                            // The name comes from the current time at second precision, so two
                            // exports in the same second produce the same file name.
                            String date = Fun.时间_时间戳到日期文本(System.currentTimeMillis(), "MM-dd HH:mm:ss", false);
                            String flie = "AdRule "+date+".txt";
                            AdsUtils.addRuleFile(ctx,flie,builder.toString(), null);
                            // The new file is registered with AdsUtils first, so the upAdRule call
                            // on ctx runs after it exists.
                            ctx.upAdRule();

                            // Answer 0 clears both the view and every AdSql row. The storage copy
                            // below is attempted whatever the answer.
                            M.echo2(ctx,"生成文件成功并已加入《规则文件》中启用，是否清空当前列表。",(i1, di1) -> {
                                if(i1 == 0) {
                                    mList.clear();
                                    LitePal.deleteAll(AdSql.class);
                                }
                                // The copy to MyApp.config.outPath is written only when write
                                // permission is granted; otherwise a message is shown.
                                Pw.get(yes -> {
                                    if(yes) {
                                        UFile.addDir(MyApp.config.outPath);
                                        UFile.outTextFile(MyApp.config.outPath,flie,builder.toString());
                                        M.echo2("规则文件已保存至： " +MyApp.config.outPath+"/"+flie+" " );
                                    }else{
                                        M.echo2("保存到存储卡目录失败，没有文件读写权限。");
                                    }
                                },"android.permission.WRITE_EXTERNAL_STORAGE");
                            });

                        }
                        break;
                    case 1:
                        M.echo2(ctx,"清空确认",(i1, di1) -> {
                            if(i1 == 0) {
                                if(i1 == 0) {
                                    mList.clear();
                                    LitePal.deleteAll(AdSql.class);
                                }
                            }
                        });
                        break;
                    case 2:
                        // Batch import opens the same rule-file dialog as the settings row at
                        // position 4.
                        new AdRuleFileDialog().show();
                        break;
                }
            }, new String[]{"生成规则文件","清空规则列表","批量导入"});
        });

        mList = mRoot.findViewById(R.id.list);
        mList.inin(R.layout.item_i);
        // Edit and delete both use the database id of the tapped row. Delete removes the row from
        // the database first, then from the view at the same position.
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), i -> {
                isChange = true;
                switch (i) {
                    case 0:
                        editRule(mList.get(position).id);
                        break;
                    case 1:
                        LitePal.delete(AdSql.class,mList.get(position).id);
                        mList.delItem(position);
                        break;
                }
            }, new String[]{"编辑","删除"});
        });

        settingList = mRoot.findViewById(R.id.ls1);
        settingList.inin();
        // Rows 0 to 3 are switches whose switch listener index i maps to the settings keys below.
        // Their "false" values are placeholders that reData overwrites.
        settingList.add(new EdListItem(2, "百隐（可能误杀）","false"));
        settingList.add(new EdListItem(2, "流氓（绝对误杀）","false"));
        settingList.add(new EdListItem(2, "启用规则文件","false"));
        settingList.add(new EdListItem(2, "显示过滤信息","false"));

        // Row 4 is not a switch; only the item-click listener below reacts to it.
        settingList.add(new EdListItem(5, "管理规则文件"));

        settingList.nAdapter.setOnSwitchCheckedChangeListener((isChecked, i) -> {
            isChange = true;
            switch (i) {
                case 0:
                    MSetupUtils.set(MSetupKeys.ad百隐启用,isChecked);
                    break;
                case 1:
                    MSetupUtils.set(MSetupKeys.ad流氓启用,isChecked);
                    break;
                case 2:
                    MSetupUtils.set(MSetupKeys.ad规则文件启用,isChecked);
                    break;
                case 3:
                    MSetupUtils.set(MSetupKeys.ad显示提示,isChecked);
                    break;
            }
        });

        settingList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch (position) {
                case 4:
                    isChange = true;
                    new AdRuleFileDialog().show();
                    break;
            }
        });

        Switch sg = mRoot.findViewById(R.id.noad);
        sg.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isChange = true;
            MSetupUtils.set(MSetupKeys.ad拦截启用,isChecked);
        });

        // This runs last, so it fills widgets whose listeners are already attached.
        reData();
    }

    private void addRelu() {
        TextEditor.show(TextEditor.TIPS_AD,"添加规则","",text -> {
            // Empty input adds nothing. Otherwise AdsUtils stores the rule, and the list is
            // rebuilt from the database.
            if ( J.empty(text)) return;
            AdsUtils.addRule(text);
            isChange = true;
            reData();
        });
    }

    private void reData() {

        Switch sg = mRoot.findViewById(R.id.noad);

        sg.setChecked(MSetupUtils.get(MSetupKeys.ad拦截启用,false));

        // Each setting defaults to false when it is unset, and UText.to turns the boolean into the
        // text the switch rows use. re() redraws them.
        settingList.get(0).value = UText.to(MSetupUtils.get(MSetupKeys.ad百隐启用,false));
        settingList.get(1).value = UText.to(MSetupUtils.get(MSetupKeys.ad流氓启用,false));
        settingList.get(2).value = UText.to(MSetupUtils.get(MSetupKeys.ad规则文件启用,false));
        settingList.get(3).value = UText.to(MSetupUtils.get(MSetupKeys.ad显示提示,false));

        settingList.re();

        /**
         * 刷新addblock 列表
         */
        mList.clear();
        // The list is cleared and rebuilt from every AdSql row. A row with an empty host is shown
        // as "*".
        List<AdSql> rs = LitePal.findAll(AdSql.class);
        for(AdSql item :rs) {
            String host = item.host;
            if(J.empty(host)) host = "*";
            mList.add(new ItemList(item.id,host,item.rule));
        }
    }

    private void editRule(int id) {
        // The row is looked up again by id, so the editor starts from the stored rule text.
        AdSql sql = LitePal.find(AdSql.class, id);
        TextEditor.show(TextEditor.TIPS_AD,"编辑",sql.rule,text -> {
            // Empty text is refused with a hint to use delete. Unchanged text is ignored, so
            // AdsUtils.reRule and the reload run only on a real change.
            if (J.empty(text)) {
                M.echo("内容为空，若需要删除请单击删除");
                return;
            }
            if ( text.equals(sql.rule)) return;
            AdsUtils.reRule(sql,text);
            reData();
        });
    }
}
