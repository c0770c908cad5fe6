/*
 * Shows a bottom-sheet menu of browser actions as a five-column icon grid, split into swipeable
 * pages with one small indicator bar per page. onCreateView inflates the layout, wires the pager,
 * page-change recoloring and exit button, and sets status-bar hiding. It then calls ininList,
 * which builds the item list and cuts it into pages of 15; addList turns each page into a grid
 * view plus an indicator. A tap dismisses the sheet and open dispatches on the item's display
 * name, mostly to Manager calls or new dialogs. onDestroyView tears the pages and views down.
 */
package cn.nr19.mbrowser.view.diapage.menu;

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
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.fn.old.function.music.MusicDialog;
import cn.nr19.mbrowser.fn.old.page.widget.SourcePage;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.mbrowser.view.diapage.book.BookListDialog;
import cn.nr19.mbrowser.view.diapage.download.DownloadDialog;
import cn.nr19.mbrowser.frame.diapage.log.MLogDialog;
import cn.nr19.mbrowser.view.diapage.script.ScriptSetupDialog;
import cn.nr19.mbrowser.view.diapage.setup.SetupDialog;
import cn.nr19.mbrowser.view.diapage.setup.WebsiteSetupDialog;
import cn.nr19.mbrowser.view.diapage.widget.FanyiDialog;
import cn.nr19.mbrowser.view.main.pageview.web.WebPage;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.browser.widget.ShareUtils;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet fragment whose page views and indicators live in parallel lists, so page index n
 * always pairs with indicator n.
 */
public class MenuDiaFt extends BottomSheetDialogFragment {



    private FrameLayout mRoot;
    private ViewPager mViewPager;
    /**
     * Holds one UViewPagerItem per menu page, in the order addList appended them.
     */
    private UViewPagerAdapter nAdapter;
    /**
     * Container for the indicator bars, filled by addList.
     */
    private LinearLayout mIndicatorFrame;
    /**
     * Indicator views in page order; onPageSelected indexes it with the pager position.
     */
    private List<View> mIndicatorList;

