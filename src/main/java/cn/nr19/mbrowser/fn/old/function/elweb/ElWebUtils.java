/*
 * Runs one element-selector view at a time, held in the static nElWeb. showElementSelector closes
 * any previous instance before it builds a new one, and passes a null root, which selects dialog
 * mode. When the view reports an end, the wrapper first closes the selector and then forwards the
 * item. With a root, the view is embedded there instead, its header bar is hidden, and close later
 * empties that root.
 */
package cn.nr19.mbrowser.fn.old.function.elweb;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.u.dialog.UDialog;

public class ElWebUtils {

    private Activity ctx ;
    private FrameLayout mRoot ;
    private ElWebView mWeb ;

    private static ElWebUtils nElWeb ;

    /**
     * ctx must be an Activity, or the cast throws ClassCastException.
     */
    public static void showElementSelector(Context ctx, ElWebItem def, ElWebEvent eevent) {
        if ( nElWeb != null ) {
            nElWeb.close();
            nElWeb = null ;
        }
        show((Activity) ctx, null, def, (ElWebItem item) -> {
            exitElementSelector();
            eevent.end(item);
        });
    }

    public static void exitElementSelector() {
        if ( nElWeb != null ) {
            nElWeb.close();
            nElWeb = null ;
        }
    }

    /**
     * Unlike showElementSelector, this replaces nElWeb without closing the instance already held.
     */
    public static void show(Activity ctx, FrameLayout mRoot , ElWebItem def, ElWebEvent eevent) {
        nElWeb = new ElWebUtils(ctx,mRoot,def,eevent) ;
    }

    public ElWebUtils(Activity ctx, FrameLayout mRoot , ElWebItem def, ElWebEvent eevent) {
        this.ctx = ctx ;
        this.mRoot = mRoot ;
        // A null root means the view goes into a new FrameLayout shown in a UDialog, and the
        // dialog is dismissed after the event fires.
        if ( mRoot == null ) {
            FrameLayout layout = new FrameLayout(ctx) ;
            UDialog dialog = new UDialog(ctx) ;
            mWeb = new ElWebView(ctx, def, (ElWebItem t) -> {
                eevent.end(def);
                dialog.dismiss();
            }) ;
            layout.addView(mWeb);
            dialog.show(layout,0);
        } else {
            mWeb = new ElWebView(ctx,def, eevent) ;
            mWeb.findViewById(R.id.headbar).setVisibility(View.GONE);
            this.mRoot.addView(mWeb);
        }
    }

    public void close() {
        mWeb.kill();
        mWeb = null ;
        if ( mRoot != null ) mRoot.removeAllViews();
    }

}
