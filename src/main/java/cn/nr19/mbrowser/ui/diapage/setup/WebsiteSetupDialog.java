/*
 * Shows per-site settings for the current page's site and the ad rules that mention its domain,
 * and writes changes straight to the database. onStart builds the views and their handlers, then
 * inin(url) loads or creates the HostSql record for the site and fills both lists from it. Switch
 * and UA edits write to that record and set isUp, while rule edits and deletes set isDelRule. When
 * the dialog is dismissed, those two flags decide whether the ad blocker is refreshed and the app
 * reloaded.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.view.View;
import android.widget.TextView;

import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.abp.AdsUtils;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.AdSql;
import cn.nr19.mbrowser.sql.HostSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import java.util.List;

import org.litepal.LitePal;

public class WebsiteSetupDialog extends DiaPage {
    private EdListView mSetList;
    private TextView mHost;
    private IListView mAdRuleList;

    private View mRoot;
    private HostSql nHostSql;

    private String nUrl;
    private String nWebsiteUrl;
    /**
     * Set by any saved change to the host record or by an added rule; on dismissal it triggers
     * App.reload().
     */
    private boolean isUp = false;
    /**
     * Set when a listed rule is edited or deleted; on dismissal it also triggers ctx.nAbp.upl()
     * before the reload.
     */
    private boolean isDelRule = false;

    @Override
    public void onStart() {
        mRoot = View.inflate(ctx, R.layout.setup_host,null);

        mSetList = mRoot.findViewById(R.id.setlist);
        mSetList.inin();
        // Row order matters: the switch handler, the click handler and ininRecord all address rows
        // by index, so row 0 is the UA and rows 1 to 5 are the five switches in this order.
        mSetList.add(new EdListItem(0,"独立UA",""));
        mSetList.add(new EdListItem(2,"无图模式","false"));
        mSetList.add(new EdListItem(2,"禁用Cookies","false"));
        mSetList.add(new EdListItem(2,"禁用Javascript","false"));
        mSetList.add(new EdListItem(2,"禁止打开外部应用","false"));
        mSetList.add(new EdListItem(2,"广告拦截白名单","false"));
        // i is the row position; row 0 has no case, yet the record is still marked changed and
        // saved.
        mSetList.nAdapter.setOnSwitchCheckedChangeListener((b, i) -> {
            switch (i){
                case 1:
                    nHostSql.setNoPic(b);
                    break;
                case 2:
                    nHostSql.setNoCookies(b);
                    break;
                case 3:
                    nHostSql.setNoJavascrit(b);
                    break;
                case 4:
                    nHostSql.setNoOpenApp(b);
                    break;
                case 5:
                    nHostSql.setNoBlockAd(b);
                    break;
            }
            isUp = true;
            // Saving here also inserts the record the first time for a site that had none, since
            // ininRecord only builds it in memory.
            nHostSql.save();
        });
        mSetList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only row 0 opens an editor; the new UA is stored, shown in the row and saved.
            if(position == 0) {
                TextEditor.show(TextEditor.TIPS_TEXT,"独立UA",nHostSql.getUa(),s -> {
                    nHostSql.setUa(s);
                    isUp = true;
                    mSetList.get(position).value = s;
                    mSetList.re(position);
                    nHostSql.save();
                });
            }
        });

        mHost = mRoot.findViewById(R.id.host);
        mRoot.findViewById(R.id.addAdRule).setOnClickListener(view -> {
            // The editor is prefilled with '|' followed by the site URL as a starting rule; empty
            // input adds nothing.
            TextEditor.show("添加广告拦截规则","|"+ nWebsiteUrl, s -> {
                if(!J.empty(s)){
                    AdsUtils.addRule(s);
                    reAdRule();
                    isUp = true;
                }
            });
        });
        mAdRuleList = mRoot.findViewById(R.id.adrulelist);
        mAdRuleList.inin(R.layout.vd_list_adrule);
        mAdRuleList.setOnItemClickListener((adapter, view, position) -> {
            // Menu choice 0 edits the rule and choice 1 deletes it, matching the labels passed as
            // the last argument.
            DiaTools.redio_mini(ctx,mAdRuleList.nDownPositionX, UView.getY(view), i -> {
                switch (i){
                    case 0:
                        JenDia.input(ctx,"编辑","规则",mAdRuleList.get(position).msg,"修改","取消", (s, dialog) -> {
                            // The database row is found by the id kept in the list item, then
                            // rewritten through AdsUtils.
                            AdsUtils.reRule(LitePal.find(AdSql.class,mAdRuleList.get(position).id),s);
                            reAdRule();
                            isDelRule = true;
                        });
                        break;
                    case 1:
                        JenDia.text(ctx,null,"确认删除","确定","取消", (which, dialog) -> {
                            // Only the first button deletes the row; the item is removed from the
                            // list without a full refresh.
                            if(which == 0){
                                LitePal.delete(AdSql.class,mAdRuleList.get(position).id);
                                mAdRuleList.delItem(position);
                                isDelRule = true;
                            }
                        });
                        break;
                }
            }, new String[]{ "编辑","删除" });
        });
        addView("网站设置",mRoot,0);
        mDia.setOnDismissListener(dialog -> {
            if(isDelRule)
                ctx.nAbp.upl();
            if(isUp || isDelRule){
                App.reload();
            }
        });
    }


    /**
     * Must run after onStart, which creates mHost and mSetList; nUrl keeps the full URL for domain
     * matching, while nWebsiteUrl is the key for the host record.
     */
    public void inin(String url){
        nUrl = url;
        nWebsiteUrl = UUrl.getWebsiteUrl(url);
        mHost.setText(nWebsiteUrl);
        ininRecord();
    }

    private void ininRecord(){
        List<HostSql> hostSql = LitePal.where("host=?",nWebsiteUrl).find(HostSql.class);
        // With no stored record, a new one keyed by the site is built but not saved until a
        // setting changes, and the rows keep their defaults.
        if(hostSql.size() == 0){
            nHostSql = new HostSql();
            nHostSql.setHost(nWebsiteUrl);

        }else{
            nHostSql = hostSql.get(0);
            // An existing record fills every row, with the booleans turned to text through
            // UText.to.
            mSetList.get(0).value = nHostSql.getUa();
            mSetList.get(1).value = UText.to(nHostSql.isNoPic());
            mSetList.get(2).value = UText.to(nHostSql.isNoCookies());
            mSetList.get(3).value = UText.to(nHostSql.isNoJavascrit());
            mSetList.get(4).value = UText.to(nHostSql.isNoOpenApp());
            mSetList.get(5).value = UText.to(nHostSql.isNoBlockAd());
        }
        reAdRule();
    }

    // Lists the ad rules that mention the current page's domain
    private void reAdRule(){
        mAdRuleList.clear();
        String s = UUrl.getDomainName(nUrl);
        List<AdSql> adSqls = LitePal.findAll(AdSql.class);
        for(AdSql sql : adSqls){
            // Plain substring match: if the domain were example.com, a rule example.com##.banner
            // would be listed. A rule containing ## gets a name cut from it with UText.Left;
            // others keep the name -res.
            if(sql.rule.contains(s)){
                String name = "-res";
                String path = sql.rule;
                if(sql.rule.contains("##")){
                    name = UText.Left(sql.rule,"-res");
                }
                ItemList v = new ItemList(sql.id,name,path);
                mAdRuleList.add(v);
            }
        }
    }

    /**
     * Works like the row 0 handler but saves without setting isUp.
     */
    private void setUa(){
        TextEditor.show(TextEditor.TIPS_UA,"设置UA",mSetList.get(0).value,s ->{
            nHostSql.setUa(s);
            nHostSql.save();
            mSetList.get(0).value = s;
            mSetList.re(0);
        });
    }
}
