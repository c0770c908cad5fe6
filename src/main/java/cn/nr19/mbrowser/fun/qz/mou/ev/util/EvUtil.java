/*
 * Helpers for layout elements: one creates the element object for a view type code, and one turns
 * short alignment codes into Android Gravity flags.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.util;

import android.view.Gravity;

import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.EvList;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtXml;
import cn.nr19.u.utils.J;

public class EvUtil {

    /**
     * tp, tt and mm codes get their matching element class; any other code, including -1, falls
     * back to EvTtXml.
     */
    public static EvXml ininXml(int type){
        switch (type){
            case EvList.tp:
                return new EvTpXml(type);
            case EvList.tt:
                return new EvTtXml(type);
            case EvList.mm:
                return new EvMmXml(type);
            default:
                return new EvTtXml(type);
        }
    }

    /* 将对齐描述（可用 | 组合）转为 Gravity 值 */
    public static int getW(String w){
        // Only the first two "|" parts are combined, so "x|y" gives Gravity.BOTTOM|Gravity.RIGHT
        // and a third part is ignored; "x|" splits to one part and is read as "x".
        if(J.empty(w))return 0;
        if(w.contains("|")){
            String[] spw = w.split("\\|");
            if(spw.length == 1)return getW(spw[0]);

            int iw1 = getW(spw[0]);
            int iw2 = getW(spw[1]);
            return iw1 | iw2;
        }
        switch (w){
            case "x":
                return Gravity.BOTTOM;
            case "y":
                return Gravity.RIGHT;
            case "s":
                return Gravity.TOP;
            case "xc":
                return Gravity.CENTER_HORIZONTAL;
            case "yc":
                return Gravity.CENTER_VERTICAL;
            case "c":
                return Gravity.CENTER;
            case "z":
                return Gravity.LEFT;
        }
        // Unknown codes give 0, which adds no flag when OR-ed with another part.
        return 0;
    }

}
