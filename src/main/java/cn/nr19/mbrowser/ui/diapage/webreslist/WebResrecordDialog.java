/*
 * Shows the resources a web page loaded, sorted into five tabs (all, media, images, scripts,
 * other), and lets the user act on each one. show() clears every tab and then passes each non-null
 * item to addRecord. addRecord picks a tab from the file extension and adds the same row to that
 * tab and to the first tab. Tapping a row opens a four-item menu: open, copy, open externally, and
 * add or view a blocking rule. Adding or deleting a rule sets isUpdata, and the dismiss listener
 * reloads the app once when that flag is set.
 */
package cn.nr19.mbrowser.ui.diapage.webreslist;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.m.cn.像素;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.fun.abp.AdRuleItem;
import cn.nr19.mbrowser.fun.abp.AdsUtils;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.AdRuleFileSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.mbrowser.ui.page.web.web.core.c.WebResItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import java.util.List;

import org.litepal.LitePal;

/**
 * 网页资源记录
 */
public class WebResrecordDialog extends DiaPage {

    // 当前网站名
    private String nWebsite;

    @Override
    public void onStart() {
        // The order of these calls matters: addRecord reads the tab lists by pager index, 0 for
        // all through 4 for other.
        inlist("全部");
        inlist("媒体");
        inlist("图片");
        inlist("脚本");
        inlist("其它");

        // 窗口消失的时候
        mDia.setOnDismissListener(dialog -> {
            // Reloads only if a rule was added or deleted while the dialog was open, and clears
            // the flag so a later dismiss without changes does not reload again.
            if(isUpdata) {
                isUpdata = false;
                App.reload();
            }
        });
    }

