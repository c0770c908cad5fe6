/*
 * A bottom-sheet menu that splits a fixed list of labelled icons into pages of fifteen. Each page
 * is a five-column list in a ViewPager with one small indicator view beneath it. onCreateView
 * creates the pager adapter, the indicator container and the indicator list before calling
 * ininList, because addList writes into all three. A tap dismisses the sheet, and open dispatches
 * on the item's label text, mostly to Manager or to other dialogs; several actions need the
 * current page to be a WebPage. onDestroyView tears the pages and indicators down again.
 */
package cn.nr19.mbrowser.frame.diapage.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.frame.diapage.download.DownloadDialog;
import cn.nr19.mbrowser.frame.diapage.log.MLogDialog;
import cn.nr19.mbrowser.frame.diapage.script.ScriptSetupDialog;
import cn.nr19.mbrowser.frame.diapage.setup.SetupDialog;
import cn.nr19.mbrowser.frame.diapage.setup.WebsiteSetupDialog;
import cn.nr19.mbrowser.frame.diapage.widget.FanyiDialog;
import cn.nr19.mbrowser.frame.function.music.MusicDialog;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.frame.page.widget.SourcePage;
import cn.nr19.browser.widget.ShareUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.USystem;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuDiaFragment extends BottomSheetDialogFragment {

    /**
     * Kept as an Activity because open needs finish and runOnUiThread.
     */
    private Activity ctx;

    private FrameLayout mRoot;
    private ViewPager mViewPager;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host context is not an Activity.
        ctx = (Activity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so onDestroyView can clear its children.
        mRoot = (FrameLayout) inflater.inflate(R.layout.dpage_menu,null);

        //滑动面板
        mViewPager = mRoot.findViewById(R.id.viewpager);
        // Must exist before ininList runs, since addList adds each page to it.
        nAdapter = new UViewPagerAdapter();
        mViewPager.setAdapter(nAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Every indicator is reset and then the selected one is highlighted. Position
                // indexes mIndicatorList directly because addList adds exactly one indicator per
                // page, in page order.
                for (View view : mIndicatorList)
                    view.setBackgroundColor(MColor.msg());
                mIndicatorList.get(position).setBackgroundColor(MColor.tag_selected);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        //底部指示器
        mIndicatorFrame = mRoot.findViewById(R.id.indicatorFrame);
        // Created before ininList so addList can append one view per page.
        mIndicatorList = new ArrayList<>();

        //退出按钮
        mRoot.findViewById(R.id.exit).setOnClickListener(view -> dismiss());

        ininList();
        // Called once, after all pages are added, so the pager sees the full page count.
        nAdapter.notifyDataSetChanged();
        // onPageSelected does not fire for the initially shown page, so it is highlighted here.
        // The guard covers a menu with no pages.
        if (!mIndicatorList.isEmpty())
            mIndicatorList.get(mViewPager.getCurrentItem()).setBackgroundColor(MColor.tag_selected);

        return mRoot;
    }

    private UViewPagerAdapter nAdapter;

    private LinearLayout mIndicatorFrame;

    private List<View> mIndicatorList;

    /**
     * The order of the adds is the on-screen order. The full-screen and no-picture items are
     * coloured when their setting is currently on.
     */
    private void ininList() {

        List<ItemList> il = new ArrayList<>();
        il.add(new ItemList("帮助",R.mipmap.ic_menu_help));
        il.add(new ItemList("小虫",R.mipmap.ic_menu_bug));
        il.add(new ItemList("轻站",R.mipmap.ic_menu_app));
        il.add(new ItemList("下载",R.mipmap.ic_menu_download));
        il.add(new ItemList("刷新",R.mipmap.ic_menu_refresh));
        il.add(new ItemList("添加书签",R.mipmap.ic_addbookmark));
        il.add(new ItemList("书签",R.mipmap.ic_menu_bookmark));
        il.add(new ItemList("历史",R.mipmap.ic_menu_history));
        il.add(new ItemList("脚本",R.mipmap.ic_menu_tool));
        il.add(new ItemList("MLog",R.mipmap.ic_debug));
        il.add(new ItemList("分享",R.mipmap.ic_share));
        il.add(new ItemList("源码",R.mipmap.ic_menu_html));
        il.add(new ItemList("翻译",R.mipmap.ic_menu_yi));
        il.add(new ItemList("退出",R.mipmap.ic_menu_exit));
        il.add(new ItemList("设置",R.mipmap.ic_menu_setup));
        il.add(new ItemList("网站设置",R.mipmap.ic_menu_website));
        il.add(new ItemList("资源记录",R.mipmap.ic_menu_zyjl));

        ItemList ildy = new ItemList("全屏模式",R.mipmap.ic_fullscreen);
        // The colour reflects the setting at build time. Because onCreateView rebuilds the list,
        // the next opening shows a toggled value.
        if(MSetupUtils.get(MSetupNames.enableFullScreenMode, false)){
            ildy.color = MColor.selectedName();
        }
        il.add(ildy);

        ItemList ilwt = new ItemList("无图模式",R.mipmap.ic_menu_nopic);
        if(MSetupUtils.get(MSetupNames.enableNoPicMode, false)){
            ilwt.color = MColor.selectedName();
        }
        il.add(ilwt);

        il.add(new ItemList("阅读模式",R.mipmap.ic_menu_read));
        il.add(new ItemList("审查元素",R.mipmap.ic_menu_code));
        il.add(new ItemList("页内查询",R.mipmap.ic_menu_searchtext));
        il.add(new ItemList("设置UA",R.mipmap.ic_menu_ua));
        il.add(new ItemList("投屏",R.mipmap.ic_dlna));
        il.add(new ItemList("安装口令",R.mipmap.ic_kouling));

        List<ItemList> ils;

        /*
        用于筛选出每一页的小图标
         */
        int row = 5*3;//每页15个图标
        ils = new ArrayList<>();
        for (ItemList item : il) {
            // The size check runs before adding, so a page is flushed only when another item
            // arrives. The 25 items here give one page of 15, then 10 left in ils.
            if(ils.size() == row){
                addList(ils);
                ils = new ArrayList<>();
            }
            ils.add(item);
        }
        // Flushes the final partial page, the 10 items in this list. An exact multiple of 15 also
        // ends here with a full page, and an empty list adds none.
        if (ils.size() > 0)
            addList(ils);
    }

    //创建并添加一个新的List UI 到viewPage
    private void addList(List<ItemList> ils) {

        // Each page gets its own list. The click handler captures this mList, so a position is
        // looked up within its own page.
        IListView mList = new IListView(ctx);
        mList.nRowSize = 5;
        mList.inin(R.layout.dpage_menu_item);
        mList.nAdapter.setOnItemClickListener((adapter, view, position) -> open(mList.get(position)));

        mList.getList().addAll(ils);
        mList.re();
        nAdapter.add(new UViewPagerItem(mList));

        //动态添加视窗底部指示器
        View v = new View(ctx);
        v.setBackgroundColor(MColor.msg());
        mIndicatorFrame.addView(v);
        // Adding the view to the LinearLayout gives it LinearLayout.LayoutParams, which makes this
        // cast hold. The indicator is 6dp wide with a 1dp margin each side.
        LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        mLayoutParams.leftMargin = Fun.dip2px(ctx,1);
        mLayoutParams.rightMargin = Fun.dip2px(ctx,1);
        mLayoutParams.width = Fun.dip2px(ctx,6);
        v.setLayoutParams(mLayoutParams);
        // Appended in the same order as the page, keeping indicator index equal to page index.
        mIndicatorList.add(v);
    }

    /**
     * Dismisses first, then acts on the label. url is filled only when the current page is a
     * WebPage and otherwise stays null.
     */
    private void open(ItemList item) {
        dismiss();

        String url = null;
        if(Manager.cur() instanceof WebPage){
            WebPage wp = (WebPage) Manager.cur();
            url = wp.getUrl();
        }
        // Matches on the displayed label, so a label and its case string must be identical. A
        // label without its own case reaches default and loads the fixed address there; "帮助"
        // deliberately does nothing.
        switch (item.name){
            case "帮助":
                break;
            case "小虫":
                Manager.showBnr();
                break;
            case "轻站":
                Manager.load("dia:qz");
                break;
            case "数据管理":
                Manager.load("m:my");
                break;
            case "刷新":
                Manager.reload();
                break;
            case "分享":
                if(Manager.cur() instanceof WebPage){
                    WebPage wp = (WebPage) Manager.cur();
                    String u = wp.getUrl();
                    ShareUtils.share(ctx,null,u);
                }else {
                    // Non-web pages share a fixed recommendation text instead of a page URL.
                    ShareUtils.share(ctx,null,"安利一款非常强大的安卓应用@M浏览器 https://browser.example/5.html ");
                }
                break;
            case "退出":
                ctx.finish();
                break;
            case "历史":
                Manager.load("dia:history");
                break;
            case "添加书签":
                if(Manager.cur() != null)
                    Manager.cur().addBookmark();
                break;
            case "书签":
                Manager.load("dia:bookmark");
                break;
            case "MLog":
                new MLogDialog().show(App.aty.getSupportFragmentManager(),null);
                break;
            case "脚本":
                new ScriptSetupDialog().show(App.aty.getSupportFragmentManager(),"script");
                break;
            case "设置":
                new SetupDialog().show(App.aty.getSupportFragmentManager(),"setup");
                break;
            case "审查元素":
                if(Manager.cur() instanceof WebPage){
                    ((WebPage) Manager.cur()).openElementDebugTools();
                }else {
                    App.echo("当前页面不可调试");
                }
                break;
            case "网站设置":
                // Stops with a message when J.empty2 rejects url, which is still null for non-web
                // pages.
                if(J.empty2(url)){
                    App.echo("本页面非网站页面");
                    return;
                }
                WebsiteSetupDialog wsd = new WebsiteSetupDialog();
                wsd.setUrl(url);
                wsd.show(App.aty.getSupportFragmentManager(),null);
                break;
            case "资源记录":
                Manager.load("dia:reslist");
                break;
            case "页内查询":
                if(Manager.cur() instanceof WebPage){
                    ((WebPage) Manager.cur()).startSearchText();
                }else {
                    App.echo("当前页面不可用！");
                }
                break;
            case "翻译":
                if(Manager.cur() instanceof WebPage){
                    WebPage wp = (WebPage) Manager.cur();
                    wp.fanyi();
                }else {
                    App.echo("本页面不支持翻译哟，给你弹出一个翻译窗口吧。");
                    new FanyiDialog().show(App.aty.getSupportFragmentManager(),null);
                }
                break;
            case "源码":
                // Read before load_sourceCode so it refers to the page that was current when the
                // menu was used.
                WebPage srcPage = Manager.cur() instanceof WebPage ? (WebPage) Manager.cur() : null;
                SourcePage ui = Manager.load_sourceCode();
                if(srcPage != null){
                    ui.setUrl(srcPage.getUrl());
                    // The HTML arrives through a callback and is passed straight to the source
                    // page.
                    srcPage.getHtml(ui::setCode);
                }
                break;
            case "阅读模式":
                if (Manager.cur() instanceof WebPage) {
                    WebPage page = (WebPage) Manager.cur();
                    page.getHtml(s -> {
                        // An empty result is reported as a page that has not finished loading, and
                        // no reader is opened.
                        if (J.empty(s)) {
                            App.echo("网页未加载完毕");
                            return;
                        }
                        // Posted through ctx so Manager.load_read runs on the UI thread, whichever
                        // thread delivers the HTML.
                        ctx.runOnUiThread(() -> Manager.load_read(page.getUrl(), s));
                    });
                }else {
                    App.echo("此页面暂未适配");
                }
                break;
            case "设置UA":
                if(Manager.cur() instanceof WebPage){
                    WebPage wp = (WebPage) Manager.cur();
                    String ua = wp.getUa();
                    List<IListItem> uas = UaUtils.getUaList();
                    for (IListItem i : uas){
                        // Marks the list entry whose msg equals the page's current UA with the
                        // selected colour; all other entries get the normal text colour.
                        if(J.eq(ua,i.msg)){
                            i.color = MColor.selectText();
                        }else {
                            i.color = MColor.text();
                        }
                    }
                    DiaTools.list(ctx, "设置UA", "取消", uas, (dialog, uaItem, s, i) -> {
                        // Only a non-null choice is applied: it becomes the app default UA and the
                        // page is reloaded to use it.
                        if (uaItem != null) {
                            App.setDefaultUa (uaItem.msg);
                            Manager.reload();
                        }
                    });
                }else {
                    App.echo("该页面不可设置");
                }
                break;
            case "投屏":
                Manager.showDlna(null,null);
                break;
            case "下载":
                new DownloadDialog().show(App.aty.getSupportFragmentManager(),null);
                break;
            case "无图模式":
                // Read, invert and write back, then Manager.onModeChange is told so the new mode
                // takes effect.
                boolean is = MSetupUtils.get(MSetupNames.enableNoPicMode, false);
                MSetupUtils.set(MSetupNames.enableNoPicMode, !is);
                Manager.onModeChange();
                break;
            case "全屏模式":
                boolean is2 = MSetupUtils.get(MSetupNames.enableFullScreenMode, false);
                MSetupUtils.set(MSetupNames.enableFullScreenMode, !is2);
                Manager.onModeChange();
                break;
            case "无痕模式":
                boolean is3 = MSetupUtils.get(MSetupNames.enableNoRecordMode, false);
                MSetupUtils.set(MSetupNames.enableNoRecordMode, !is3);
                Manager.onModeChange();
                break;
            case "安装口令":
                if(!KoulingUtils.shibie(ctx)){
                    // On failure the clipboard text is appended to the message.
                    App.echo2("识别失败，口令无效\n\n"+ USystem.getCopyText(ctx));
                }
                break;
            case "音乐":
                new MusicDialog().show(App.aty.getSupportFragmentManager(),null);
                break;
            default:
                Manager.load("http://browser.example");
                break;
        }
    }

    private static void setUa(){

    }

    @Override
    public void onDestroyView() {
        // Clears the views built in onCreateView. Each opening calls onCreateView again and
        // rebuilds the pages, indicators and list.
        super.onDestroyView();

        mRoot.removeAllViews();

        mIndicatorFrame.removeAllViews();

        for (UViewPagerItem item : nAdapter.getList()){
            // Each page list is killed before the adapter list is cleared, since afterwards the
            // pages can no longer be reached.
            if (item.view instanceof IListView) {
                ((IListView) item.view).kill();
            }
        }
        nAdapter.getList().clear();
        mViewPager.removeAllViews();
        mViewPager = null;
    }

    @Override
    public void onDestroy() {
        // onLowMemory runs before the superclass teardown.
        onLowMemory();
        super.onDestroy();
    }

    /**
     * Serializable holder with public fields and no behaviour.
     */
    public static class People implements Serializable{
        public String name,pass;
        public List<String> ls;
        public String[] ls2;
    }
}
