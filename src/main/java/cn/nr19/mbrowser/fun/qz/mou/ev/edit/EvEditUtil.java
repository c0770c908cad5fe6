/*
 * Static helpers for the layout editor. parse and refresh wrap EvLayoutParse to build a new EvItem
 * or rebuild an existing one. A cached list pairs alignment labels with short codes and lets a
 * code be turned back into its label. The remaining helpers inflate the row views used in property
 * forms.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.edit;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayoutParse;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvUtil;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class EvEditUtil {

    /**
     * Built lazily by ininDqList on the first call to getDqText or getDqList, then shared by every
     * caller.
     */
    private static List<ItemList> dqList;

    /**
     * Can return null when EvLayoutParseImpl rejects the xml type, because parse then replaces
     * __view with null.
     */
    public static EvItem parse(Context ctx,EvItem parent, EvXml xml){
        EvLayoutParse layoutParse = new EvLayoutParse(ctx,parent,xml);
        layoutParse.parse();
        return layoutParse.__view;
    }

    /**
     * item.view must be non-null because its context is used. Since item.layout is already set,
     * the same layout object is refilled and the existing view is reloaded instead of recreated.
     */
    public static EvItem refresh(EvItem item){
        if(item==null) return null;
        EvLayoutParse layoutParse = new EvLayoutParse(item.view.getContext(),item);
        layoutParse.parse();
        return layoutParse.__view;
    }

    /**
     * An empty val gives "". Otherwise this returns the name of the first entry whose msg equals
     * val, or null when nothing matches.
     */
    public static String getDqText(String val){
        if(J.empty(val)) return "";
        if(dqList == null) ininDqList();
        for (ItemList item:
                dqList) {
            if(val.equals(item.msg)) return item.name;
        }
        return null;
    }

    public static List<ItemList> getDqList(){
        if(dqList == null) ininDqList();
        return dqList;
    }

    /**
     * values and ids are parallel arrays of 15 entries each. The loop runs on values.length, so
     * both must keep the same length and order. Combined codes join two single codes with "|".
     */
    private static void ininDqList(){
        dqList = new ArrayList<>();
        String[] values = {
                "左","右","上","下","居中","垂直居中","水平居中","左+垂直居中","右+垂直居中","上+水平居中","下+水平居中","左上","左下","右上","右下"
        };
        String[] ids = {
                "z","y","s","x","c","yc","xc","z|yc","y|yc","s|xc","x|xc","z|s","z|x","y|s","y|x"
        };
        for (int i = 0; i < values.length; i++) {
            dqList.add(new ItemList(EvUtil.getW(ids[i]),values[i],ids[i]));
        }
    }

    /**
     * Inflated with no parent, so the caller must add the row itself. A null name or vset keeps
     * the layout's own text.
     */
    public static View getButtonItem(Context ctx,String name,String vset){
        View v = View.inflate(ctx, R.layout.ev_elementitem_button,null);
        if(name != null) UView.getTextView(v,R.id.name).setText(name);
        if(vset != null) UView.getTextView(v,R.id.value).setText(vset);
        return v;
    }

    public static View getInputItem(Context ctx,String name,String vset){
        View v = View.inflate(ctx, R.layout.ev_elementitem_input,null);
        if(name != null) UView.getTextView(v,R.id.name).setText(name);
        // vset becomes the input's hint, not its text.
        if(vset != null) UView.getEditText(v,R.id.value).setHint(vset);
        return v;
    }

    /**
     * Two-field variant: vset and vset2 become the hints of value1 and value2.
     */
    public static View getInputItem(Context ctx,String name,String vset,String vset2){
        View v = View.inflate(ctx, R.layout.ev_elementitem_input2,null);
        if(name != null) UView.getTextView(v,R.id.name).setText(name);
        if(vset != null) UView.getEditText(v,R.id.value1).setHint(vset);
        if(vset2 != null) UView.getEditText(v,R.id.value2).setHint(vset2);
        return v;
    }

}
