/*
 * Shows per-site settings and ad-block rules for the host set through setUrl, which must run
 * before init because inin reads nWebsiteUrl. The upper list binds a per-site UA and four switches
 * to a HostSql record found by host, or to a new one. Each change writes to that record and saves
 * it immediately. The lower list shows the rules matching the site's domain, built on a worker
 * thread and posted to the UI. Its rows can be edited, stopped or resumed, and deleted. The add
 * button opens an editor seeded with a rule for the host, and every change except deletion reloads
 * the rule list.
 */
package cn.nr19.mbrowser.view.diapage.setup;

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
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import org.litepal.LitePal;

public class WebsiteSetupDialog extends DiaPage3 {
    /**
     * Inflated root layout; also used to post rule rows back to the UI thread.
     */
    private View mRoot;
    /**
     * Sub-domain taken from the URL; serves as the HostSql lookup key and the dialog title.
     */
    private String nWebsiteUrl;
    private EdListView mSetList;
    private IListView mAdgList;
    /**
     * Null until inin runs; every settings handler writes through it.
     */
    private HostSql nHostSql;
    private boolean isUpdata;
    /**
     * Reload counter that lets posts from an outdated rule load recognise themselves and be
     * dropped.
     */
    private int nRuleLoad;



    @Override
    protected void init() {
        super.init();

        mRoot = View.inflate(ctx,R.layout.setup_website,null);
        mSetList = mRoot.findViewById(R.id.setList);
        mSetList.add(new EdListItem(9,"独立UA"));
        mSetList.add(new EdListItem(2,"无图模式"));
        mSetList.add(new EdListItem(2,"禁用 Javascript"));
        mSetList.add(new EdListItem(2,"禁用唤醒外部应用"));
        mSetList.add(new EdListItem(2,"不对该网站拦截"));

        mSetList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            switch ( position ) {
                case 0 :
                    // The dialog is pre-filled with the current UA, and the entered text is saved
                    // without any emptiness check.
                    DiaTools.input(ctx, "独立UA", "ua", nHostSql.getUa(), (text1, text2) -> {
                        mSetList.get(position).value = text1;
                        nHostSql.setUa(text1);
                        nHostSql.save();
                        mSetList.re(position);
                    });
                    break;
            }
        });
        // Switches sit at positions 1–4, because position 0 is the UA row handled by the item
        // click listener.
        mSetList.nAdapter.setOnSwitchCheckedChangeListener((isLog, position) -> {
            switch ( position) {
                case 1 :
                    nHostSql.enableNoPic=isLog;
                    nHostSql.save();
                    break;
                case 2:
                    nHostSql.disableJavascript = isLog;
                    nHostSql.save();
                    break;
                case 3:
                    nHostSql.disableThirdUrl=isLog;
                    nHostSql.save();
                    break;
                case 4:
                    nHostSql.disableAdblock = isLog;
                    nHostSql.save();
                    break;
            }
        });


        mRoot.findViewById(R.id.addrule).setOnClickListener(
                view -> {
                    // The seed "||host" blocks the whole site, so submitting it unchanged asks for
                    // confirmation first. Button 0 confirms; any other edited rule is added
                    // directly.
                    TextEditor.show(ctx, TextEditor.TIPS_AD, "添加规则", "||"+nWebsiteUrl,v -> {
                        if ( J.empty2(v) ) {
                            return;
                        }
                        if (v.equals("||"+nWebsiteUrl)) {
                            DiaTools.text(ctx,"注意：此规则会让你这个网页完全加载不了，是否确认？", "确认", "取消", (which, dialog) -> {
                                if (which == 0) {
                                    AdgPut.addRule(v);
                                    ininRuleList();
                                }
                            });
                            return;
                        }
                        AdgPut.addRule(v);
                        ininRuleList();
                    });
                }
        );

        mAdgList = mRoot.findViewById(R.id.rulelist);
        mAdgList.inin(R.layout.item_i_auto_height);

        mAdgList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // obj holds the AdgItem attached when the row was built in ininRuleList.
            AdgItem item = (AdgItem) mAdgList.get(position).obj;
            // The row's b flag marks a stopped rule, so the second menu entry offers resume when b
            // is true and stop when it is false.
            String bt4 = mAdgList.get(position).b ? "恢复可用" : "停用";
            DiaTools.redio_mini(ctx, mAdgList.nDownX, UView.getY(view), index -> {
                switch ( index ) {
                    case 0:
                        TextEditor.show(ctx, "编辑", item.regO, v -> {
                            if ( J.empty2(v) ) {
                                App.echo("值不可为空");
                                return;
                            }
                            App.showLoadingDialog();
                            AdgPut.reRule(item,v);
                            ininRuleList();
                            App.closeLoadingDialog();
                        });
                        break;
                    case 1:
                        App.showLoadingDialog();
                        // The flag is flipped first, so true now means the rule has just been
                        // stopped.
                        mAdgList.get(position).b = !mAdgList.get(position).b;
                        if ( mAdgList.get(position).b ) {
                            AdgPut.stop(item);
                        }else {
                            AdgPut.resume(item);
                        }
                        ininRuleList();
                        App.closeLoadingDialog();
                        break;
                    case 2:
                        DiaTools.text(ctx,"删除后不可恢复（如需暂时停用测试，可选择停用），是否确认删除", "确认", "取消", (which, dialog) -> {
                            if (which == 0) {
                                App.showLoadingDialog();
                                AdgPut.del(item);
                                App.closeLoadingDialog();
                                // After deletion only this row is removed locally instead of
                                // reloading the whole list.
                                mAdgList.delItem(position);
                            }
                        });
                        break;
                }
            },new String[]{"编辑",bt4,"删除"});

        });

        setView(mRoot);
        // Loading runs after setView because it fills rows in views already inflated above.
        inin();
    }

    private void inin(){
        setName(nWebsiteUrl);
        nHostSql = LitePal.where("host=?",nWebsiteUrl).findFirst(HostSql.class);
        // A new record is not saved here; it is first written when a setting changes.
        if ( nHostSql == null ) {
            nHostSql = new HostSql();
            nHostSql.setHost(nWebsiteUrl);
        }else {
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
        // The list is cleared at once and refilled from a worker thread through the UI thread, so it
        // is briefly empty after every reload. Only the latest reload adds its rows.
        final int load = ++nRuleLoad;
        mAdgList.clear();
        new Thread( () -> {

            // Rules are looked up by the site's domain name, while the host record uses the
            // sub-domain.
            for (AdgItem item : Adg.getList(UUrl.getDomainName(nWebsiteUrl)) ) {
                IListItem item2 = new IListItem();
                item2.msg = item.regO;
                item2.obj = item;
                // An id of 0 marks a locally added rule; any other id names the rule file it came
                // from, and an id with no matching file shows as unknown.
                if ( item.id == 0 ) {
                    item2.name = "本地自定义";
                }else {
                    AdgFileItem item1 = AdgPut.getFileRuleItem(item.id);
                    if ( item1 == null ) {
                        item2.name = "未知位置";
                    }else {
                        item2.name = item1.name;
                    }
                }
                mRoot.post(() -> {
                    if ( load == nRuleLoad ) mAdgList.add(item2);
                });
            }
        } ).start();
    }

    public void setUrl(String url) {
        // Only the sub-domain of the URL is kept.
        nWebsiteUrl = UUrl.getSonDomain(url);
    }
}
