/*
 * Opens the element-selector web view either inside a given FrameLayout or, when none is given, in
 * its own dialog, and tears it down again. showElementSelector keeps at most one dialog instance
 * in a static field and closes any earlier one first. The static show creates an instance that is
 * not kept there, so exitElementSelector cannot close it.
 */
package cn.nr19.mbrowser.frame.function.elweb;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.dialog.UDialog;

public class ElWebUtils {

    private static ElWebUtils nElWeb;

    public static void showElementSelector(ElWebItem item, ElWebEvent event){
        if( nElWeb != null ){
            nElWeb.close();
            nElWeb = null;
        }
        // When the selector ends, the stored instance is closed and cleared before the caller's
        // event runs.
        nElWeb = new ElWebUtils(App.aty ,null, item, item1 -> {
            exitElementSelector();
            event.end(item1);
        });
    }

    public static void exitElementSelector(){
        if( nElWeb != null ){
            nElWeb.close();
            nElWeb = null;
        }
    }

    // 控制
    private ElWebView mWeb;
    private FrameLayout mRoot;
    private Activity ctx;
    private UDialog mDialog;
    public static void show(Activity ctx, FrameLayout root, ElWebItem item, ElWebEvent event){
        new ElWebUtils(ctx,root,item,event);
    }

    public ElWebUtils(Activity ctx, FrameLayout root, ElWebItem item, ElWebEvent event ){
        this.ctx = ctx;
        mRoot = root;
        if( root == null ){
            FrameLayout realroot = new FrameLayout(ctx);
            UDialog dialog = new UDialog(ctx);
            mDialog = dialog;
            // In dialog mode the item given to the constructor is forwarded, not the callback's
            // argument, and then the dialog is dismissed.
            mWeb = new ElWebView(ctx, item, item1 -> {
                event.end(item);
                dialog.dismiss();
            });
            realroot.addView(mWeb);
            dialog.show(realroot,0);
        }else{
            mWeb = new ElWebView(ctx,item,event);
            mWeb.findViewById(R.id.headbar).setVisibility(View.GONE);
            mRoot.addView(mWeb);
        }
    }

    public void close(){
        mWeb.kill();
        mWeb = null;
        if( mRoot != null ){
            mRoot.removeAllViews();
        }
        if( mDialog != null ){
            mDialog.dismiss();
        }
    }
}
