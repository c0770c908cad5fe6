/*
 * Static entry points that turn user actions into pages, windows, dialogs and full-screen views on
 * the UiActivity held in App.aty. Most methods build a Page subclass, attach a PageItem through
 * set, and hand it to the current WindowFragment returned by win(). Passing nw=true runs the same
 * call inside the App.aty.addWindow callback instead, so the page is added from that callback.
 * Search entries (EngineSql) are dispatched by type to web, msou, qz or batch-search pages. qz
 * modules go to special '#' targets, to QMNUtils runners, or to a QNPage. Full-screen state lives
 * in two static fields that startFullScreen sets and closeFullScreen clears, so those two calls
 * must be paired.
 */
package cn.nr19.mbrowser.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.frame.diapage.log.MLogDialog;
import cn.nr19.mbrowser.frame.diapage.menu.MenuDiaFragment;
import cn.nr19.mbrowser.frame.diapage.qzlist.QzListDialog;
import cn.nr19.mbrowser.frame.diapage.record.BookmarkDialog;
import cn.nr19.mbrowser.frame.diapage.record.HistoryDialog;
import cn.nr19.mbrowser.frame.diapage.widget.DlnaDialog;
import cn.nr19.mbrowser.frame.function.FunUtils;
import cn.nr19.mbrowser.frame.function.batchsearch.index.BatchSearchPage;
import cn.nr19.mbrowser.frame.function.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.frame.function.msou.index.MsouPage;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMTarget;
import cn.nr19.mbrowser.frame.function.qz.edit.QRPage;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.player.QMNPlayer;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.player2.QMNPlayer2;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.read1.QMNRead1;
import cn.nr19.mbrowser.frame.function.qz.mou.fun.read2.QMNRead2;
import cn.nr19.mbrowser.frame.function.qz.run.QMNUtils;
import cn.nr19.mbrowser.frame.function.qz.run.QNPage;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.mbrowser.frame.function.read.read1.Read1Page;
import cn.nr19.mbrowser.frame.function.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Host;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Page;
import cn.nr19.mbrowser.frame.function.video.VideoPage;
import cn.nr19.mbrowser.frame.function.video.VideoType;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.main.UiActivity;
import cn.nr19.mbrowser.frame.page.home.HomePage;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.frame.page.impl.PageItem;
import cn.nr19.mbrowser.frame.page.impl.PageType;
import cn.nr19.mbrowser.frame.page.url.UrlPage;
import cn.nr19.mbrowser.frame.page.webview.WebPage;
import cn.nr19.mbrowser.frame.page.webview.widget.TipsView;
import cn.nr19.mbrowser.frame.page.widget.SourcePage;
import cn.nr19.mbrowser.frame.page.widget.WebReadPage;
import cn.nr19.mbrowser.frame.window.WindowFragment;
import cn.nr19.u.FullScreenTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import com.google.gson.Gson;

import org.litepal.LitePal;

/**
 * 核心
 * -----------------
 *
 * 整合了各模块功能
 *
 *  1.表现层页面控制
 *  2.核心功能页面跳转
 *  3.快捷使用
 */

public class Manager {

    /**
     * Every helper reads the activity through here at call time rather than caching it, so each
     * call sees whatever App.aty holds at that moment; win() and cur() both go through it.
     */
    private static UiActivity ctx(){
        return App.aty;
    }

    //#region search

    /**
     * 显示搜索层
     * @param key 搜索关键字，可选
     */
    public static void showSearchFrame(String key) {
        // Shows layer 1 of the activity's second content area before the keyword is set; the
        // overload below sets engine and keyword first and shows the layer last.
        ctx().showContent2(1);
        ctx().getSearchFragment().setKeyword(key);
    }

    public static void showSearchFrame(int id,String key) {
        // Selects the engine by EngineSql id before filling the keyword; load_qz(int) passes
        // esql.getId() here with a null keyword.
        ctx().getSearchFragment().setEngine(id);
        ctx().getSearchFragment().setKeyword(key);
        ctx().showContent2(1);//显示搜索框
    }

