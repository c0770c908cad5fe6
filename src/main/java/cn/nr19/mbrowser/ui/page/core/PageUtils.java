/*
 * Static helpers that open each kind of browser page (video, readers, search, web, source view,
 * user, QR, batch search and "qn" modules) in the current window. Every loader builds its page
 * with the main activity as context, hands it to the current WindowView through add(page, host,
 * callback), and starts the page's loading inside that callback. The optional new-window flag
 * makes a loader add an empty window before adding the page and refresh the window list
 * afterwards. load_qn resolves stored records and module names into either a generic QNPage or a
 * specialised handler. inin_url decides whether a URL goes to the URL status page or a web page.
 */
package cn.nr19.mbrowser.ui.page.core;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.parse.MJo;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.FunUtils;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.core.mou.QMouTarget;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.en.QMNUtils;
import cn.nr19.mbrowser.fun.qz.en.QNPage;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;
import cn.nr19.mbrowser.fun.qz.er.QRPage;
import cn.nr19.mbrowser.fun.qz.er.mou.QMUtils;
import cn.nr19.mbrowser.fun.qz.mou.fun.player.QMNPlayer;
import cn.nr19.mbrowser.fun.qz.mou.fun.player2.QMNPlayer2;
import cn.nr19.mbrowser.fun.qz.mou.fun.read1.QMNRead1;
import cn.nr19.mbrowser.fun.qz.mou.fun.read2.QMNRead2;
import cn.nr19.mbrowser.fun.qz.var.QVItem;
import cn.nr19.mbrowser.fun.read.read1.Read1Page;
import cn.nr19.mbrowser.fun.read.read1.data.Read1HostItem;
import cn.nr19.mbrowser.fun.read.read2.Read2Host;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.fun.videoplayer.VideoType;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.frame.control.MFControl;
import cn.nr19.mbrowser.ui.frame.window.WindowView;
import cn.nr19.mbrowser.ui.page.batchsearch.index.BatchSearchPage;
import cn.nr19.mbrowser.ui.page.msou.index.MsouPage;
import cn.nr19.mbrowser.ui.page.read2.Read2Page;
import cn.nr19.mbrowser.ui.page.urlpage.UrlPage;
import cn.nr19.mbrowser.ui.page.urlpage.child.SourceView;
import cn.nr19.mbrowser.ui.page.user.UserPage;
import cn.nr19.mbrowser.ui.page.video.VideoPage;
import cn.nr19.mbrowser.ui.page.web.EWebPage;
import cn.nr19.mbrowser.ui.page.webread.WebReadPage;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.List;

import org.litepal.LitePal;

public class PageUtils {

    public static MainActivity ctx(){
        return App.getCtx();
    }

    /**
     * Creates an empty window when none exists, so callers always get a WindowView to add pages
     * to.
     */
    public static WindowView main(){
        if (App.control().win() == null) App.control().addNullWindows();
        return App.control().win();
    }

    public static MFControl ui(){
        return App.control();
    }

    /**
     * 加载视频播放
     * @param item 项
     * @param is_create_window 以新窗口打开
     */
    public static void load_video(VideoHostItem item, boolean is_create_window){
        // The empty window is added before the page is created and added, and the list refresh
        // waits until after the add; load_novelread, load_readm, load_user and load_qn follow the
        // same order.
        if (is_create_window) ui().addNullWindows();
        VideoPage page = new VideoPage(App.getCtx());
        main().add(page,null,e->{
            page.inin(item);
        });
        if (is_create_window) ui().refreshWindowList();
    }

    /**
     * 加载阅读
     * @param item 项
     * @param is_create_window 以新窗口打开
     */
    public static void load_novelread(Read1HostItem item, boolean is_create_window){
        if (is_create_window) ui().addNullWindows();
        Read1Page page = new Read1Page(ctx(),item);
        main().add(page,null,e->{
            page.load();
        });
        if (is_create_window) ui().refreshWindowList();
    }

    /**
     * @param host 宿主
     * @param is_create_window 以新窗口打开
     */
    public static void load_readm(Read2Host host, boolean is_create_window){
        if (is_create_window) ui().addNullWindows();
        Read2Page page = new Read2Page(App.getCtx());
        main().add(page,null,e->{
            page.inin(host);
        });
        if (is_create_window) ui().refreshWindowList();
    }

    /**
     * 加载搜索
     * @param sql 搜索引擎
     * @param host 宿主
     */
    public static void load_msou(EngineSql sql,PageHost host){
        MsouPage page = new MsouPage(App.getCtx());
        main().add(page,host,e->{
            page.inin(sql);
        });
    }

    /**
     * 加载阅读
     * @param url 网址
     * @param title 标题
     */
    public static void load_read(String url,String title){
        WebReadPage page = new WebReadPage(App.getCtx());
        main().add(page,null,e->{
            page.load(url,title);
        });
    }

