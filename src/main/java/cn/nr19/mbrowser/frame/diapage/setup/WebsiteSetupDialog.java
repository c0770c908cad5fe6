/*
 * Edits the settings for one site, keyed by the sub-domain passed to setUrl, together with the
 * ad-block rules that apply to its domain. setUrl must run before the dialog initializes, because
 * init reads the stored URL through inin for the title, the host lookup and the rule query. Host
 * options live in a LitePal HostSql record: an existing record fills the rows, a missing one is
 * created in memory, and every change saves it. The rule list is rebuilt on a background thread
 * after each add, edit or toggle, and a counter drops rows from any reload that has been
 * superseded.
 */
package cn.nr19.mbrowser.frame.diapage.setup;

import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.Adg;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.sql.HostSql;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage3;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import org.litepal.LitePal;

public class WebsiteSetupDialog extends DiaPage3 {

    /**
     * Holds the sub-domain from setUrl. It serves as the dialog title, the host key for the
     * HostSql lookup, and the default text of a new rule.
     */
    private String nWebsiteUrl;

    private View mRoot;
    private EdListView mSetList;
    private IListView mAdgList;

    private boolean isUpdata;
    /**
     * Counts rule-list reloads so that rows posted by an older reload thread can be recognised and
     * dropped.
     */
    private int nRuleLoad;

    /**
     * When the host has no record yet, this one is created unsaved and is first written by the
     * first change below.
     */
    private HostSql nHostSql;

    @Override
    protected void init() {
        super.init();
        mRoot = View.inflate(ctx, R.layout.setup_website_g2,null);
        mSetList = mRoot.findViewById(R.id.setList);
        // Positions 0 to 4 here must match both the switch cases below and the indices filled in
        // inin.
        mSetList.add(new EdListItem(9,"独立UA"));
        mSetList.add(new EdListItem(2,"无图模式"));
        mSetList.add(new EdListItem(2,"禁用 Javascript"));
        mSetList.add(new EdListItem(2,"禁用唤醒外部应用"));
        mSetList.add(new EdListItem(2,"不对该网站拦截"));



        // 独立UA
        mSetList.nAdapter.setOnItemClickListener(( adapter,  view,  position)->{
            switch (position) {
                case 0:
                    // The entered UA is stored on the record and saved right away, then the row is
                    // redrawn.
                    DiaTools.input(ctx, "独立UA", "ua", nHostSql.getUa(), (value, s)->{
                        mSetList.get(position).value = value;
                        nHostSql.setUa(value);
                        nHostSql.save();
                        mSetList.re(position);
                    });
                    break;
            }
        });

        // 开关
        mSetList.nAdapter.setOnSwitchCheckedChangeListener((b,p)->{
            switch (p) {
                case 1 :
                    nHostSql.enableNoPic = b;
                    nHostSql.save();
                    break;
                case 2:
                    nHostSql.disableJavascript = b;
                    nHostSql.save();
                    break;
                case 3:
                    nHostSql.disableThirdUrl = b;
                    nHostSql.save();
                    break;
                case 4:
                    nHostSql.disableAdblock = b;
                    nHostSql.save();
                    break;
            }
        });


        // 广告拦截规则
        mRoot.findViewById(R.id.addrule).setOnClickListener(view -> {
            // The editor starts with "||" followed by the site's host.
            TextEditor.show(TextEditor.TIPS_AD,
                    "添加规则","||" + nWebsiteUrl, s -> {
                if(J.empty2(s)) {
                    return;
                }
                // When the rule is left unchanged it covers the whole site, so the user must
                // confirm first. Button 0 is "确认".
                if(s.equals("||" + nWebsiteUrl)) {
                    DiaTools.text(ctx,
                            "注意：此规则会让你这个网页完全加载不了，是否确认？",
                            "确认", "取消", (which, dialog) -> {
                        if(which == 0) {
                            AdgPut.addRule(s);
                            ininRuleList();
                        }
                    });
                }else {
                    AdgPut.addRule(s);
                    ininRuleList();
                }
            });
        });

        // 广告拦截列表
        mAdgList = mRoot.findViewById(R.id.rulelist);
        mAdgList.inin(R.layout.item_i_auto_height);
        mAdgList.nAdapter.setOnItemClickListener((adapter, view, position)->{

            AdgItem item = (AdgItem) mAdgList.get(position).obj;

            // The flag b on a row selects the menu label. A true value offers "恢复可用", which
            // matches case 1 calling stop when b turns true.
            String poName  =  mAdgList.get(position).b ? "恢复可用" : "停用";

            DiaTools.redio_mini(ctx,mAdgList.nDownX,UView.getY(view), which -> {
                switch (which) {
                    // 编辑
                    case 0:
                        // Blank text is rejected with a message. Otherwise the rule is rewritten
                        // and the whole list is reloaded.
                        TextEditor.show("编辑", item.regO, s -> {
                            if(J.empty2(s)) {
                                App.echo("值不可为空");
                                return;
                            }
                            App.showLoadingDialog();
                            AdgPut.reRule(item,s);
                            ininRuleList();
                            App.closeLoadingDialog();
                        });
                        break;
                    case 1:
                        App.showLoadingDialog();
                        // b is flipped first, and its new value decides between stop and resume.
                        mAdgList.get(position).b = !mAdgList.get(position).b;
                        if( mAdgList.get(position).b) {
                            AdgPut.stop(item);
                        }else {
                            AdgPut.resume(item);
                        }
                        ininRuleList();
                        App.closeLoadingDialog();
                        break;
                    case 2:
                        DiaTools.text(ctx,
                                "删除后不可恢复（如需暂时停用测试，可选择停用），是否确认删除", "确认", "取消", (which1, dialog) -> {
                            if(which1 == 0) {
                                App.showLoadingDialog();
                                // After deletion only this row is removed from the list, and no
                                // reload takes place.
                                AdgPut.del(item);
                                App.closeLoadingDialog();
                                mAdgList.delItem(position);
                            }
                        });
                        break;
                }
            },new String[]{"编辑",poName,"删除"});

        });

        setView(mRoot);
        inin();
    }