    /**
     * 隐藏搜索层
     */
    public static void hideSearchFrame() {
        // hideSearchFrame and hideBnr make the identical call, since both layers are shown through
        // showContent2 and differ only in the number passed (1 and 2).
        ctx().hideContnt2();
    }

    public static void reloadSearchEngineList(){
        // The fragment may not exist yet, so the reload is skipped rather than dereferencing null.
        if (ctx().getSearchFragment()!=null){
            ctx().getSearchFragment().reloadEngineList();
        }
    }

    /**
     * 重新填充扩展功能列表
     */
    public static void reloadBnrFunctionList(){
        // Same null guard as reloadSearchEngineList, for the bottom bar fragment.
        if (ctx().getBnrFragment()!=null){
            ctx().getBnrFragment().ininKeyws();
        }
    }

    //#endregion

    //#region bnr


    /**
     * 显示底部功能栏
     */
    public static void showBnr() {
        // Layer 2 of the same area that showSearchFrame uses as layer 1.
        ctx().showContent2(2);
    }

    /**
     * 隐藏底部功能栏
     */
    public static void hideBnr() {
        ctx().hideContnt2();
    }

    //#endregion

    //#region load

    public static void load(String url){

        // Nothing happens without a url or without a current window, even for urls that would only
        // reach UUrl.open2.
        if (J.empty(url)||win()==null)return;

        // The scheme text chosen by UText.Left before ':' selects the page. For example, if it
        // yields 'dia' and UText.Right yields 'history', openDia('history') shows the history
        // dialog. Web-like schemes open a WebPage.
        if (url.contains(":")){
            String val = UText.Left(url,":");
            String txt = UText.Right(url,":");
            if (!J.empty2(val)) {
                switch (val){
                    case "m":
                        UrlPage up = new UrlPage();

                        // The full url, including its 'm:' prefix, reaches the UrlPage twice: in
                        // its arguments Bundle and as the PageItem's url and title.
                        Bundle bundle = new Bundle();
                        bundle.putString("url",url);
                        up.setArguments(bundle);

                        up.set(new PageItem(PageType.urlpage,url,url));
                        win().addPage(up);
                        return;
                    case "http":
                    case "ftp":
                    case "https":
                    case "file":
                    case "content":
                    case "javascript":
                        load_web(url, new PageItem(PageType.webview,url,url));
                        return;
                    case "dia":
                        openDia(txt);
                        return;
                }
            }
        }

        // Urls with no ':', an empty scheme or an unlisted scheme fall through to UUrl.open2 on
        // the activity instead of opening a page.
        UUrl.open2(App.aty,url);
    }

    /**
     * With nw true, the page is created from addWindow's callback, once the new window exists,
     * instead of being added to the current window.
     */
    public static void load_web(String url,boolean nw){
        if (nw){
            App.aty.addWindow(window -> {
                load_web(url, new PageItem(PageType.webview, url, url));
            });
        }else {
            load_web(url, new PageItem(PageType.webview,url,url));
        }
    }

    /**
     * Opens a WebPage whose arguments carry mimeType and encoding besides the url; a null mimeType
     * becomes an empty string, while encoding is passed as given.
     */
    public static void load(String url,String mimeType,String encoding){
        if (mimeType == null)mimeType="";

        WebPage wp = new WebPage();
        PageItem item = new PageItem(PageType.webview,url,url);

        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("mimeType",mimeType);
        bundle.putString("encoding",encoding);
        wp.setArguments(bundle);

        wp.set(item);

        win().addPage(wp);
    }