    /**
     * 加载URL状态页
     * @param url 网址
     * @param host 宿主
     */
    private static void load_urlpage(String url,PageHost host){
        UrlPage page = new UrlPage(ctx());
        main().add(page,host,e->{
            page.inin(url);
        });
    }

    /**
     * 加载WEB
     * @param data 网址或内容
     * @param mimeType 与 encoding 皆为空时加载网址
     * @param encoding 与 mimeType 皆为空时加载网址
     */
    public static void load_web(String data,String mimeType,String encoding){
        EWebPage page = new EWebPage(ctx());
        page.inin();
        main().add(page,null,e->{
            // Only when both are null is data treated as a URL; if just one is null, loadData is
            // still used.
            if (mimeType==null && encoding==null){
                page.loadUrl(data);
            }else{
                page.loadData(data,mimeType,encoding);
            }
        });
    }

    /**
     * 加载WEB
     * @param url URL
     * @param host host
     */
    public static void load_web(String url,PageHost host){
        EWebPage page = new EWebPage(ctx());
        // Unlike the other loaders, the web page is initialised before it is added, and only the
        // URL load is deferred to the callback.
        page.inin();
        main().add(page,host,e->{
            page.loadUrl(url);
        });
    }

    /**
     * 查看源代码
     * @param host 宿主
     * @return 页面
     */
    public static SourceView sourceCode(PageHost host){
        SourceView page = new SourceView(ctx());
        // No callback is passed, so the caller fills the returned view itself.
        main().add(page,host,null);
        return page;
    }

    /**
     * @param id qn门户或引擎
     * @param mode 0默认 1指定轻站接口，2指定搜索接口
     */
    public static void load_qn(int id,int mode){
        // A missing record and a record that cannot be converted to a QItem both end with the same
        // message and nothing is opened.
        QSql sql = LitePal.find(QSql.class, id);
        if ( sql == null ){
            M.echo2("打开失败，姿势不对");
            return;
        }

        QItem item = QUtils.tQSql2QItem(sql);
        if ( item == null ){
            M.echo2("打开失败，姿势不对");
            return;
        }

        boolean isvaliable = false;
        switch (mode){
            case 0:
                // Mode 0 prefers the qn interface (inq) and falls back to the search interface
                // (ine), rewriting mode so the second switch dispatches on the chosen one; if
                // neither is set, mode stays 0 and the generic "no interface" message is shown.
                if (!J.empty(item.inq)) {
                    mode = 1;
                    isvaliable = true;
                }else if (!J.empty(item.ine)) {
                    mode = 2;
                    isvaliable = true;
                }
                break;
            case 1: isvaliable = !J.empty(item.inq); break;
            case 2: isvaliable = !J.empty(item.ine); break;
            // Any mode other than 0, 1 or 2 returns silently, with no message.
            default: return;
        }

        if (!isvaliable) {
            String vali = mode == 1 ?
                    "未指定轻站接口" :
                    mode == 2 ?
                    "未指定搜索接口" :
                    "没指定接口" ;
            M.echo2(vali);
            return;
        }

        switch (mode){
            case 1:
                load_qn(item,item.inq, null); break;
            case 2:
                // Search engines linked to this record are stored with type 5 and valueId equal to
                // the record id; only the first match is opened.
                List<EngineSql> engineSqls = LitePal.where("type=? and valueId=?", Integer.toString(5), Integer.toString(id)).find(EngineSql.class);
                if (engineSqls==null || engineSqls.size()==0){
                    M.echo2("找不到对应的搜索引擎，重新打开试试？");
                    // When no engine is found, the engines for the record are rebuilt and the user
                    // is asked to retry rather than being opened now.
                    QUtils.reEngine(sql);
                    return;
                }
                MFn.showInputView(engineSqls.get(0).getId(),null);
                break;
        }
    }

    /**
     * 加载 qn 模块
     * @param mod 指定模型动作
     * @param host host
     */
    public static void load_qn(QItem item, String mod, QnHost host) {
        load_qn(item,mod,host,false);
    }

