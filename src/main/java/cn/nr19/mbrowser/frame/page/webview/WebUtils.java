/*
 * Collects static helpers for the browser's web pages: deciding whether a link may be opened in
 * another app, mapping some resource URLs to local cache keys, starting downloads through the
 * chosen downloader, hiding ad elements by CSS selector, building the text-selection menu,
 * clearing cookies and dispatching extension installs. Long-press handling takes two steps:
 * resolveActionMode attaches menu actions that inject JavaScript, that script reports the
 * selection to window.webmx.longTextCallBack with a type code, and longClickFun then acts on that
 * code. Remembered answers for outside links are held in memory in two private static lists.
 */
package cn.nr19.mbrowser.frame.page.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.download.DownloadService;
import cn.nr19.mbrowser.frame.function.FunUtils;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.main.search.engine.EngineUtils;
import cn.nr19.mbrowser.frame.page.webview.c.MWeb;
import cn.nr19.u.DiaTools;
import cn.nr19.u.Pw;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.dialog.UDialog;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WebUtils {

    /**
     * Type codes sent into the injected JavaScript and returned through longTextCallBack;
     * longClickFun acts on 1 (copy), 2 (translate) and 3 (search), while 4 is the code the paste
     * action reports itself.
     */
    static final int longtext_copy = 1, longtext_paste = 4, longtext_yi = 2, longtext_search = 3;

    /**
     * 在网页中表示有一个远程脚本申请
     */
    public static final String putScriptSignTop = "https://qq.com/m_debug?v=";
    /**
     * 在网页中表示有一个第三方引用申请
     */
    public static final String putScriptSignTopThire = "https://qq.com/m_script?v=";


    /**
     * 打开第三方链接
     */
    public static void openThirdUrl(String url,String host,WebConfigItem cfg){
        /*** 未开启第三方链接时不处理 */
        if (!cfg.enableThirdUrl) return;
        System.currentTimeMillis();
        // The subdomain of url is the key for the pass, block and trust lists, though the address
        // actually opened is host; an empty subdomain stops here.
        String son = UUrl.getSonDomain(url);
        if (J.empty(son)) return;
        String host_son = UUrl.getDomainName(host);
        String host_ft = UUrl.getType(host);

        // When host's domain name equals an entry here, that entry itself is opened at once
        // without asking, before any list is checked.
        String[] eq_open = new String[]{"browser.example"};
        for (String e:eq_open) {
            if (host_son.equals(e)){
                UUrl.open2(App.aty,e);
                return;
            }
        }

        // Links whose subdomain is in this list are dropped silently, with no prompt and no list
        // change.
        String[] eq_pass = new String[]{
                "m.baidu.com",
                "m.jianshu.com"
        };
        for (String e:eq_pass) {
            if (son.equals(e)){
                return;
            }
        }

        /* 已禁止跳转的页面 */
        if (isBlockLink(son)) return;
        /* 已经信任的链接 */
        if (isWhileLink(son)) {
            // Block is checked before trust, so a subdomain present in both lists is never opened;
            // only subdomains in neither list reach the prompt.
            UUrl.open2(App.aty,host);
            return ;
        }

        showOpenTips(son,host);
    }
    private static void showOpenTips(String son,String host){
        /* 弹出是否打开对话框 */
        Manager.showTips(null, (inf, boo) -> {
            // inf is the chosen button, 0 to open host and 1 to decline; boo is the remember flag,
            // and only when it is set is son stored, so later calls for that subdomain skip the
            // prompt. Each list is created on its first remembered answer.
            if (inf == 0){
                if (boo){
                    if (nWhileLink == null){
                        nWhileLink = new ArrayList<>();
                    }
                    nWhileLink.add(son);
                }
                /* 打开链接链接 */
                UUrl.open2(App.aty,host);
            }else if (inf == 1){
                if (boo){
                    if (nBlockLink == null){
                        nBlockLink = new ArrayList<>();
                    }
                    nBlockLink.add(son);
                }
            }
        });
    }
    /**
     * Both lists stay null until showOpenTips stores an answer, so the lookups below treat null as
     * an empty list.
     */
    private static List<String> nWhileLink,nBlockLink;
    /**
     * Linear scan using J.eq, so list order has no effect on the result.
     */
    private static boolean isWhileLink(String link) {
        if (nWhileLink != null){
            for (String e:nWhileLink) {
                if (J.eq(link,e)){
                    return true;
                }
            }
        }
        return false;
    }
    private static boolean isBlockLink(String link) {
        if (nBlockLink != null){
            for (String e:nBlockLink) {
                if (J.eq(link,e)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取可加速的本地缓存
     */
    public static String getLocalResCache(String url ,boolean _img){
        // The checks run in order and the first match wins, so with _img set an image extension
        // takes priority over the script and host rules; null means no local substitute applies.
        String ext = UUrl.getFileExt(url);
        String son = UUrl.getSonDomain(url);

        // Any URL whose extension passes the image test yields the fixed token nt, whatever its
        // host.
        if (_img && UUrl.isImage后缀(ext) ) {
           return  "nt";
        }
        else if (url.startsWith("https://bdcdn.com/script/m?=")){
            // For this one script address the result is js: followed by what UText.Right returns
            // for the = delimiter.
            return "js:"+ UText.Right(url,"=");
        }
        else if (son.contains("google") || son.contains("gstatic.com") ){
            String[] hosts = new String[]{
                    "translate.google.cn",
                    "translate.google.com",
                    "translate.googleapis.com",
                    "www.google.com",
                    "www.gstatic.com"
            };
            boolean is = false;
            for (String e:hosts) {
                if (e.equals(son)){
                    is = true;
                    break;
                }
            }
            if (is){
                // The query is removed before building the key, so the key depends only on the
                // subdomain and the part of the address after it.
                String par = url.contains("?") ? UText.Left(url,"?") : url;
                String rs = "google/"+son+UText.Right(par,son);
                return "as:" + rs;
            }
        }

        return null;
    }

    /**
     * Passes nulls and a length of 0, so the built-in path guesses the file name from the URL
     * alone.
     */
    public static void download(Context aty, String _downUrl){
        download(aty,_downUrl,null,null,null,0);
    }


    public static void download(Context aty, String _downUrl, String _UA, String _contentDisposition, String _mimeType, long _contentLength){
        // The choice comes from the saved setup value, default 0 for the built-in dialog; 1 hands
        // the URL to any app that views it, 2 and 3 send it as plain text to one specific
        // download-manager package, and any other value does nothing. Only the built-in path uses
        // the user agent, disposition, MIME type and length.
        int index = MSetupUtils.get(MSetupNames.downloader,0);

        switch (index){
            case 0:
                download_default(aty,_downUrl,_UA,_contentDisposition,_mimeType,_contentLength);
                break;
            case 1:
                // startActivity throws when no app handles the intent, and that failure is
                // reported to the user as a message.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(_downUrl);   //此处填链接
                    intent.setData(content_url);
                    aty.startActivity(intent);
                }catch (Exception e){
                    App.echo("无法调用系统下载器");
                    return;
                }
                break;
            case 2:
                try{
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setPackage("com.dv.adm");
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, _downUrl);
                    aty.startActivity(intent);
                }catch (Exception e){
                    App.echo("无法调用ADM下载器，请确认是否已安装");
                    e.printStackTrace();
                    return;
                }
                break;
            case 3:
                try{
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setPackage("idm.internet.download.manager.plus");
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, _downUrl);
                    aty.startActivity(intent);
                }catch (Exception e){
                    App.echo("无法调用IDM下载器，请确认是否已安装");
                }
                break;
        }

    }
    public static void download_default(Context aty, String _downUrl, String _UA, String _contentDisposition, String _mimeType, long _contentLength){
        // The platform helper guesses the name from the URL, the Content-Disposition header and
        // the MIME type.
        String fileName = URLUtil.guessFileName(_downUrl,_contentDisposition,_mimeType);

        UDialog dialog = new UDialog(App.aty);
        View v = View.inflate(aty,R.layout.dialog_download_tips,null);
        // The name view may show a shortened name, so the full name is kept here.
        final String[] downName = {fileName};

        // Start closes the dialog and queues the download under the current, possibly renamed name
        // with no cookies; Rename opens an input prefilled with the guessed name, not the latest
        // rename.
        View.OnClickListener onclick = view -> {
            switch (view.getId()){
                case R.id.downCancel:
                    dialog.dismiss();
                    break;
                case R.id.downStart:
                    dialog.dialog.dismiss();
                    download_default(_downUrl, downName[0],_UA,_mimeType,null,_contentLength);
                    break;
                case R.id.downName:
                    DiaTools.input(aty,"重命名","取消",fileName,"确定","取消",(inf, boo) -> {
                        if (inf != null){
                            downName[0] = inf;
                            UView.getTextView(v,R.id.downName).setText(inf);
                        }
                    });
                    break;
                case R.id.downCopyUrl:
                    // This branch casts aty, so the dialog must be given an Activity context for
                    // Copy to work.
                    Fun.system_copy((Activity) aty, _downUrl);
                    dialog.dialog.dismiss();
                    App.echo("已复制下载地址");
                    break;
            }
        };
        v.findViewById(R.id.downCopyUrl).setOnClickListener(onclick);
        v.findViewById(R.id.downStart).setOnClickListener(onclick);
        v.findViewById(R.id.downCancel).setOnClickListener(onclick);
        v.findViewById(R.id.downName).setOnClickListener(onclick);

        // Names over 30 characters show the first and last 15 with ... between, so a 40-character
        // name shows 15+3+15=33 characters; a name of exactly 30 is shown whole.
        String showName = fileName.length() > 30 ? (fileName.substring(0,15)+"..."+fileName.substring(fileName.length()-15)) : fileName;
        UView.getTextView(v,R.id.downName).setText(showName);
        UView.getTextView(v,R.id.downSize).setText(UFile.getFileSizeText(_contentLength));
        UView.getTextView(v,R.id.downUrl).setText(_downUrl);

        dialog.show(v, Gravity.BOTTOM);
    }
    public static void download_default(String _downUrl, String _fileName, String _UA, String _mimeType, String _cookies, long _contentLength){
        // Write permission is requested first, and the download service is bound only after it is
        // granted; addDownload returning false is reported as a failure.
        Pw.get((boolean _w)->{
            if (!_w) {
                App.echo("下载失败，未获取必要的读写存储权限。");
                return;
            }
            App.aty.getDownloadService((DownloadService.Binder _bind)->{
                boolean ok = _bind.addDownload(_downUrl,_fileName,_UA,_mimeType,_cookies,_contentLength);
                if (!ok) App.echo("下载失败");
            });
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 应用广告过滤引擎并将实时页面的过滤命中结果发送提示
     * @param page WebView
     * @param rule 应用类型规则
     */
    public static void sengHideElementRule(MWeb page, AdgItem rule){
        String et = rule.et;
        // Work is posted to the app handler, and rule.et is checked again there, so an empty
        // selector injects nothing.
        App.getHandler().post(()->{
            if ( J.empty(rule.et) ){
                return;
            }
            // The injected script finds every element matching the selector, reports the count
            // through window.webmx.eqad, then hides each element with an inline
            // display:none!important.
            String temp = "" +
                    "var ls = document.querySelectorAll(\"rulexxx\");\n" +
                    "if(ls.length > 0){\n" +
                    "    window.webmx.eqad(ls.length,\"\");\n" +
                    "    for (var i = 0;i<ls.length;i++){\n" +
                    "        ls[i].setAttribute('style', 'display:none!important');\n" +
                    "    }\n" +
                    "}";
            // rule.et passes through UText.zy with a double quote before it replaces rulexxx,
            // because the placeholder sits inside a double-quoted JavaScript string literal.
            page.evaluateJavascript(
                    temp.replace("rulexxx", UText.zy(rule.et,"\"") )
            );
        });

    }

    /**
     * 当长按文本时
     */
    public static ActionMode resolveActionMode(MWeb page, ActionMode mode, int longtext) {

        // Menu titles double as the action keys in the click switch below, so a renamed title
        // needs its matching case renamed too.
        final List<String> items = new ArrayList<String>();
        items.add("复制");
        // 长按的是输入框时才提供粘贴
        if (longtext == WebView.HitTestResult.EDIT_TEXT_TYPE && !J.empty(USystem.getCopyText(App.ctx)) ){
            items.add("粘贴");
        }
        items.add("搜索");
        items.add("翻译");
        // A null mode is returned unchanged with no menu set up; otherwise the menu's existing
        // items are cleared and replaced by this list.
        if (mode != null) {
            Menu mMenu = mode.getMenu();
            mMenu.clear();
            for (int x = 0; x < items.size(); x++) {
                mMenu.add(items.get(x));
            }
            for (int i = 0; i < mMenu.size(); i++) {
                MenuItem item = mMenu.getItem(i);
                item.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getTitle().toString()) {
                        case "复制":
                            getSelectedData(page,longtext_copy);
                            break;
                        case "粘贴":
                            // Gson turns the clipboard text into a quoted, escaped JavaScript
                            // string literal, so quotes or newlines in it stay inside the literal;
                            // the text is inserted at the caret as HTML and echoed back with code
                            // 4.
                            String copy = new Gson().toJson(USystem.getCopyText(App.ctx));
                            page.evaluateJavascript("document.execCommand('insertHTML',false,"+copy+");window.webmx.longTextCallBack(4,"+copy+");" );
                            break;
                        case "暂停":
                            break;
                        case "翻译":
                            getSelectedData(page,longtext_yi);
                            break;
                        case "搜索":
                            getSelectedData(page,longtext_search);
                            break;
                    }
                    // Returning true marks the click as handled for every title.
                    return true;
                });
            }
        }

        return mode;
    }
    private static void getSelectedData(MWeb page,int longtext){
        // Tries the three selection APIs in order and calls back even when the text is empty; the
        // result arrives later through longTextCallBack, not as this method's return.
        page.evaluateJavascript("" +
                "(function getSelectedText() {" +
                "   var txt = '';" +
                "   var type = "+longtext+";" +
                "   if (window.getSelection != null) {" +
                "      txt = window.getSelection().toString();" +
                "   } else if (window.document.getSelection) {" +
                "       txt = window.document.getSelection().toString();" +
                "   } else if (window.document.selection) {" +
                "       txt = window.document.selection.createRange().text;" +
                "   }" +
                "   window.webmx.longTextCallBack(type,txt);" +
                "})()");
    }
    /**
     * Receives the type code and text from the page's callback; any other code, including 4 from
     * paste, is ignored.
     */
    public static void longClickFun(int fun,String text){
        switch (fun){
            case longtext_copy:
                Fun.system_copy(App.getCtx(),text);
                App.echo("已复制");
                break;
            case longtext_yi:
                FunUtils.fanyi(text);
                break;
            case longtext_search:
                Manager.showSearchFrame(text);
                break;
        }
    }

    /**
     * 翻译当前页
     * @param page
     */
    public static void fanyi(MWeb page){

        if (page == null) return;

        // Reads a script from the app assets and runs it in the page; a null page is ignored
        // before any asset is read.
        String js = UFile.getAssets2String(App.ctx,"google/config.js");
        page.evaluateJavascript(js);

    }



    /**
     * 删除WebView所有Cookie
     */
    @SuppressWarnings("deprecation")
    public static void removeMWebAllCookie(WebView view){
        //同步cookie
        CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(view.getContext());
        // The sync manager is created from the view's context first; cookies are switched on,
        // session and then all cookies are removed, and sync flushes the change.
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager
                .getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
    }
    /**
     * The same sequence, applied to the smtt SDK WebView through that SDK's own cookie and sync
     * manager classes.
     */
    @SuppressWarnings("deprecation")
    public static void removeX5WebAllCookie(com.tencent.smtt.sdk.WebView view){
        //同步cookie
        com.tencent.smtt.sdk.CookieSyncManager cookieSyncManager = com.tencent.smtt.sdk.CookieSyncManager
                .createInstance(view.getContext());
        com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager
                .getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
    }

    public static boolean isHtmlFile(String ext){
        // Each entry is matched case-insensitively against the whole string, so HTML or Php match
        // while html5 or .html do not; a null ext throws.
        String exts[] = new String[]{
                "html",
                "htm",
                "jsp",
                "php",
                "asp",
                "python"
        };
        for (String item:exts) {
            boolean reg =  ext.matches("^(?i)"+item+"$");
            if (reg) return true;
        }
        return false;
    }

    /**
     * 统一调用扩展安装器
     * @param type 0 口令
     * @param s1 data
     */
    public static void install(int type, String s1){
        // Type 0 installs at once on the current activity; 1, 2 and 5 are posted to the app
        // handler, with 5 loading an m:script address that carries s1 as its url parameter; 3, 4
        // and unknown types do nothing.
        switch (type){
            case 0:
                KoulingUtils.install(App.aty,s1);
                break;
            case 1:
                App.getHandler().post(()-> QUtils.installAuto(s1));
                break;
            case 3:
                break;
            case 2:
                App.getHandler().post(()-> EngineUtils.installAuto(s1));
                break;

            case 4:
                break;
            case 5:
                App.getHandler().post(()->{
                    Manager.load("m:script?url="+s1);
                });
                break;
        }
    }

}
