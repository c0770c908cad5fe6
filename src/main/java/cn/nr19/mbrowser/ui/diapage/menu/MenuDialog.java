/*
 * Bottom-sheet main menu for MainActivity. A swipeable pager holds two icon lists, one of general
 * tools and one of actions on the current page, and each list acts on the label of the tapped row.
 * The constructor builds everything once through init. show then opens the sheet and recolours the
 * full-screen and no-picture rows to match the current settings. Each handler dismisses the sheet
 * first and reads App.control().cut() when it needs a web page, showing a message instead when
 * that page is not an EWebPage.
 */
package cn.nr19.mbrowser.ui.diapage.menu;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.ui.util.UaUtil;
import cn.nr19.browser.widget.CEyeUtils;
import cn.nr19.browser.widget.ShareUtils;
import cn.nr19.browser.widget.viewpage.CnViewPagerAdapter;
import cn.nr19.browser.widget.viewpage.CnViewPagerItem;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.core.MUi;
import cn.nr19.mbrowser.app.core.MVv;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.or.viewpager.MViewPager;
import cn.nr19.mbrowser.ui.diapage.DlnaDialog;
import cn.nr19.mbrowser.ui.diapage.download.DownloadVv;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.diapage.fanyi.FanyiVv;
import cn.nr19.mbrowser.ui.diapage.log.E2LogVv;
import cn.nr19.mbrowser.ui.diapage.plugin.PluginDialog;
import cn.nr19.mbrowser.ui.diapage.qzlist.QzListDialog;
import cn.nr19.mbrowser.ui.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.ui.diapage.record.HistoryVv;
import cn.nr19.mbrowser.ui.diapage.setup.SetupDialog;
import cn.nr19.mbrowser.ui.diapage.setup.WebsiteSetupDialog;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.mbrowser.ui.page.urlpage.child.SourceView;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.u.utils.J;
import cn.nr19.utils.KoulingUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MenuDialog {

    private IListView mList1;//工具
    private IListView mList2;//网页
    private IListView mList3;

    /**
     * Created last in init. The exit button and the item handlers reach it only when clicked,
     * which happens after construction has finished.
     */
    private BottomSheetDialog mDia;
    private MViewPager mPager;
    private View mRoot;
    /**
     * Kept as MainActivity rather than a plain Context because the handlers call finish,
     * runOnUiThread and mControl on it.
     */
    private MainActivity ctx;
    private CnViewPagerAdapter mPagerAdapter;

    public MenuDialog(MainActivity ctx){
        this.ctx = ctx;
        init();
    }

    /**
     * The order of steps matters here. The adapter is attached before the lists are added, and
     * notifyDataSetChanged runs only after inin1 and inin2 have added their pages. mDia is built
     * last, because its content view is mRoot.
     */
    public void init(){
        mRoot = View.inflate(ctx, R.layout.dialog_menu_g1,null);
        mRoot.findViewById(R.id.exit).setOnClickListener(v -> mDia.dismiss());
        mPager = mRoot.findViewById(R.id.viewpager);
        mPager.setSlide(true);
        mPagerAdapter = new CnViewPagerAdapter();
        mPager.setAdapter(mPagerAdapter);

        // Each call appends one page to the adapter, so the tool list becomes pager position 0 and
        // the page-action list becomes position 1.
        inin1();
        inin2();

        mPagerAdapter.notifyDataSetChanged();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // First every tab header is reset to the row colour, and then only the header for
                // the selected position is marked. For example, position 1 leaves page1 and page3
                // plain and colours page2, and a position above 2 leaves all three plain.
                int row = ctx.getResources().getColor(R.color.white1);
                int selected = ctx.getResources().getColor(R.color.selectedName);
                mRoot.findViewById(R.id.page1).setBackgroundColor(row);
                mRoot.findViewById(R.id.page2).setBackgroundColor(row);
                mRoot.findViewById(R.id.page3).setBackgroundColor(row);
                switch (position){
                    case 0:
                        mRoot.findViewById(R.id.page1).setBackgroundColor(selected);
                        break;
                    case 1:
                        mRoot.findViewById(R.id.page2).setBackgroundColor(selected);
                        break;
                    case 2:
                        mRoot.findViewById(R.id.page3).setBackgroundColor(selected);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mDia = new BottomSheetDialog(ctx);
        mDia.setContentView(mRoot);
        // This runs on every dismissal, including each one triggered by an item handler, so
        // App.change(null) follows every menu action.
        mDia.setOnDismissListener(dialog -> {
            App.change(null);
        });
    }

    /**
     * 工具
     */
    private void inin1() {
        // The row size and row layout are set before any items are added, in the same way for both
        // menu lists.
        mList1 = new IListView(ctx);
        mList1.nRowSize = 5;
        mList1.inin(R.layout.menu_item, 1);
        mList1.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList1.add(new ItemList("帮助" , R.mipmap.ic_m_mini));
        mList1.add(new ItemList("小虫" , R.mipmap.ic_menu_bug));
        mList1.add(new ItemList("轻站" , R.mipmap.ic_menu_app));
        mList1.add(new ItemList("下载" , R.mipmap.ic_menu_download));
        mList1.add(new ItemList("刷新" , R.mipmap.ic_menu_refresh));
        mList1.add(new ItemList("添加书签" , R.drawable.ic_addbookmark));
        mList1.add(new ItemList("书签" , R.mipmap.ic_menu_bookmark));
        mList1.add(new ItemList("历史" , R.mipmap.ic_menu_history));
        mList1.add(new ItemList("脚本" , R.mipmap.ic_menu_tool));
        mList1.add(new ItemList("MLog" , R.mipmap.ic_debug));
        mList1.add(new ItemList("分享" , R.mipmap.ic_share));
        mList1.add(new ItemList("源码" , R.mipmap.ic_menu_html));
        mList1.add(new ItemList("翻译" , R.drawable.ic_menu_yi));
        mList1.add(new ItemList("退出" , R.mipmap.ic_menu_exit));
        mList1.add(new ItemList("设置" , R.mipmap.ic_menu_setup));

        mPagerAdapter.addItem(new CnViewPagerItem(mList1,"1"));

        // Actions are chosen by the row's label text rather than its position, so reordering the
        // add calls above does not change what a row does. A label with no matching case does
        // nothing, and an empty label returns right after the sheet is dismissed.
        mList1.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mDia.dismiss();
            String name = mList1.getName(position);
            if(J.empty(name))return;
            switch (name){
                case "帮助":
                    MFn.loadUrl("https://site.example/browser/26.html", false);
                    break;
                case "小虫":
                    MUi.showBug();
                    break;
                case "轻站":
                    mDia.dismiss();
                    new QzListDialog().show();
                    break;
                case "下载":
                    new DownloadVv().show();
                    break;
                case "设置":
                    new SetupDialog().show();
                    break;
                case "书签":
                    new BookmarkDialog().show();
                    break;
                case "MLog":
                    new E2LogVv().show();
                    break;
                case "历史":
                    new HistoryVv().show();
                    break;
                case "添加书签":
                    MFn.addMarkback();
                    break;
                case "源码":
                    // The source view is opened for any page. It is filled only when the current
                    // page is an EWebPage: the URL is set at once, and the code is set when
                    // getHtml's callback supplies the HTML.
                    Page page = App.control().cut();
                    SourceView codeView = PageUtils.sourceCode(null);
                    if(page instanceof EWebPage){
                        EWebPage mPage = (EWebPage) page;
                        codeView.setUrl(mPage.getUrl());
                        mPage.getHtml((html)->{
                            codeView.setCode(html);
                        });
                    }
                    break;
                case "翻译":
                    // A web page translates itself. Any other page type gets a message and a
                    // standalone translation dialog instead.
                    Page page1 = App.control().cut();
                    if(page1 instanceof EWebPage){
                        ((EWebPage) page1).fanyi();
                    }else {
                        M.echo("本页面不支持翻译哟，给你弹出一个翻译窗口吧。");
                        new FanyiVv().show();
                    }
                    break;
                case "分享":
                   // The default text promotes the browser. When the current page is an EWebPage,
                   // the text becomes that page's URL followed by a short signature.
                   Page sharePage = App.control().cut();
                   String shareStr = "安利一款不错的安卓应用@M浏览器，希望喜欢 https://site.example/browser/ ";
                   if(sharePage instanceof EWebPage){
                       shareStr = ((EWebPage) sharePage).getUrl() + "\n\n来自@M浏览器";
                   }
                    ShareUtils.share(ctx,null,shareStr);
                    break;
                case "退出":
                    // This finishes the hosting activity itself, not just the dialog.
                    ctx.finish();
                    break;
                case "刷新":
                    App.control().reload();
                    break;
                case "脚本":
                    new PluginDialog().show();
                    break;

            }
        });
    }

    /**
     * 网站操作
     */
    private void inin2() {
        mList2 = new IListView(ctx);
        mList2.nRowSize = 5;
        mList2.inin(R.layout.menu_item, 1);
        mList2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList2.add(new ItemList("网站设置" , R.drawable.ic_menu_website));
        mList2.add(new ItemList("资源记录" , R.drawable.ic_menu_zyjl));
        mList2.add(new ItemList("全屏模式" , R.mipmap.ic_fullscreen));
        mList2.add(new ItemList("无图模式" , R.mipmap.ic_menu_nopic));
        mList2.add(new ItemList("阅读模式" , R.mipmap.ic_menu_read));
        mList2.add(new ItemList("审查元素" , R.mipmap.ic_menu_code));
        mList2.add(new ItemList("页内查询" , R.mipmap.ic_menu_searchtext));
        mList2.add(new ItemList("设置UA" , R.drawable.ic_menu_ua));
        mList2.add(new ItemList("插入JS" , R.mipmap.ic_menu_js));
        mList2.add(new ItemList("DLNA" , R.mipmap.ic_dlna));
        mList2.add(new ItemList("识别口令" , R.mipmap.ic_kouling));

        mPagerAdapter.addItem(new CnViewPagerItem(mList2,"2"));

        // The current page is looked up once per click before the switch. page stays null unless
        // that page is an EWebPage, and each case that needs a web page checks for this null.
        mList2.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            mDia.dismiss();
            String name = mList2.getName(position);

            EWebPage page = null;
            if(App.control().cut() instanceof EWebPage){
                page = (EWebPage) App.control().cut();
            }

            switch (name){
                case "资源记录":
                    MVv.openReslist();
                    break;
                case "桌面模式":
                    MSetupUtils.setPcMode(MSetupUtils.isPcMode());
                    refreshColors();
                    break;
                case "无图模式":
                    // The setting is flipped first and App.reload runs afterwards, so the pages
                    // load again under the new value.
                    MSetupUtils.setNoPicMode(!MSetupUtils.isNoPicMode());
                    App.reload();
                    break;
                case "护眼模式":
                    CEyeUtils.reset(ctx);
                    break;
                case "全屏模式":
                    // The stored flag is toggled, and then mControl.refreshAll applies it across
                    // the activity's views.
                    MSetupUtils.setFullScreenMode(!MSetupUtils.isFullScreenMode());
                    ctx.mControl.refreshAll();
                    break;
                case "插入JS":
                    putJs();
                    break;
                case "网站设置":
                    if(page != null){
                        // The dialog is shown before inin receives the page URL.
                        WebsiteSetupDialog dia = new WebsiteSetupDialog();
                        dia.show();
                        dia.inin(page.getUrl());
                    }else {
                        M.echo("本页面非网站或不可设置");
                    }
                    break;
                case "阅读模式":
                    if(page!=null){
                        EWebPage page2 = page;
                        // Empty HTML is taken to mean the page has not finished loading. Otherwise
                        // the reader page is loaded on the UI thread, because the getHtml callback
                        // is not assumed to run there.
                        page.getHtml((html)->{
                            if(J.empty(html)){
                                M.echo("网页未加载完毕");
                                return;
                            }
                            ctx.runOnUiThread(()->{
                                PageUtils.load_read(page2.getUrl(),html);
                            });
                        });
                    }else {
                        M.echo("本页面不支持阅读模式");
                    }
                    break;
                case "审查元素":
                    if(page!=null){
                        page.open元素检索工具();
                    }else {
                        M.echo("当前页面不可用！");
                    }
                    break;
                case "页内查询":
                    if(page!=null){
                        page.startSearchText();
                    }else {
                        M.echo("当前页面不可用！");
                    }
                    break;
                case "DLNA":
                    new DlnaDialog().show();
                    break;
                case "识别口令":
                    // shibie returning false leads to a message saying that no complete command
                    // text was copied.
                    if(!KoulingUtils.shibie(ctx)){
                        M.echo("未复制口令文本或所复制的文本不完全");
                    }
                    break;
                case "设置UA":
                    // ua stays null when the current page is not a web page, and selectUa receives
                    // that null.
                    String ua = null;
                    if(page!=null){
                        ua = page.getUa();
                    }
                    UaUtil.selectUa(ctx,ua);
                    break;
            }
        });
    }

    /**
     * The text typed in the editor is prefixed with the javascript: scheme and evaluated through
     * the page's nWebHelper. mPage is captured when the editor opens, so the script goes to that
     * page even if another page becomes current in the meantime.
     */
    private void putJs(){
        Page page = App.control().cut();
        if(page instanceof EWebPage){
            EWebPage mPage = (EWebPage) page;
            TextEditor.show("插入JS",null,text -> mPage.nWebHelper.evaluateJavascript("javascript:"+text));
        }else {
            M.echo("当前页面暂时不支持插入JS");
        }
    }

    private void inin3() {
        mList3 = new IListView(ctx);
        mList3.nRowSize = 5;
        mList3.inin(R.layout.menu_item, 1);
        mList3.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mPagerAdapter.addItem(new CnViewPagerItem(mList3,"1"));

        mList3.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            mDia.dismiss();
            String name = mList3.getName(position);

            EWebPage page = null;
            if(App.control().cut() instanceof EWebPage){
                page = (EWebPage) App.control().cut();
            }

           switch (name){

           }
        });
    }

    /**
     * 刷新颜色
     */
    private void refreshColors(){
        // First every row in both lists is reset to the normal name colour. Then rows 2 and 3 of
        // mList2, which are the full-screen and no-picture entries in inin2's add order, get the
        // selected colour when their setting is on. re refreshes each changed row. Reordering the
        // rows in inin2 would move these indexes.
        int name = MColor.name();
        int nameChick = MColor.selectedName();

        mList1.clearSelect(name);
        mList2.clearSelect(name);

        /**
         * 全屏模式
         */
        if(MSetupUtils.isFullScreenMode()){
            mList2.get(2).color = nameChick;
        }else {
            mList2.get(2).color = name;
        }
        mList2.re(2);

        /**
         * 无图模式
         */
        if(MSetupUtils.isNoPicMode()){
            mList2.get(3).color = nameChick;
        }else {
            mList2.get(3).color = name;
        }
        mList2.re(3);
    }

    /**
     * Colours are recalculated every time the sheet opens, so setting changes made anywhere appear
     * in the menu.
     */
    public void show(){
        mDia.show();
        refreshColors();
    }
}