    /**
     * Resolves mod in two stages: a "#"-prefixed name is first tried as a built-in QMouTarget, and
     * anything not handled there is looked up among the item's modules.
     */
    public static void load_qn(QItem item, String mod, QnHost host, boolean is_create_win) {
        if (J.empty(mod)) {
            M.out2("未设置指向模块");
            return;
        }
        // 以 # 开头时先按内置目标处理，未命中则继续按模块查找
        if ( mod.substring(0,1).equals("#") ) {
            String mode = mod.substring(1);
            try {
                // valueOf throws for an unknown name; the catch below swallows it, so such a name,
                // like an unhandled enum value, falls through to the module lookup with the full
                // "#..." string.
                QMouTarget enum_ = QMouTarget.valueOf(mode);
                // The home module is opened with no host; then there is no url or name.
                String url = host == null ? null : QMUtils.getValue(host.vars,"url");
                String name = host == null ? null : QMUtils.getValue(host.vars,"name");
                switch (enum_) {
                    case 浏览框: // fall-through
                    // Both the browse-frame and image targets route the URL through inin_url with
                    // no host, so it may still end up as a URL page or a plugin link.
                    case 图片:
                        if (J.empty(url)) {
                            M.echo2("URL为空");
                            return;
                        }
                        inin_url(url, null);
                        return;
                    case 播放器: {
                        if (J.empty(url)) {
                            M.echo2("URL为空");
                            return;
                        }
                        VideoHostItem videoHostItem = new VideoHostItem();
                        videoHostItem.videoType = VideoType.single;
                        videoHostItem.url = url;
                        if (name != null) videoHostItem.name = name.trim();
                        load_video(videoHostItem, is_create_win);
                        return;
                    }
                    case 链接管理: {
                        // This target tests only for null, so an empty URL is still passed to
                        // FunUtils.link.
                        if (url == null) {
                            M.echo("无效链接");
                        }else{
                            FunUtils.link(url);
                        }
                        return;
                    }
                    case 搜索:
                        if (url==null){
                            M.echo2("该项目不支持搜索模块调用");
                        }else {
                            // The search input receives the host's name variable, not the URL; the
                            // URL is only checked for presence.
                            MFn.showInputView(name);
                        }
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {e.printStackTrace();}
        }

        QMItem mou = QUtils.getQMItem(item.getMous(), mod);
        if (mou==null){
            M.out2("找不到模块[ "+mod+" ]");
            return;
        }
        QMNUtils qmnUtils;
        // Module types 11, 22, 25 and 13 get dedicated handlers; every other type opens a generic
        // QNPage in a window, which returns before the handler setup below.
        switch (mou.type){
            default :
                if (is_create_win) ui().addNullWindows();
                QNPage page = new QNPage(ctx());
                main().add(page,null,e->{
                    page.inin(item,mod,host);
                });
                if (is_create_win) ui().refreshWindowList();
                return;
            case 11: qmnUtils = new QMNPlayer(ctx(),is_create_win); break;
            case 22: qmnUtils = new QMNPlayer2(ctx(),is_create_win); break;
            case 25: qmnUtils = new QMNRead1(ctx(),is_create_win); break;
            case 13: qmnUtils = new QMNRead2(ctx(),is_create_win); break;
        }

        // The event adapter answers data lookups from the item's own module and variable lists;
        // header, colour and state callbacks are ignored here.
        qmnUtils.set(host, new OnQnEvent() {
            @Override public int getSqlId() { return item.sqlId; }
            @Override public void hideHead(boolean hide) {}
            @Override public QItem getItem() { return item; }
            @Override public void setColor(int type, int color) { }

            @Override public QMItem getMou(String name) { return QUtils.getQMItem(item.mous,name); }
            @Override public QVItem getVar(String name) { return QUtils.getVar(item.vars,name); }
            @Override public void stateChange(QnState state) { }
        });

        // inin is called after set, so the handler already has its host and event adapter when it
        // starts on the module.
        qmnUtils.inin(mou);
    }

    /**
     * 加载用户
     * @param is_create_window 以新窗口打开
     */
    public static void load_user(boolean is_create_window){
        if (is_create_window) ui().addNullWindows();
        UserPage page = new UserPage(App.getCtx());
        main().add(page,null,null);
        if (is_create_window) ui().refreshWindowList();
    }

    public static void load_qr(int sqlId, PageHost host) {
        QRPage page = new QRPage(ctx());
        main().add(page,host,e->{
            page.inin(sqlId);
        });
    }

    public static void load_batchsearch(EngineSql engine, PageHost host) {
        BatchSearchPage page = new BatchSearchPage(ctx());
        main().add(page,host,e->{
            page.inin(engine);
        });
    }

    /**
     * Links classed as "m" open the URL status page; others are first checked by kkUrl and
     * otherwise open in a web page with the given host.
     */
    public static void inin_url(String url,PageHost host){
        String type = MJo.getLinkType2(url);
        if ("m".equals(type)) {
            load_urlpage(url,host);
        }else{
            if (kkUrl(url,host)) return;
            load_web(url,host);
        }
    }

    /**
     * Returns true only when it has handled the URL itself: a ".js" file whose URL starts with a
     * fixed 31-character prefix is re-entered into inin_url as "m:plugin?url=" plus the original
     * URL.
     */
    private static boolean kkUrl(String url, PageHost host) {
        String ext  = UUrl.getFileExt(url);
        if (ext ==null)return false;
        if (ext.equals("js")){
            // Shorter URLs cannot carry the prefix, and this check also keeps substring(0,31) from
            // throwing.
            if (url.length() < 31)  return false;
            if (url.substring(0,31).equals("https://greasyfork.org/scripts/")){
                inin_url("m:plugin?url="+url,host);
                return true;
            }
        }
        return false;
    }
}
