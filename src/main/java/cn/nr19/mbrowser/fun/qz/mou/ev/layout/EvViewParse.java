/*
 * Turns an EvLayout into its matching view, either creating the view or reusing one that is passed
 * in. get picks reload when a view exists and newview otherwise. Both dispatch on the layout's
 * runtime class to Mm, Tt or Tp, and each of those creates a view only when none is given, then
 * calls inin with the layout. Any other layout class, including plain EvLayout, yields null.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.layout;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmView;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpView;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtView;

public class EvViewParse {

    /**
     * A non-null view is always reused, never replaced.
     */
    public static View get(Context ctx, View view, EvLayout layout){
        if(view != null){
            return reload(view,layout);
        }else {
            return newview(ctx,layout);
        }
    }

    /**
     * 新建视图
     */
    public static View newview(Context ctx,EvLayout layout){
        if(layout instanceof EvMmLayout) return EvViewParse.Mm(ctx,null,layout);
        if(layout instanceof EvTtLayout) return EvViewParse.Tt(ctx,null,layout);
        if(layout instanceof EvTpLayout) return EvViewParse.Tp(ctx,null,layout);
        return null;
    }

    /**
     * 重加载
     */
    public static View reload(View view,EvLayout layout){
        // The view must already be of the class matching the layout, or the cast throws
        // ClassCastException.
        if(layout instanceof EvMmLayout) return EvViewParse.Mm(view.getContext(),(EvMmView) view,layout);
        if(layout instanceof EvTtLayout) return EvViewParse.Tt(view.getContext(),(EvTtView) view,layout);
        if(layout instanceof EvTpLayout) return EvViewParse.Tp(view.getContext(),(EvTpView) view,layout);
        return null;
    }

    /**
     * MM布局参数应用
     */
    public static EvMmView Mm(Context ctx,EvMmView view,EvLayout layout){
        // Each builder first checks the layout class and returns null on a mismatch, so it can be
        // called with any EvLayout.
        if(!(layout instanceof EvMmLayout)) return null;
        EvMmLayout l = (EvMmLayout) layout;
        EvMmView mmView = view;
        if(mmView == null) mmView = new EvMmView(ctx);
        mmView.inin(l);
        return mmView;
    }

    /**
     * TT布局参数应用
     */
    public static EvTtView Tt(Context ctx,EvTtView view,EvLayout layout){
        if(!(layout instanceof EvTtLayout)) return null;
        EvTtLayout l = (EvTtLayout) layout;
        EvTtView ttView = view;
        if(view == null) ttView = new EvTtView(ctx);
        ttView.inin(l);
        return ttView;
    }

    /**
     * TP布局参数应用
     */
    public static EvTpView Tp(Context ctx,EvTpView view,EvLayout layout){
        if(!(layout instanceof EvTpLayout)) return null;
        EvTpLayout l = (EvTpLayout) layout;
        EvTpView tpView = view;
        if(view == null) tpView = new EvTpView(ctx);
        tpView.inin(l);
        return tpView;
    }


}
