/*
 * Builds or rebuilds the Android view for one EvItem. The first constructor creates a new item
 * tied to an xml and a parent, and makes a screen-sized EvMmLayout parent when none is given. The
 * second constructor wraps an existing item. parse creates the layout object if it is missing,
 * fills it through EvLayoutParseImpl.inin, and obtains a view from EvViewParse. It then applies
 * size, weight, gravity, margins, padding and visibility, and stores the view back in __view.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.qz.mou.ev.Ev;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.EvViewParse;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtLayout;
import cn.nr19.u.utils.J;

import com.bumptech.glide.Glide;

/*
布局参数转换
 */
public class EvLayoutParse {
    private Context ctx;

    /**
     * The result, which becomes null when inin rejects the xml type.
     */
    public EvItem __view;

    public EvLayoutParse(Context ctx,EvItem parent,EvXml xml){
        this.ctx = ctx;
        // The made-up parent gives percentage sizes a reference: the window width and height.
        if(parent == null){
            parent = new EvItem();
            EvMmLayout mm = new EvMmLayout();
            mm.width = MyApp.winInfo.width;
            mm.height = MyApp.winInfo.height;
            parent.layout = mm;
            parent.xml = xml;
        }

        __view = new EvItem();
        __view.xml = xml;
        __view.parent = parent;

    }

    /**
     * Keeps the item's layout and view, so parse refills the layout and reloads the existing view.
     */
    public EvLayoutParse(Context ctx,EvItem layoutItem){
        this.ctx = ctx;
        __view = layoutItem;
    }

    public void parse(){

        // Only a missing layout is created, so refresh reuses and overwrites the existing object.
        if(__view.layout == null){
            __view.layout = getLayout(__view.xml);
        }

        __view = EvLayoutParseImpl.inin(__view);
        // inin returns null for an xml type other than 1, 2 or 3, and parse then stops before any
        // view is made.
        if(__view==null){
            Ev.out(-1,"生成视图失败，布局文件不规范");return;
        }

        View v = EvViewParse.get(ctx,__view.view,__view.layout);
        if(v==null){
            Ev.out(-1,"生成视图失败，布局文件不规范");return;
        }

        EvLayout layout = __view.layout;

        /*
            布局参数
         */
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                layout.width,layout.height);
        params.setMargins(layout.j[0],layout.j[2],layout.j[1],layout.j[3]);
        if(!J.empty(layout.weight)) params.weight = layout.weight;
        params.gravity = layout.w;
        v.setLayoutParams(params);
        v.setPadding(layout.nj[0],layout.nj[2],layout.nj[1],layout.nj[3]);

        // Only ks -1 hides the view; other values leave visibility as it was, so a reused hidden
        // view stays hidden.
        if(__view.xml.ks == -1){
            v.setVisibility(View.GONE);
        }

        __view.view = v;
    }

    /**
     * Type 1 maps to EvMmLayout, 2 to EvTtLayout and 3 to EvTpLayout; any other type gets a plain
     * EvLayout, which inin later rejects.
     */
    private EvLayout getLayout(EvXml xml){
        EvLayout layout = null;
        switch (xml.type){
            default: layout = new EvLayout();break;
            case 2: layout = new EvTtLayout();break;
            case 1: layout = new EvMmLayout();break;
            case 3: layout = new EvTpLayout();break;
        }
        return layout;
    }

    /**
     * Truncates toward zero; for example, percent(333, 50) computes 166.5 and returns 166.
     */
    private int percent(int source,int p){
        double d = source;
        d *= (double) p/100;
        return (int) d;
    }

    private void setImg(ImageView imageView,String img){
        try {
            // Any exception from the Glide load is swallowed, leaving the image unchanged.
            Glide.with(ctx).load(img).into(imageView);
        }catch (Exception e){}
    }

}