    /**
     * 加载搜索，根据搜索设置加载不同的页面
     * @param esql 搜索配置
     * @param key 搜索关键词
     */
    public static void load(EngineSql esql,String key){

        // Keys that UUrl.getType reports as 'm' or 'dia' are commands, not search terms, so they
        // bypass the engine through load(String); this path works even when esql is null.
        String url = UUrl.getType(key);
        if (!J.empty(url)&&(url.equals("m")||url.equals("dia"))){
            load(key);
            return;
        }

        if (esql == null){
            App.echo2("\u672a\u6307\u5b9a\u641c\u7d22\u5f15\u64ce");
            return;
        }

        // pi carries only the keyword here; load_web later fills its url and type.
        PageItem pi = new PageItem();
        pi.keyword = key;

        String v;
        switch (esql.getType()){
            case 2://web
                // Only the first placeholder form found is replaced, tested in this order. '***'
                // is tested before '**' because replacing '**' in 'a***b' would give 'a' + key +
                // '*b', leaving a stray star. For example, '/find?q=%s' with key 'cat' becomes
                // '/find?q=cat'. A value with no placeholder is loaded unchanged.
                v = esql.getValue();
                //* 替换搜索地址中的关键词占位符
                if (v!=null){
                    if (v.contains("#KEY#")){
                        v = v.replace("#KEY#",pi.keyword);
                    }else if (v.contains("%key%")){
                        v = v.replace("%key%",pi.keyword);
                    }else if (v.contains("%s")){
                        v = v.replace("%s",pi.keyword);
                    }else if (v.contains("%@")){
                        v = v.replace("%@",pi.keyword);
                    }else if (v.contains("***")){
                        v = v.replace("***",pi.keyword);
                    }else if (v.contains("**")){
                        v = v.replace("**",pi.keyword);
                    }
                }
                load_web(v,pi);
                break;
            case 3://msou
                // The msou page gets its own PageItem of type msou carrying the keyword, and reads
                // the engine settings from esql via inin before it is added.
                MsouPage ma = new MsouPage();
                PageItem pi2 = new PageItem(PageType.msou,pi.keyword);
                pi2.keyword = key;
                ma.set(pi2);
                ma.inin(esql);
                win().addPage(ma);
                break;
            // Type 5 names a QSql row through valueId, and type 4 keeps a JSON BatchSearchItem in
            // value. The switch has no default, so any other type opens nothing.
            case 5:
                load_qz(esql,key);
                break;
            case 4:
                load_batchsearch(esql,key);
                break;
        }

    }

    public static void load_web(String url,PageItem item){
        // kkUrl may already have redirected the url, and then no WebPage is created. Otherwise the
        // caller's item is reused with its url and type overwritten, so an item built as another
        // type becomes a webview item.
        if (kkUrl(url))return;
        WebPage wp = new WebPage();

        item.url = url;
        item.type = PageType.webview;

        wp.set(item);
        win().addPage(wp);
    }