    private void  inin() {
        // Runs once from init, after the root view and both lists exist. The rows it fills must
        // already have been added.
        setName(nWebsiteUrl);

        nHostSql = LitePal.where("host=?",nWebsiteUrl)
                .findFirst(HostSql.class);
        if(nHostSql == null) {
            nHostSql = new HostSql();
            nHostSql.setHost(nWebsiteUrl);
        }else{
            // The row values are copied from the stored record only when one exists. A new host
            // keeps the rows' default values.
            mSetList.get(0).value = nHostSql.getUa();
            mSetList.get(1).value = UText.to(nHostSql.enableNoPic);
            mSetList.get(2).value = UText.to(nHostSql.disableJavascript);
            mSetList.get(3).value = UText.to(nHostSql.disableThirdUrl);
            mSetList.get(4).value = UText.to(nHostSql.disableAdblock);
            mSetList.re();
        }

        ininRuleList();
    }

    private void ininRuleList() {
        // Only the latest reload adds its rows.
        final int load = ++nRuleLoad;
        // The list is cleared on the calling thread before the worker starts, so rows from an
        // earlier load disappear right away.
        mAdgList.clear();

        // Rows are built on a background thread and appended on the UI thread. Rules are looked up by the domain name,
        // while the host record uses the full value stored by setUrl.
        Thread thread = new Thread(() -> {

            for(AdgItem item : Adg.getList(UUrl.getDomainName(nWebsiteUrl))) {
                ItemList itemList = new ItemList();
                itemList.msg = item.regO;
                itemList.obj = item;
                // A rule with id 0 is labelled as a local custom rule. Other ids are resolved to
                // their rule file's name, and "未知位置" is used when no file matches.
                if(item.id == 0) {
                    itemList.name = "本地自定义";
                }else {
                    AdgFileItem adgFileItem = AdgPut.getFileRuleItem(item.id);
                    if(adgFileItem == null) {
                        itemList.name = "未知位置";
                    }else {
                        itemList.name = adgFileItem.name;
                    }
                }
                mRoot.post(() -> {
                    // For example, if two reloads start back to back, they take load values 1 and
                    // 2. The rows from the first thread then find nRuleLoad == 2 and are skipped.
                    if(load == nRuleLoad) mAdgList.add(itemList);
                });

            }
        });
        thread.start();
    }


    public void setUrl(String url) {
        // Only the sub-domain of the given URL is kept, and it becomes the key for both the host
        // record and the rules.
        nWebsiteUrl = UUrl.getSonDomain(url);
    }
}