    /**
     * Builds one tab as a single-column list. The tab name is captured by the click handler to
     * choose between video handling and web handling.
     */
    private void inlist(String name ) {
        final IListView view = new IListView(ctx);
        view.nRowSize = 1;
        view.inin(R.layout.webresrecord_item);
        view.nAdapter.setOnItemClickListener((adapter, vv, position) ->{
            String url = view.get(position).url;
            String str1 = "添加拦截";
            // b is true for a resource matched by a blocking rule, so the fourth menu item
            // switches from adding a rule to showing the matching one.
            if( view.get(position).b ) {
                str1 = "查看拦截规则";
            }
            // 弹出操作菜单
            DiaTools.redio_mini(ctx, view.nDownPositionX, UView.getY(vv), which -> {
                // which is the index of the tapped label in the order passed at the end: 0 open, 1
                // copy, 2 external, 3 rule.
                switch (which) {
                    case 0 :
                        // The media tab plays the address as a single video without a network
                        // entry, and other tabs load it as a web page.
                        if( name.equals("媒体")) {
                            VideoHostItem v = new VideoHostItem();
                            v.net = null;
                            v.name = url;v.url = url;
                            v.videoType = VideoType.single;
                            PageUtils.load_video(v,false);
                        } else {
                            PageUtils.load_web(url,null,null);
                        }
                        if(nExitListener != null) {
                            nExitListener.end(false);
                        }
                        mDia.dismiss();
                        break;
                    case 1 :// 复制地址
                        Fun.system_copy(ctx,url);
                        M.echo("已复制置剪辑版");
                        break;
                    case 2 :
                        if(name.equals("媒体")) {
                            // 尝试外部打开
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(url), "video/*");
                                ctx.startActivity(intent);
                            }catch (Exception e) {
                                M.echo2(ctx,"没有可调用的播放器");
                            }
                        } else {
                            M.openLink(ctx,url);
                            mDia.dismiss();
                        }
                        if(nExitListener != null) {
                            nExitListener.end(false);
                        }
                        break;
                    case 3 :
                        if( view.get(position).b ) {
                            // 点击查看拦截规则
                            AdRuleItem item = (AdRuleItem) view.get(position).obj;
                            String text = "";
                            // Sign 0 marks a custom rule. Any other sign is looked up as the id of
                            // a rule-file row, and a missing row gives the unknown-file label.
                            if(item.sign == 0) {
                                text = "来自《自定义规则》：";
                            }
                            else {
                                AdRuleFileSql sql = LitePal.find(AdRuleFileSql.class,item.sign);
                                if(sql == null) {
                                    text = "《未知规则文件》：";
                                } else {
                                    text = "来自规则文件《"+sql.name+"》:";
                                }
                            }
                            text += "\n\n";
                            text += item.rule;
                            DiaTools.text(ctx, null, text, "确定", "删除此规则", (dialog1, which1) -> {  // 完成回调
                                // Only the negative button (-2) goes on to deletion, and then only
                                // choice 0 of the confirmation removes the rule. isUpdata is set
                                // before the delete is tried, so a reload follows even when the
                                // delete fails.
                                if(which1 != -2) return;
                                M.echo2(ctx, "删除确认,删除后你找不回来了那种！", (which2, dialog) -> {
                                    if(which2 != 0) return;
                                    isUpdata = true; // 数据改变了
                                    // The rule is removed from storage first, and from the
                                    // activity's in-memory matcher only when that succeeds.
                                    if(AdsUtils.delRule(item)) {
                                        boolean isok = ctx.nAbp.delRule(item);
                                        M.log("del rule",isok);
                                        M.echo("瞎改了下判断，应该已删除。");
                                    }
                                });
                            });
                        } else {
                            // The editor is prefilled with "|" plus the address. Only non-empty
                            // text is stored as a new rule.
                            TextEditor.show(TextEditor.TIPS_AD,"添加拦截规则","|"+url, str -> {
                                if(!J.empty(str)) {
                                    isUpdata = true; // 数据改变了
                                    AdsUtils.addRule(str);
                                }
                            });
                        }
                        break;
                }
            }, "打开地址","复制地址","外部打开",str1);

        });
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(name, view,0);
    }

    public OnBooleanEvent nExitListener;
    private boolean isUpdata = false; // 规则是否已经改变

    /**
     * 用内置的播放页播放视频
     */
    private void startPlay(String title, String url) {
        // Fills the bundled player page by replacing its placeholders with the HTML-escaped title
        // and address and a height of 220dp converted to pixels and divided back by density. For
        // example, at density 3 that is 660 / 3 = 220, giving "220px".
        MFn.loadHtml(CnFile.getAssets2String(ctx, "playvideo.html")
                .replace("xxxtitlexxx", TextUtils.htmlEncode(title))
                .replace("xxxurlxxx", TextUtils.htmlEncode(url))
                .replaceAll("xxxheightxxx",
                        Integer.toString((int) (像素.dip2px(ctx, 220) / ctx.getResources().getDisplayMetrics().density)) + "px"),
                "text/html;charset=UTF-8", null);
    }

    public void show(String url, List<WebResItem> list) {
        super.show();
        // Every tab is cleared first, so calling show again does not duplicate rows.
        nWebsite = UUrl.getDomainName(url);
        // 清空可能有的旧数据
        for (CnViewPagerItem  item:nPagerAdapter.getList()) {
            IListView _v = (IListView) item.view;
            _v.clear();
        }
        // 追加
        for (int i = 0; i < list.size(); i++) {
            final WebResItem item = list.get(i);

            if( item != null ) {
                addRecord(item);
            }
        }
    }

    /**
     * 字符串是否等于其中之一
     */
    public boolean is(String lr, String ... pp) {
        // Matching is exact and case-sensitive: "MP4" matches none of the media extensions. A null
        // lr gives false, because p.equals(null) is false.
        for (String p:pp) {
            if(p.equals(lr)) {
                return true;
            }
        }
        return false;
    }

    public void addRecord(WebResItem item) {
        IListView __list;
        final ItemList itemList = new ItemList();
        // For example, ext "m3u8" goes to tab 1, while "webp" falls to tab 4 with type left unset.
        if( is(item.ext,"mp4","avi","m3u8","mp3","m4a","ts")) {
            itemList.type = "媒体";
            __list = (IListView) nPagerAdapter.getItem(1).view;

        } else if( is(item.ext,"png","jpg","gif")) {
            itemList.type = "图片";
            __list = (IListView) nPagerAdapter.getItem(2).view;
        } else if(is(item.ext,"js","jsp","min.js")) {
            itemList.type = "脚本";
            __list = (IListView) nPagerAdapter.getItem(3).view;
        } else {
            __list = (IListView) nPagerAdapter.getItem(4).view;
        }
        itemList.name = "[ "+item.ext+" ] " + item.url;
        itemList.b = item.esRule == null ? false : true;
        itemList.obj = item.esRule;
        itemList.url = item.url;
        // 如果已被拦截,则添加删除线
        if( item.esRule != null ) {
            itemList.name = "<del>" + itemList.name + "</del>";
        }
        // The same ItemList object goes into both the category tab and the all tab, so a change to
        // it shows in both.
        __list.add(itemList);
        // 全部
        __list = (IListView) nPagerAdapter.getItem(0).view;
        __list.add(itemList);
    }

}