    /**
     * Host activity cached in onAttach; the cast throws ClassCastException if the fragment is
     * attached to a non-Activity context.
     */
    private Activity ctx;
    @Override
    public void onAttach(@NonNull Context context) {
        // Stored before super.onAttach so ctx is ready before any view is built.
        ctx = (Activity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so layout params declared on the root element of dpage_menu
        // are not applied.
        mRoot = (FrameLayout) inflater.inflate(R.layout.dpage_menu,null);

        mViewPager = mRoot.findViewById(R.id.viewpager);
        nAdapter = new UViewPagerAdapter();
        mViewPager.setAdapter(nAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Resets every bar to the normal color first, so only the selected page's bar ends
                // up highlighted.
                for (View view : mIndicatorList){
                    view.setBackgroundColor(MColor.msg());
                }

                // Works because addList adds a page and its indicator together, keeping both lists
                // aligned.
                mIndicatorList.get(position).setBackgroundColor(MColor.tag_selected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mIndicatorFrame = mRoot.findViewById(R.id.indicatorFrame);
        // Must exist before ininList runs below, because addList appends to it; the listener above
        // only reads it later, on a page change.
        mIndicatorList = new ArrayList<>();

        mRoot.findViewById(R.id.exit).setOnClickListener(v -> dismiss());

        // Status bar stays visible unless AppConfig.fullscreenMode is set, in which case it is
        // hidden while the sheet is open.
        BarHide nbarHide = BarHide.FLAG_SHOW_BAR;
        if (AppConfig.fullscreenMode) nbarHide = BarHide.FLAG_HIDE_STATUS_BAR;
        ImmersionBar.with(this)
                .hideBar(nbarHide)
                .init();

        ininList();
        // Called once, after every page has been added, so the pager sees the full page count.
        nAdapter.notifyDataSetChanged();

        return mRoot;
    }

    /**
     * Builds 26 entries in a fixed order, which becomes their grid order; the two mode entries are
     * tinted when their setting is on.
     */
    private void ininList(){
        List<IListItem> list = new ArrayList<>();
        list.add(new IListItem("关于",R.mipmap.ic_menu_help));
        list.add(new IListItem("小虫",R.mipmap.ic_menu_bug));
        list.add(new IListItem("轻站",R.mipmap.ic_menu_app));
        list.add(new IListItem("下载",R.mipmap.ic_menu_download));
        list.add(new IListItem("刷新",R.mipmap.ic_menu_refresh));
        list.add(new IListItem("添加书签", R.mipmap.ic_addbookmark));
        list.add(new IListItem("书签", R.mipmap.ic_menu_bookmark));
        list.add(new IListItem("历史",R.mipmap.ic_menu_history));
        list.add(new IListItem("脚本",R.mipmap.ic_menu_tool));
        list.add(new IListItem("MLog",R.mipmap.ic_debug));
        list.add(new IListItem("分享",R.mipmap.ic_share));
        list.add(new IListItem("源码",R.mipmap.ic_menu_html));
        list.add(new IListItem("翻译",R.mipmap.ic_menu_yi));
        list.add(new IListItem("退出",R.mipmap.ic_menu_exit));
        list.add(new IListItem("设置",R.mipmap.ic_menu_setup));
        list.add(new IListItem("网站设置",R.mipmap.ic_menu_website));
        list.add(new IListItem("资源记录",R.mipmap.ic_menu_zyjl));

        IListItem listItem1 = new IListItem("全屏模式", R.mipmap.ic_fullscreen);
        // Reads the stored setting each time the menu is built, so after a toggle the next opening
        // shows the new tint.
        if (MSetupUtils.get(MSetupNames.enableFullScreenMode, false)){
            listItem1.color = MColor.selectedName();
        }
        list.add(listItem1);

        IListItem item1 = new IListItem("无图模式", R.mipmap.ic_menu_nopic);
        if (MSetupUtils.get(MSetupNames.enableNoPicMode, false)){
            item1.color = MColor.selectedName();
        }
        list.add(item1);

        list.add(new IListItem("阅读模式", R.mipmap.ic_menu_read));
        list.add(new IListItem("审查元素", R.mipmap.ic_menu_code));
        list.add(new IListItem("页内查询", R.mipmap.ic_menu_searchtext));
        list.add(new IListItem("设置UA", R.mipmap.ic_menu_ua));
        list.add(new IListItem("投屏", R.mipmap.ic_dlna));
        list.add(new IListItem("安装口令",R.mipmap.ic_kouling));
        list.add(new IListItem("书架",R.mipmap.ic_menu_read));

        // split the items into pages of 15
        List<IListItem> row = new ArrayList<>();
        // Flushes a full row of 15 before adding the next item. With 26 items: items 1–15 form
        // page one, and the 16th triggers the flush; 11 remain for page two.
        for (IListItem item : list){
            if (row.size() == 15){
                addList(row);
                row = new ArrayList<>();
            }
            row.add(item);
        }
        // Adds the last partial page; an empty list would yield no pages and no indicators.
        if (row.size()>0) addList(row);
    }

    /**
     * Creates one grid page for the given items and a matching indicator bar, keeping both lists
     * aligned.
     */
    private void addList(List<IListItem> list){

        IListView view = new IListView(ctx);
        // Five columns, so a full page of 15 shows as three rows of five.
        view.nRowSize = 5;
        view.inin(R.layout.dpage_menu_item);
        // position is local to this page's own list, so view.get resolves the tapped item without
        // any page offset.
        view.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            open(view.get(position));
        });
        view.getList().addAll(list);
        view.re();

        UViewPagerItem pager = new UViewPagerItem(view);
        nAdapter.add(pager);

        // Created without layout params; they are supplied when the view is added to the frame.
        View indicator = new View(ctx);
        indicator.setBackgroundColor(MColor.msg());
        // Must come before getLayoutParams: adding to the LinearLayout frame assigns default
        // LinearLayout.LayoutParams, which makes the cast below valid.
        mIndicatorFrame.addView(indicator);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // Each bar is 6dp wide with 1dp on each side.
        params.leftMargin = Fun.dip2px(ctx, 1);
        params.rightMargin = Fun.dip2px(ctx, 1);
        params.width = Fun.dip2px(ctx, 6);
        indicator.setLayoutParams(params);
        mIndicatorList.add(indicator);

    }

    /**
     * Runs the action for a tapped item; matching is by the exact display name set in ininList,
     * and any name not listed falls to default.
     */
    private void open(IListItem item){

        // Dismisses first, so every action runs with the menu already closing.
        dismiss();

        // Stays null unless the current page is a WebPage; the website settings case relies on
        // that.
        String url = null;

        if (Manager.cur() instanceof WebPage){
            url = ((WebPage) Manager.cur()).getUrl();
        }

        switch (item.name){
            case "书架":
                new BookListDialog().show(App.getAty().getSupportFragmentManager(), null);
                break;
            case "音乐":
                new MusicDialog().show(App.getAty().getSupportFragmentManager(), null);
                break;


            case "安装口令":
                KoulingUtils.shibie(ctx);
                break;
            case "投屏":
                 Manager.showDlna(null, null);
                break;
            case "设置UA":
                // App.run supplies an activity; the current page is checked again through
                // aty.nBrowser inside the callback.
                App.run(aty -> {

                    WebPage page = null;

                    // Fallback used to highlight an entry when the current page is not a WebPage.
                    String screenUa = UaUtils.getUa(null);
                    if (aty.nBrowser.cur() instanceof WebPage){
                        page = (WebPage) aty.nBrowser.cur();
                        screenUa = page.getUa();
                    }

                    List<IListItem> list = UaUtils.getUaList();
                    for (IListItem uaItem : list){
                        // Tints the entry whose msg equals the active UA; every other entry gets
                        // the normal text color.
                        if (J.eq(screenUa,uaItem.msg)){
                            uaItem.color = MColor.selectText();
                        }else uaItem.color = MColor.text();
                    }

                    // Copied into an effectively final local so the dialog callback can capture
                    // it.
                    WebPage finalPage = page;
                    DiaTools.list(aty,"设置UA","取消",list,( dialog, iListItem, iListView, i) -> {
                        // Only a non-null chosen entry has an effect: it sets the default UA,
                        // applies it to the page if there was one, and reloads.
                        if (iListItem != null){
                            UaUtils.setDefaultUa(iListItem.msg);
                            if (finalPage != null){
                                finalPage.setUa(iListItem.msg);
                            }
                            Manager.reload();
                        }
                    });


                });

                // Shown in addition to the App.run call above, which runs whether or not the page
                // is a WebPage.
                if (!(Manager.cur() instanceof WebPage)){
                    App.echo("该页面不可设置");
                }
                break;
            case "阅读模式":


                if (Manager.cur() instanceof WebPage) {
                    WebPage page = ((WebPage) Manager.cur());
                    page.getHtml(html -> {
                        // An empty HTML result is treated as the page not having finished loading.
                        if (J.empty(html)) {
                            App.echo("网页未加载完毕");
                            return;
                        }
                        ctx.runOnUiThread(() -> {});
                    });
                }else App.echo("此页面暂未适配");


                break;
            case "页内查询":
                if (Manager.cur() instanceof WebPage){
                    WebUtils.showTextSeraech(ctx, (WebPage) Manager.cur());
                }else App.echo("当前页面不可用！");
                break;
            case "资源记录":
                Manager.load("dia:reslist");
                break;
            case "网站设置":
                // Non-web pages leave url null, so they stop here with a notice.
                if (J.empty2(url)){
                    App.echo("本页面非网站页面");
                    // Returning here has the same effect as break, since nothing follows the
                    // switch.
                    return;
                }
                WebsiteSetupDialog dia = new WebsiteSetupDialog();
                dia.setUrl(url);
                dia.show(App.getAty().getSupportFragmentManager(),null);
                break;
            case "审查元素":
                if (Manager.cur() instanceof WebPage){
                    WebUtils.showElementToolbar(ctx, (WebPage) Manager.cur());
                }else {
                    App.echo("当前页面不可调试");
                }
                break;
            case "翻译":
                if (Manager.cur() instanceof WebPage){
                    ((WebPage) Manager.cur()).fanyi();
                }else {
                    App.echo("本页面不支持翻译哟，给你弹出一个翻译窗口吧。");
                    new FanyiDialog().show(App.getAty().getSupportFragmentManager(),null);
                }
                break;
            case "源码":
                if (Manager.cur() instanceof WebPage) {

                    WebPage webPage = (WebPage) Manager.cur();
                    // Opens the source page first, then sets its URL; the HTML arrives later
                    // through the getHtml callback into setCode.
                    SourcePage page = Manager.load_sourceCode();
                    page.setUrl(webPage.getUrl());
                    webPage.getHtml(page::setCode);

                }else Manager.load_sourceCode();
                break;
            case "下载":
                new DownloadDialog().show(App.getAty().getSupportFragmentManager(),null);
                break;
            case "分享":

                if (Manager.cur() instanceof WebPage){
                    String url1 = ((WebPage) Manager.cur()).getUrl();
                    ShareUtils.share(ctx,null,url1);
                }else {
                    // Without a web page there is no URL to share, so fixed promotional text is
                    // shared instead.
                    ShareUtils.share(ctx, null, "安利一款非常强大的安卓应用@M浏览器 https://browser-app.example/5.html ");
                }

                break;


            case "小虫":
                Manager.showBnr();
                break;
            case "关于":
                Manager.load("m:about");
                break;
            case "轻站":
                Manager.load("dia:qz");
                break;
            case "数据管理":
                Manager.load("m:my");
                break;
            case "历史":
                Manager.load("dia:history");
                break;
            case "刷新":
                Manager.reload();
                break;
            case "脚本":
                new ScriptSetupDialog().show(App.getAty().getSupportFragmentManager(),"script");
                break;
            case "书签":
                Manager.load("dia:bookmark");
                break;
            case "MLog":
                new MLogDialog().show(App.getAty().getSupportFragmentManager(),null);
                break;
            case "添加书签":
                // Guards against having no current page.
                if (Manager.cur()!=null) Manager.cur().addBookmark();
                break;
            case "全屏模式":
                // Flips the stored flag and then notifies Manager; the next menu build reads the
                // new value for the tint.
                boolean f1 = MSetupUtils.get(MSetupNames.enableFullScreenMode, false);
                MSetupUtils.set(MSetupNames.enableFullScreenMode,!f1);
                Manager.onModeChange();
                break;
            case "无痕模式":
                boolean f2 = MSetupUtils.get(MSetupNames.enableNoRecordMode, false);
                MSetupUtils.set(MSetupNames.enableNoRecordMode, !f2);
                Manager.onModeChange();
                break;
            case "无图模式":
                boolean f3 = MSetupUtils.get(MSetupNames.enableNoPicMode, false);
                MSetupUtils.set(MSetupNames.enableNoPicMode, !f3);
                Manager.onModeChange();
                break;

            case "设置":
                new SetupDialog().show(App.getAty().getSupportFragmentManager(),"setup");
                break;
            case "退出":
                // Finishes the host activity itself, not just this sheet.
                ctx.finish();
                break;

            default:
                Manager.load("http://browser-app.example");
                break;
        }

    }

    /**
     * Releases page views after super, killing each IListView and emptying the adapter's list so
     * pages are not kept between openings.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRoot.removeAllViews();
        mIndicatorFrame.removeAllViews();
        for (UViewPagerItem item : nAdapter.getList()){
            if (item.view instanceof IListView){
                ((IListView) item.view).kill();
            }
        }
        nAdapter.getList().clear();
        mViewPager.removeAllViews();
        // Only the pager reference is nulled; the other view fields keep their now-emptied views.
        mViewPager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // show throws IllegalStateException when the fragment manager has already saved its state;
        // here that case is swallowed and the menu just does not appear.
        try {
            super.show(manager, tag);
        }catch (IllegalStateException e){
            // ignored
        }

    }

    /**
     * Plain Serializable holder of four public fields, with no behavior of its own.
     */
    public static class People implements Serializable {
        public String name;
        public String pass;
        public List<String> ls;
        public String[] ls2;
    }

    private static void setUa(){

    }
}
