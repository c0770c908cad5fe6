/*
 * Static facade over the single MainActivity registered by inin. It forwards page changes and
 * navigation to that activity's MFControl, tracks one loading dialog, drives the blank back layer,
 * opens the cast dialog and queues downloads with DownloadService. inin must run before most of
 * these calls, since only change and reload check for a missing activity.
 */
package cn.nr19.browser.core;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.nr19.browser.widget.JenDia;
import cn.nr19.download.DownloadAction;
import cn.nr19.download.DownloadItem;
import cn.nr19.download.DownloadService;
import cn.nr19.download.DownloadState;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.ui.diapage.DlnaDialog;
import cn.nr19.mbrowser.ui.frame.control.MFControl;
import cn.nr19.mbrowser.ui.page.core.PageInfo;

/*
    主界面门面：界面控制器、加载框、空白背景层、投屏与下载
*/
public class App {

    /**
     * Kept statically from inin until another inin call replaces it.
     */
    private static MainActivity ctx;
    /**
     * The loading dialog now on screen, or null.
     */
    private static Dialog mLoadingDialog;

    // 窗口底部上下滑动是否触发底部操作
    public static boolean touch2Bomu = true;

    public static void inin(MainActivity activity){
        ctx = activity;
    }

    public static MainActivity getCtx(){
        return ctx;
    }

    /**
     * Unlike change and reload, this has no null check and throws if inin has not run.
     */
    public static MFControl control(){
        return ctx.mControl;
    }

    // 页面信息改变
    public static void change(PageInfo info){
        if (ctx == null || ctx.mControl == null) return;
        ctx.mControl.refreshPageInfo(info);
    }

    // 重新加载当前页
    public static void reload(){
        if (ctx == null || ctx.mControl == null) return;
        ctx.mControl.reload();
    }

    public static void showWindowPage(){
        control().showWindowList();
    }

    /*
        加载框
    */
    public static void showLoadingDialog(){
        // Closing any earlier dialog first keeps at most one tracked, so one exitLoadingDialog
        // call closes the one on screen.
        exitLoadingDialog();
        mLoadingDialog = JenDia.ing(ctx, "加载中");
    }

    public static void exitLoadingDialog(){
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /*
        空白背景层：显示时点击回调 listener
    */
    public static void DisplayNullback(boolean display, View.OnClickListener listener){
        ctx.mNullBack.setVisibility(display ? View.VISIBLE : View.GONE);
        // The listener is set even when hiding, replacing any earlier one.
        ctx.mNullBack.setOnClickListener(listener);
    }

    // 背景层中不拦截触摸的区域
    public static void setNullBackContent(float startX, float startY, float endX, float endY){
        ctx.mNullBack.setConSeat(startX, startY, endX, endY);
    }

    // 投屏
    public static void dlna(String name, String url){
        DlnaDialog dia = new DlnaDialog();
        // The dialog is shown before the name and url are sent to it.
        dia.show();
        dia.send(name, url);
    }

    // 添加下载任务并交给下载服务
    public static void downFile(String name, String url, long contentLength, String mimeType){
        DownloadItem item = new DownloadItem();
        item.setName(name);
        item.setUrl(url);
        item.setTotalSize(contentLength);
        item.setMimeType(mimeType);
        item.setDir(MyApp.config.downPath);
        // 等待中 (loading) 的任务由服务的队列取出
        item.setState(DownloadState.loading);
        // Saved before the service starts, then passed whole in the intent under "item" with the
        // PUT action.
        item.save();
        Intent intent = new Intent(ctx, DownloadService.class);
        intent.setAction(DownloadAction.PUT.name());
        intent.putExtra("item", item);
        ctx.startService(intent);
    }
}
