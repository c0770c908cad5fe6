/*
 * A LinearLayout that builds child views from layout text. inin parses the text, makes a root item
 * standing for this view as an mm panel, and parse builds each element through EvLayoutParse,
 * recursing into children. Elements that have an id are recorded, so setValue can later push text
 * or an image into them by that id.
 */
package cn.nr19.mbrowser.fun.qz.mou.ev.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.layout.EvLayoutParse;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.layout.xml.EvXmlParse;
import cn.nr19.mbrowser.fun.qz.mou.ev.util.EvItem;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmLayout;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Mm.EvMmXml;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tp.EvTpView;
import cn.nr19.mbrowser.fun.qz.mou.ev.view.Tt.EvTtView;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class EvView extends LinearLayout {

    private List<EvXml> xmlList;

    private List<ViewObjList> viewObjList = new ArrayList<>();

    public EvView(Context context) {
        super(context);
    }

    public EvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inin(String xml){

        EvItem pItem = new EvItem();
        pItem.xml = new EvMmXml(EvList.mm);
        pItem.xml.name = "mm";
        pItem.xml.t = "y";
        pItem.xml.type = EvList.mm;
        pItem.layout = new EvMmLayout();
        // getWidth and getHeight are the sizes from the last layout pass, so they are 0 when inin
        // runs before this view has been laid out.
        pItem.layout.width = getWidth();
        pItem.layout.height = getHeight();
        pItem.view = this;
        xmlList = EvXmlParse.get(xml);
        if(xmlList == null){
            M.out(-2,"读取 EV 布局失败",xml);
            M.log("fail - xml",xml);
            return;
        }

        // The id list is cleared only after a successful parse; a failed parse leaves the earlier
        // entries in place.
        viewObjList = new ArrayList<>();

        parse(pItem,xmlList);
        setPadding(0,0,0,0);
    }

    public void setValue(String ppid,Object v){
        // Every entry with a matching id is updated, but the first matching entry whose view is
        // null ends the whole call. v must be a String, and views that are neither text nor image
        // views are skipped.
        for (ViewObjList list:viewObjList){
            if(list.id.equals(ppid)){
                if(list.item.view == null)return;
                if(list.item.view instanceof EvTtView){
                    ((EvTtView) list.item.view).setText((String)v);
                }else if(list.item.view instanceof EvTpView){
                    ((EvTpView) list.item.view).setImg((String)v);
                }
            }
        }
    }

    /**
     * Each element's view is added to its parent only when the parent view is a LinearLayout. The
     * element is then linked into the item tree, its children are built, and its id is recorded
     * after theirs, so the id list is in post-order.
     */
    private void parse(EvItem pItem,List<EvXml> xmlList){
        for (EvXml xml:xmlList){
            EvLayoutParse layout = new EvLayoutParse(getContext(),pItem,xml);
            layout.parse();

            EvItem pp = layout.__view;
            if(pItem.view instanceof LinearLayout){
                ((LinearLayout)pItem.view).addView(pp.view);
            }

            pItem.son.add(pp);

            if(xml.son!=null && xml.son.size()>0){
                parse(pp,xml.son);
            }

            if(!J.empty(pp.xml.id)){
                viewObjList.add(new ViewObjList(pp.xml.id,pp));
            }
        }
    }

    /**
     * Pairs an element id with the built item it refers to.
     */
    private class ViewObjList{
        public EvItem item;
        public String id;

        public ViewObjList(String id,EvItem item){
            this.id = id;
            this.item = item;
        }
    }
}