    /**
     * Returns true only when it has handled the url itself. A .js url whose first 31 characters
     * equal the greasyfork scripts prefix (exactly that prefix's length) is reopened as
     * 'm:script?url=<url>', which load(String) turns into a UrlPage. Shorter urls return false
     * before substring, so it cannot throw.
     */
    private static boolean kkUrl(String url) {

        //* 检查扩展名
        String ext = UUrl.getFileExt(url);
        if (ext !=null&&ext.equals("js")){
            if (url.length() < 31)
                return false;
            if (url.substring(0,31).equals("https://greasyfork.org/scripts/")){
                load("m:script?url=" + url);
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the qz editor for QSql row id; the page title is a fixed string, and the id is passed
     * separately through set(int).
     */
    public static void load_qz_edit(int id){
        QRPage qp = new QRPage();
        //* 轻站ID
        qp.set(new PageItem(PageType.qz_edit,"\u8f7b\u7ad9\u5de5\u4f5c\u53f0"));
        qp.set(id);
        win().addPage(qp);
    }
    /**
     * 运行轻站
     */
    public static void load_qz(int id) {

        // id is a QSql primary key looked up through LitePal; a missing row ends with a message.
        QSql sql = LitePal.find(QSql.class,id);

        if (sql == null) {
            App.echo2("\u9519\u8bef\uff0c\u6362\u4e2a\u59ff\u52bf\u8bd5\u8bd5\u5427");
            return;
        }

        //* 优先使用内部接口
        if (!J.empty(sql.getInq())){
            //* 打开页面
            load_qz(QUtils.tQSql2QItem(sql),sql.getInq(),
                    null,false);
        }else if (!J.empty(sql.getIne())){
            //* 检查有没有注册到搜索引擎表
            EngineSql esql = LitePal.where("type=? and valueId=?","5", Integer.toString(id)).findFirst(EngineSql.class);
            // When the row has no inq module but has an ine module, it runs only through its
            // search engine entry (type 5, valueId equal to id). If found, the search frame opens
            // with that engine selected; if not, a message shows and the row is handed to
            // QUtils.reEngine.
            if (esql == null){
                App.echo2("\u6253\u5f00\u5931\u8d25\uff0c\u6362\u4e2a\u59ff\u52bf\u518d\u8bd5\u4e0b");
                QUtils.reEngine(sql);
            }else {
                showSearchFrame(esql.getId(),null);
            }
        }else {
            App.echo2("\u672a\u6307\u5b9a\u63a5\u53e3\u6a21\u5757\u3002");
        }


    }


    /**
     * Runs module name of item with optional host variables, in a new window when nw is true.
     * Names starting with '#' are special targets resolved through QMTarget. Other names are
     * looked up in item's modules and dispatched by module type.
     */
    public static void load_qz(QItem item,String name, QnHost host,boolean nw){
        //* 获取起始模块
        QMItem mou;

        // An empty name is refused before the '#' test, which also keeps substring(0,1) from
        // throwing on an empty string.
        if (J.empty(name)) {
            App.echo2("\u627e\u4e0d\u5230\u76ee\u6807\u6a21\u5757["+name+"]");
            return;
        }
        if (item == null){
            App.echo2("\uff1f\uff1f\uff1f \u4f60\u4ece\u54ea\u91cc\u6765 \uff1f\uff1f ");
            return;
        }

        //#region #
        if (name.substring(0,1).equals("#")) {
            // The rest of the name must match a QMTarget constant exactly; otherwise valueOf
            // throws, and the catch prints the trace and returns without trying a module lookup.
            String $name = name.substring(1);

            try {
                QMTarget tg = QMTarget.valueOf($name);
                String $tg = null;
                // The start module is opened with no host; then there is no url or name.
                $tg = host == null ? null : QMUtils.getValue(host.vars,"url");
                String $tg2 = host == null ? null : QMUtils.getValue(host.vars,"name");
                switch (tg){
                    case 播放器:

                        // This target needs the host's 'url' variable; the optional 'name'
                        // variable is trimmed into the video title.
                        if (J.empty($tg)) {
                            App.echo2("\u5730\u5740\u65e0\u6548\uff0c\u662f\u7a7a\u7684\u3002");
                            return;
                        }
                        VideoDataItem vdi = new VideoDataItem();
                        vdi.videoType = VideoType.single;
                        vdi.url = $tg;
                        if ($tg2 != null)
                            vdi.name = $tg2.trim();
                        load_video(vdi,nw);

                        return;

                    case 图片:
                    case 浏览框:

                        // Both targets open the url in a WebPage whose title is a fixed string;
                        // load_web then sets the item's url.
                        if (J.empty($tg)) {
                            App.echo2("\u5730\u5740\u65e0\u6548\uff0c\u662f\u7a7a\u7684\u3002");
                            return;
                        }
                        load_web($tg,new PageItem(PageType.webview,"\u6d4f\u89c8\u6846"));

                        return;

                    // The search target uses the host's 'name' variable as the keyword, not its
                    // url.
                    case 搜索:
                        //* 尝试使用内置搜索
                        if (J.empty2($tg2)){
                            App.echo2("\u8be5\u9879\u76ee\u4e0d\u652f\u6301\u641c\u7d22\u6a21\u5757\u8c03\u7528");
                        }else {
                            showSearchFrame($tg2);
                        }
                        return;

                    case 链接管理:
                        // Only a null url is refused here, so an empty string still reaches
                        // FunUtils.link.
                        if ($tg == null) {
                            App.echo("\u5730\u5740\u65e0\u6548\uff0c\u662f\u7a7a\u7684\u3002");
                            return;
                        }
                        FunUtils.link($tg);
                        return;
                    // Targets without a case leave the switch and continue to the ordinary module
                    // lookup below, using the full name including '#'.
                    default:

                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
                return;
            }

        }
        //#endregion

        //#region load nqz mou

        mou = QUtils.getMou(item.getMous(),name);
        // QUtils.getMou searches item's module list by name; no match ends with a message.
        if (mou == null) {
            App.echo2("\u627e\u4e0d\u5230\u76ee\u6807\u6a21\u5757["+name+"]");
            return;
        }

        QMNUtils qun = null;

        // Types 11, 22, 13 and 25 each get a QMNUtils runner built with the activity and nw, which
        // is configured after the switch. Every other type is shown in a QNPage.
        switch (mou.type) {

            case 11: {
                //打开页面
                qun = new QMNPlayer(ctx(),nw);
                break;
            }
            case 22:{
                //打开页面
                qun = new QMNPlayer2(ctx(),nw);
                break;
            }
            case 13: {
                //打开页面
                qun = new QMNRead2(ctx(),nw);
                break;
            }
            case 25: {
                //打开页面
                qun = new QMNRead1(ctx(),nw);
                break;
            }
            default: {
                //* 新轻站
                if (nw){
                    // inin is deferred to the created-complete listener, so it runs after the page
                    // reports creation. mou and host are captured by the lambda.
                    App.aty.addWindow(window -> {
                        QNPage qp = new QNPage();
                        qp.set(new PageItem(PageType.qz,name));

                        //* 加载完毕后运行
                        qp.setOnCreatedCompleteListener(cb -> qp.inin(item,mou,host));

                        win().addPage(qp);
                    });
                }else {
                    // Same QNPage setup as above, added to the current window.
                    QNPage qp = new QNPage();
                    qp.set(new PageItem(PageType.qz,name));

                    //* 加载完毕后运行
                    qp.setOnCreatedCompleteListener(cb -> qp.inin(item,mou,host));

                    win().addPage(qp);
                }
            }
        }

        if (qun!=null){

            // The runner gets host plus a QRunEvent bridge that answers lookups from item: its
            // sqlId, its modules by name and its variables by name. The color, head-hiding and
            // state callbacks are no-ops.
            qun.set(host, new QRunEvent() {
                @Override
                public void setColor(int type, int color) {
                }

                @Override
                public int getSqlId() {
                    return item.sqlId;
                }

                @Override
                public void hideHead(boolean hide) {
                }

                @Override
                public QItem getItem() {
                    return item;
                }

                @Override
                public QMItem getMou(String name) {
                    return QUtils.getMou(item.mous,name);
                }


                @Override
                public QVItem getVar(String name) {
                    return QUtils.getVar(item.vars,name);
                }

                @Override
                public void stateChange(QnState state) {
                }
            });

            // inin starts the runner on the resolved module and comes after set, so the event
            // bridge is already attached.
            qun.inin(mou);

        }
        //#endregion

    }
    /**
     * 加载轻站搜索
     * @param item 配置文件
     * @param key 关键字
     */
    public static void load_qz(EngineSql item, String key) {

        // A fresh QnHost carries only the search keyword into the module run.
        QnHost g = new QnHost();
        g.keyword = key;

        //* 读取对应的轻站
        QSql qi = LitePal.find(QSql.class,item.valueId);
        // item.valueId names the qz's QSql row. A missing row or an empty ine module each stop
        // with a message; otherwise the ine module runs in the current window.
        if (qi == null) {
            App.echo2("\u641c\u7d22\u5f15\u64ce\u5df2\u4e0d\u5b58\u5728");
            return;
        }
        if (J.empty2(qi.getIne())){
            App.echo2("\u8be5\u8f7b\u7ad9\u672a\u8bbe\u7f6e\u641c\u7d22\u5f15\u64ce\u6a21\u5757");
            return;
        }
        load_qz(QUtils.tQSql2QItem(qi),qi.getIne(),g,false);


    }

    /**
     * 批量搜索
     */

    public static void load_batchsearch(EngineSql esql, String key) {

        // Gson returns null for an empty value, and that case returns without adding a page. A
        // thrown exception only shows its text, and the page is still given the keyword and added
        // below.
        BatchSearchPage bp = new BatchSearchPage();
        try {
            BatchSearchItem item = new Gson().fromJson(esql.value,BatchSearchItem.class);
            if (item == null) {
                App.echo2("\u89e3\u6790\u641c\u7d22\u5f15\u64ce\u5931\u8d25");
                return;
            }
            bp.inin(item);
        }catch (Exception e){
            App.echo2("err:\n"+e.toString());
        }



        PageItem pi = new PageItem();
        pi.keyword = key;
        bp.set(pi);

        win().addPage(bp);

    }

    /**
     * Same nw pattern as load_web: with nw, the page is created inside the addWindow callback.
     */
    public static void load_video(VideoDataItem item,boolean nw) {
        if (nw){
            App.aty.addWindow(window ->{
                load_video(item);
            });
        }else {
            load_video(item);
        }
    }

    /**
     * Wraps a single url and name in a VideoDataItem and plays it in the current window.
     */
    public static void load_video(String name, String url) {
        VideoDataItem vdi = new VideoDataItem();
        vdi.videoType = VideoType.single;
        vdi.url = url;
        vdi.name = name;
        load_video(vdi,false);
    }
    public static void load_video(VideoDataItem item) {
        VideoPage vp = new VideoPage();

        // The page title comes from item.name, which stays null when the '#' player target had no
        // name variable.
        vp.set(new PageItem(PageType.video,item.name));
        vp.set(item);

        win().addPage(vp);

    }

    /**
     * 打开多页阅读
     * @param item
     */
    public static void load_read(Read1HostItem item, boolean nw) {

        if (nw){
            App.aty.addWindow(window -> load_read(item));
        }else {
            load_read(item);
        }


    }

    /**
     * Multi-page reading hides the nav bar, system nav and status bar and disables touch
     * scrolling, all through PageItem flags set before the page is added.
     */
    public static void load_read(Read1HostItem item) {
        Read1Page rp = new Read1Page();
        PageItem pi = new PageItem(PageType.read,item.name);
        pi.hideNav = true;
        pi.hideSystemNav = true;
        pi.hideStateBar = true;
        pi.disableTouchScroll = true;
        rp.set(pi);
        rp.inin(item);
        win().addPage(rp);
    }

    public static void load_read(Read2Host host, boolean nw) {
        if (nw){
            App.aty.addWindow(window ->{
                load_read(host);
            });
        }else {
            load_read(host);
        }
    }

    /**
     * Unlike Read1Page, inin runs before set here, and no hide flags are set.
     */
    public static void load_read(Read2Host host) {
        Read2Page rp = new Read2Page();
        rp.inin(host);
        rp.set(new PageItem(PageType.read,"\u9605\u8bfb"));
        win().addPage(rp);
    }

    /**
     * Returns the added page so the caller can fill it afterwards.
     */
    public static SourcePage load_sourceCode() {
        SourcePage hp = new SourcePage();
        hp.set(new PageItem(PageType.source,"\u6e90\u7801"));
        win().addPage(hp);
        return hp;
    }

    public static void load_read(String url, String html) {
        WebReadPage rp = new WebReadPage();
        rp.set(new PageItem(PageType.read,"\u9605\u8bfb\u6a21\u5f0f"));
        // url and html load only once the page signals creation, through the listener registered
        // before addPage.
        rp.setOnCreatedCompleteListener(cb-> rp.load(url, html));
        win().addPage(rp);
    }
    //#endregion

    //#region dia

    /**
     * 打开弹出框
     *
     * @param key 唯一名称
     */
    public static void openDia(String key) {
        // Keys arrive from the 'dia:' scheme in load(String). Four keys open dialogs, and
        // 'reslist' needs the current page to be a WebPage. Other keys do nothing unless they are
        // longer than three characters and start with '>>'; then the text after '>>' is shown, so
        // '>>ab' shows 'ab', while '>>a' shows nothing.
        switch (key){
            case "qz":
                new QzListDialog().show();
                break;
            case "bookmark":
                new BookmarkDialog().show();
                break;
            case "history":
                new HistoryDialog().show();
                break;
            case "mlog":
                new MLogDialog().show(App.aty.getSupportFragmentManager(),null);
                break;
            case "reslist":
                if (cur() instanceof WebPage){
                    ((WebPage)cur()).showResListDialog();
                }else {
                    App.echo("\u672c\u9875\u9762\u4e0d\u5b58\u5728\u8bb0\u5f55");
                }
                break;
            default:
                if (key.length()>3&&key.substring(0,2).equals(">>")){
                    String ex = key.substring(2);
                    App.echo2(ex);
                }

                break;
        }

    }

    //#endregion

    //#region 快捷使用

    public static Page cur() {
        // Current page of the current window as the activity reports it; reload() checks it for
        // null.
        return ctx().cur();
    }

    public static WindowFragment win() {
        return ctx().win();
    }

    public static void onPageChange(PageItem item) {
        // Returns quietly when there is no activity; closeFullScreen calls this with a null item.
        if (ctx() == null)return;
        ctx().onPageChange(item);
    }

    public static void onModeChange() {
        //隐藏状态栏
        Fun.hideStatusBar(App.getCtx(), MSetupUtils.get(MSetupNames.enableFullScreenMode,false));
        reload();
    }

    public static void newWindow() {

    }

    public static void goHome() {
        // A home page is added only when a window exists and the current page is not already a
        // HomePage, so repeated calls do not stack home pages.
        if (win()!=null && !(cur() instanceof HomePage)){
            win().addHomePage();
        }

    }

    public static void goBack() {
        // With no window, going back creates a default window instead.
        if (win() !=null){
            win().goBack();
        }else {
            App.aty.addDefaultWindow(false);
        }

    }

    public static void goBackAndDel() {
        // Behaves exactly as goBack; nothing is deleted here.
        goBack();
    }

    public static void goForward() {
        if (win() !=null){
            win().goForward();
        }
    }

    public static void reload() {
        if (cur() !=null){
            cur().reload();
        }
    }

    public static void showMenu() {
        new MenuDiaFragment().show(ctx().getSupportFragmentManager(),"menu");
    }

    public static void showWindowList() {
        ctx().showWindowList();
    }

    public static void showDlna(String type,String url) {
        DlnaDialog db = new DlnaDialog();
        db.show(App.aty.getSupportFragmentManager(),null);
        db.send(type,url);
    }

    //#region 全屏

    private static OnFullScreenListener nFullScreenListener;

    /**
     * Attaches view to the decor view on a black background and tells li true. With nw true,
     * FullScreenTools.startFullScreen is used; otherwise only the status bar is hidden. The
     * listener and view are stored in static fields for closeFullScreen, so a second call before
     * closing replaces both.
     */
    public static void startFullScreen(View view, boolean nw, OnFullScreenListener li) {
        nFullScreenListener = li;
        if (nw){
            FullScreenTools.startFullScreen(App.aty);
        }else {
            FullScreenTools.hideStatusBar(App.aty);
        }

        nCurFullScreenView = view;
        nCurFullScreenView.setBackgroundColor(Color.BLACK);
        final FrameLayout decorview = (FrameLayout) App.aty.getWindow().getDecorView();
        decorview.setBackgroundColor(Color.BLACK);
        decorview.addView(nCurFullScreenView);

        nFullScreenListener.onChange(true);
    }

    private static View nCurFullScreenView;
    /**
     * Returns early unless startFullScreen stored a view. Otherwise it cancels full screen,
     * removes the view, tells the stored listener false, refreshes page state with a null item,
     * and clears the view so a repeated call returns early.
     */
    public static void closeFullScreen() {
        if (nCurFullScreenView == null)return;
        FullScreenTools.cancelFullScreen(App.aty);

        FrameLayout decorview = (FrameLayout) App.aty.getWindow().getDecorView();

        if (nCurFullScreenView !=null){
            decorview.removeView(nCurFullScreenView);
        }

        nFullScreenListener.onChange(false);
        onPageChange(null);

        nCurFullScreenView = null;
    }

    /**
     * Non-null only between startFullScreen and closeFullScreen.
     */
    public static View getFullScreenView() {
        return nCurFullScreenView;
    }

    //#endregion

    //#region Tips

    public static void showTips(String text, TipsView.OnClickListener lp) {
        ctx().showTips(text,lp);
    }

    public static void closeTips() {
       // Guarded against a missing activity, while showTips is not.
       if (ctx()!=null)
           ctx().closeTips();
    }

    //#endregion

    //#region

    public interface OnFullScreenListener {
        /**
         * Receives true when a view enters full screen through startFullScreen and false when
         * closeFullScreen removes it.
         */
        void onChange(boolean b);
    }

}
