/*
 * Fills an item's EvLayout from its EvXml: alignment codes, height and width sizes measured
 * against the parent, margins, padding, background, frame, and finally type-specific values.
 * item.layout, item.parent and item.parent.layout must already be set. The type-specific step runs
 * last, and an unknown type returns null after the shared fields have already been written.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout;

import android.widget.LinearLayout;

import cn.nr19.browser.app.E;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvUtil;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtXml;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

/**
 * 布局参数设置
 */
public class EvLayoutParseImpl {

    /**
     * Height comes from xml.g against the parent height and width from xml.k against the parent
     * width. A positive weight from the width is applied second, so it replaces one from the
     * height. A zero weight leaves any earlier value in place.
     */
    public static EvItem inin(EvItem item){

        EvLayout layout = item.layout;
        EvXml xml = item.xml;

        layout.t = xml.t;
        layout.w = EvUtil.getW(xml.w);
        layout.nw = EvUtil.getW(xml.nw);

        int[] configuration = getKg(item.parent.layout.height,xml.g);
        layout.height = configuration[0];
        if(configuration.length == 2 && configuration[1] > 0) layout.weight = configuration[1];
        configuration = getKg(item.parent.layout.width,xml.k);
        layout.width = configuration[0];
        if(configuration.length == 2 && configuration[1] > 0) layout.weight = configuration[1];

        // Default returns the same object it receives, so item.layout keeps its identity.
        item.layout = Default(layout,xml);

        // The Mm, Tt and Tp return values are ignored because they change the layout in place.
        switch (item.xml.type){
            case 1: Mm(layout, xml);break;
            case 2: Tt(layout, xml);break;
            case 3: Tp(layout, xml);break;
            default: return null;
        }
        return item;
    }



    /*
    布局参数存在形式
    空//包裹内容
    20//固定大小（dp）
    50%//取父类的百分比
    %1//权重
     */
    private static int[] getKg(int pt,String val){
        if(J.empty(val)) return new int[]{-2,0};
        if(!val.contains("%")) {
            int z = UText.toInt(val);
            return new int[]{z > 0 ? E.dp(z) : z,0};
        }
        if(val.substring(0,1).equals("%")) return new int[]{0,UText.toInt(val.substring(1))};
        if(val.substring(val.length()-1).equals("%")) return new int[]{E.percent(pt,UText.toInt(val.substring(0,val.length()-1))),0};
        return new int[]{-1,0};
    }

    /*
    应用默认的几个通用的量，无论于哪个类型都适用的。
     */
    private static EvLayout Default(EvLayout ev , EvXml xml){
        // margins应用
        if(!J.empty(xml.j)){
            // One part is applied to all four sides. Two parts, such as "4,8", set left and right
            // from the first and top and bottom from the second. Four parts fill the sides in
            // order, and any other count leaves them unchanged.
            String[] mj = xml.j.split(",");
            if(mj.length<2){
                    for (int i = 0; i < ev.j.length; i++) {
                    ev.j[i] = E.dp(xml.j);
                }
            }else if(mj.length == 2){
                ev.j[0] = ev.j[1] = E.dp(mj[0]);
                ev.j[2] = ev.j[3] = E.dp(mj[1]);
            }else if(mj.length == 4){
                for (int i = 0; i < mj.length; i++) {
                    ev.j[i] = E.dp(mj[i]);
                }
            }
        }
        // margins重新应用
        if(!J.empty(xml.z)){
            // The single-side values run after the list, so they override its entries.
            ev.j[0] = E.dp(xml.z);
        }
        if(!J.empty(xml.y)){
            ev.j[1] = E.dp(xml.y);
        }
        if(!J.empty(xml.s)){
            ev.j[2] = E.dp(xml.s);
        }
        if(!J.empty(xml.x)){
            ev.j[3] = E.dp(xml.x);
        }

        // padding应用
        if(!J.empty(xml.nj)){
            // Padding follows the same one, two or four part rules as the margins above.
            String[] mj = xml.nj.split(",");
            if(mj.length<2){
                for (int i = 0; i < ev.nj.length; i++) {
                    ev.nj[i] = E.dp(xml.nj);
                }
            }else if(mj.length == 2){
                ev.nj[0] = ev.nj[1] = E.dp(mj[0]);
                ev.nj[2] = ev.nj[3] = E.dp(mj[1]);
            }else if(mj.length == 4){
                for (int i = 0; i < mj.length; i++) {
                    ev.nj[i] = E.dp(mj[i]);
                }
            }
        }
        // padding重新应用
        if(!J.empty(xml.nz)){
            ev.nj[0] = E.dp(xml.nz);
        }
        if(!J.empty(xml.ny)){
            ev.nj[1] = E.dp(xml.ny);
        }
        if(!J.empty(xml.ns)){
            ev.nj[2] = E.dp(xml.ns);
        }
        if(!J.empty(xml.nx)){
            ev.nj[3] = E.dp(xml.nx);
        }

        // An empty value resets backColor to 0, so a refresh clears an old color. The frame fields
        // below are not reset when bk is empty.
        if(!J.empty(xml.bj)){
            ev.backColor = UText.getColor(xml.bj);
        }else ev.backColor = 0;

        if(!J.empty(xml.bk)){
            // The patterns target a "#" hex color token and a number at the start or after
            // whitespace. For example, "2 #ff0000" supplies the color from "#ff0000" and the size
            // from "2".
            ev.frame_color = UText.getColor(UText.eq(xml.bk,"#[A-Fa-f\\d]+"));
            ev.frame_size = UText.toInt(UText.eq(xml.bk,"^\\d+|\\s\\d+"));
        }

        return ev;
    }

    public static EvLayout Mm(EvLayout ev , EvXml xml){
        if(!(ev instanceof EvMmLayout)) return null;
        EvMmLayout l = (EvMmLayout) ev;
        // Anything other than "x", including null, gives 1
        // (vertical).
        if(xml.t!=null && xml.t.equals("x") ) l.orientation = LinearLayout.HORIZONTAL;
        else l.orientation = LinearLayout.VERTICAL;
        return l;
    }

    public static EvLayout Tt(EvLayout ev , EvXml xml){
        // Both the layout and the xml must be the Tt subclasses, otherwise null is returned.
        if(!(ev instanceof EvTtLayout)) return null;
        if(!(xml instanceof EvTtXml)) return null;
        EvTtLayout l = (EvTtLayout) ev;
        EvTtXml c = (EvTtXml) xml;
        // zi carries both the text color and the text size. An empty zi resets both to 0.
        if(!J.empty(c.zi)){
            l.textColor = UText.getColor(UText.eqColor(c.zi));
            l.textSize = UText.toInt(UText.eqInt(c.zi));
        }else {
            l.textColor = 0;
            l.textSize = 0;
        }
        return l;
    }

    /**
     * Only checks the layout class; a Tp layout has no extra xml values to copy.
     */
    public static EvLayout Tp(EvLayout ev , EvXml xml){
        if(!(ev instanceof EvTpLayout)) return null;
        return (EvTpLayout) ev;
    }

}
