/*
 * Static helpers for the browser pages: two process-wide lists of link types the user chose to
 * block or allow, download dispatch, and cookie clearing. Download reads the download-type
 * setting. It either opens the confirmation dialog built by Download_Default or hands the URL to
 * another app through an intent. The link lists are filled by addBlockLink and addWhileLink and
 * read by the matching is* checks. No method here removes entries, so they last until the process
 * ends.
 */
package cn.nr19.mbrowser.ui.page.web.web.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import cn.m.cn.CnDialog;
import cn.m.cn.CnFile;
import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebUtils {

    /**
     * Public and mutable, so other code can change it directly. Entries are compared by exact,
     * case-sensitive string equality.
     */
    public static List<String> nBlockLinkList = new ArrayList<>();
    private static List<String> nWhilsLinkList = new ArrayList<>();

    /**
     * Appends without a duplicate check, so the same type can be stored more than once; membership
     * checks give the same result either way.
     */
    public static void addBlockLink(String s){
        nBlockLinkList.add(s);
    }

    public static void addWhileLink(String s){
        nWhilsLinkList.add(s);
    }

    /**
     * Linear scan that needs the whole string to be equal; there is no prefix or pattern matching.
     */
    public static boolean isBlockLink(String s){
        for (String alias : nBlockLinkList) {
            if (alias.equals(s) ) return true;
        }
        return false;
    }

    public static boolean isWhileLink(String s){
        for (String alias : nWhilsLinkList) {
            if (alias.equals(s) ) return true;
        }
        return false;
    }

    /**
     * Shorthand with no user agent, disposition or MIME type and a length of zero, so the dialog
     * name comes from the URL alone.
     */
    public static void Download(Context ctx, String url)
    {
        Download(ctx,url,null,null,null,0);
    }

    public static void Download(Context ctx, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		// Setting values: 0 opens the in-app dialog, 1 the system VIEW intent, and 2 and 3 send
		// the URL as plain text to one specific downloader package; any other value does nothing.
		// Only the URL reaches external apps, so user agent, disposition and size are dropped
		// there.
		if(MSetupUtils.getDownloadType() == 0){
            Download_Default(ctx,url,userAgent,contentDisposition,mimeType,contentLength);
        }else {
            switch (MSetupUtils.getDownloadType()) {
                case 1:
                    //使用系统下载器
                    try {
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // startActivity throws if no app handles the intent; the catch turns that
                        // into a message instead of a crash.
                        ctx.startActivity(intent);
                    }catch (Exception e){M.echo("无法调用系统下载器");}
                    break;
                case 2:
                    //ADM下载器
                    try{
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // setPackage limits the intent to that one app, so if it is not installed
                        // startActivity throws and the catch reports it.
                        sendIntent.setPackage("com.dv.adm");
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        ctx.startActivity(sendIntent);
                    } catch(Exception e) {
                        M.echo("无法调用ADM下载器，请确认是否已安装");
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    //IDM下载器
                    try{
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setPackage("idm.internet.download.manager.plus");
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        ctx.startActivity(sendIntent);
                    } catch(Exception e) {
                        M.echo("无法调用IDM下载器，请确认是否已安装");
                    }
                    break;
            }
        }
    }

    public static void Download_Default(Context ctx, String url, String userAgent, String contentDisposition, String mimeType, long contentLength){
        //获取链接文件扩展名
        String urlExt =UUrl.getFileExt(url);

        if (contentDisposition != null) {
            try {
                // The header may be percent-encoded. A malformed encoding throws
                // IllegalArgumentException, which is caught so the raw header is used as it is.
                contentDisposition = URLDecoder.decode(contentDisposition, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }

        //获取文件名
        //filename="ABCD1437546499259016480.jpg"
        //xxxx filename="我看看你,,1&3455.txt"
        String disFile = null;
        if(!J.empty2(contentDisposition)){
            // The pattern captures the text after name=, skipping an optional opening quote and
            // stopping at whitespace, & or a quote. For filename="我看看你,,1&3455.txt" it stops at &
            // and gives 我看看你,,1, which has no extension, so the URL's extension is appended.
            disFile = UText.eq2(contentDisposition,"name=\"?([^\\s&\\\"]+)\"?");
            if(!J.empty(disFile) && J.empty(UUrl.getFileExt(disFile)))disFile += urlExt;
        }
        // Fallback order is the header name, then the file name in the URL, then a fixed
        // placeholder, so disFile is non-null for the length checks below.
        if(J.empty2(disFile)) disFile = UUrl.getFileName(url);
        if(J.empty(disFile)) disFile = "未知文件";

        //显示悬浮框
        final CnDialog cnDialog = new CnDialog(MyApp.getAty());
        View vd = View.inflate(ctx, R.layout.dia_download, null);
        String f = disFile;
        // One-element array so the click lambda can replace the name after a rename; a lambda
        // cannot assign an ordinary local.
        final String[] downName = {disFile};
        View.OnClickListener onClickListener = (v)->{
            switch (v.getId()){
                case R.id.downCopyUrl:
                    // Casts ctx to Activity, so this path requires the caller to pass an Activity
                    // context.
                    Fun.system_copy((Activity) ctx,url);
                    cnDialog.dialog.dismiss();
                    M.echo(ctx,"已复制下载地址");
                    break;
                case R.id.downStart:
                    cnDialog.dialog.dismiss();
                    // The full name is kept apart from the shortened label, and a rename updates it.
                    App.downFile(downName[0],url,contentLength,mimeType);
                    break;
                case R.id.downCancel:
                    cnDialog.dismiss();
                    break;
                case R.id.downName:
                    // The rename box starts from f, the name first derived, not from an earlier
                    // rename; a null result leaves the name unchanged.
                    JenDia.input(ctx, "重命名", "取消", f, "确定", "取消", (s, item) -> {
                        if(s != null) {
                            downName[0] = s;
                            // Shows the full new name, without the shortening applied below.
                            UView.getTextView(vd,R.id.downName).setText(s);
                        }
                    });
                    break;
            }
        };
        vd.findViewById(R.id.downCopyUrl).setOnClickListener(onClickListener);
        vd.findViewById(R.id.downStart).setOnClickListener(onClickListener);
        vd.findViewById(R.id.downCancel).setOnClickListener(onClickListener);
        vd.findViewById(R.id.downName).setOnClickListener(onClickListener);

        //文件名过长，则截取两端
        String viewName = disFile;
        // Names over 30 characters show the first and last 15 with ... between. A 40-character
        // name appears as 33 characters, while downName still holds all 40.
        if(disFile.length() > 30){
            viewName = disFile.substring(0,15)+"..."+disFile.substring(disFile.length() - 15);
        }
        UView.getTextView(vd,R.id.downName).setText(viewName);
        UView.getTextView(vd,R.id.downSize).setText(CnFile.getFileSizeText(contentLength));
        UView.getTextView(vd,R.id.downUrl).setText(url);
        cnDialog.show(vd, Gravity.BOTTOM);
    }

    /**
     * Clears session and persistent cookies of the system WebView store. Acceptance is switched on
     * first, and sync() flushes the change; the view is used only for its Context.
     */
    public static void removeMWebAllCookie(WebView view){
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(view.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
    }

    /**
     * Same steps, using the SDK WebView's own cookie and sync manager classes.
     */
    public static void removeX5WebAllCookie(com.tencent.smtt.sdk.WebView view){
        com.tencent.smtt.sdk.CookieSyncManager cookieSyncManager = com.tencent.smtt.sdk.CookieSyncManager.createInstance(view.getContext());
        com.tencent.smtt.sdk.CookieManager cookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieSyncManager.sync();
    }
}
