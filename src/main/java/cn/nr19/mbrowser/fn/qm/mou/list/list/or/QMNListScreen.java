/*
 * Builds a vertical stack of horizontal selector tabs from a multi-line spec, then puts each tab's
 * chosen value into request URLs. inin parses the spec into one YListView per usable line, and
 * each tab keeps its placeholder in signt. upUrl later rewrites a NetItem's url and post by
 * replacing each placeholder with the url of the option selected in that tab. Call
 * setOnTouchListener before inin, because each tab copies nTouchListener when it is created.
 */
package cn.nr19.mbrowser.fn.qm.mou.list.list.or;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.YListView;

import java.util.ArrayList;
import java.util.List;

public class QMNListScreen extends LinearLayout  {

    /**
     * Filled by inin with one entry per accepted line, in spec order; newUrl walks the tabs in
     * that same order.
     */
    private List<YListView> nListViews;
    private View.OnTouchListener nTouchListener;

    public QMNListScreen(Context context) {
        super(context);
        init();
    }

    private void init(){
        setOrientation(VERTICAL);
        int p = Fun.dip2px(getContext(),10);
        setPadding(0,p,0,p / 2);
    }

    /**
     * Each line is split on '+'. The first non-empty part is the placeholder and the rest are the
     * options, so a line needs two or more non-empty parts. For "{t}+A+B" the tab gets signt "{t}"
     * and options A and B, each using its own text as both name and url. A part containing '='
     * takes its name from UText.Left and its url from UText.Right.
     */
    public void inin(String mkString, Listener listener) {
        nListViews = new ArrayList<>();
        int p = Fun.dip2px(getContext(),2);
        String[] lines = mkString.split("\n");
        for(String item : lines) {
            if(J.empty2(item)) continue;
            String[] ch = item.split("\\+");
            if(ch.length < 2)continue;
            List<IListItem> s = new ArrayList<>();
            for(String name : ch) {
                if(J.empty2(name)) continue;
                if(name.contains("=")) {
                    s.add(new IListItem(UText.Left(name,"="),UText.Right(name,"=")));
                }else {
                    s.add(new IListItem(name,name));
                }
            }
            if(s.size() > 1 ) {
                YListView slistView = new YListView(getContext());
                slistView.enableViewPager2 = true;
                slistView.inin(R.layout.item_screentab);
                slistView.signt = s.get(0).name;
                slistView.setOnTouchListener(nTouchListener);
                // Index 0 holds the placeholder, so only the later entries become selectable
                // options.
                for(int i=0; i < s.size();i++) {
                    if(i==0)continue;
                    slistView.add(s.get(i));
                }
                slistView.setPadding(p,0,p,0);
                // The tapped option is marked before listener.click() runs, so the callback runs
                // after the new choice is set.
                slistView.nAdapter.setOnItemClickListener((adapter, view, position) -> {
                    slistView.setSelected(position);
                    listener.click();
                });
                nListViews.add(slistView);
                slistView.nAdapter.name_selected_color = MColor.selectedName();
                slistView.nAdapter.name_notselect_color = MColor.msg();
                // Each tab starts on its first option.
                slistView.setSelected(0);
                addView(slistView,new LayoutParams(LayoutParams.MATCH_PARENT,Fun.dip2px(getContext(),45)));
            }
        }
    }

    public NetItem upUrl(NetItem netItem) {
        netItem.url = newUrl(netItem.url);
        netItem.post = newUrl(netItem.post);
        return netItem;
    }

    /**
     * Returns null for an empty url. Replacements run tab by tab, so tabs "{t}"→2 and "{p}"→1 turn
     * "x?t={t}&p={p}" into "x?t=2&p=1". A tab with no selection (-1) falls back to option 0 and
     * keeps that choice.
     */
    private String newUrl(String url) {
        if(J.empty(url))return null;
        for(YListView slistView : nListViews) {
            if(slistView.curSelectPos == -1) {
                slistView.curSelectPos = 0;
            }
            IListItem get = slistView.get(slistView.curSelectPos);
            if(get == null)continue;
            url = url.replace(slistView.signt,get.url);
        }
        return url;
    }

    public interface Listener {
        public void click();
    }

    /**
     * The listener is stored so that tabs created later in inin receive it as well.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        nTouchListener = onTouchListener;
        super.setOnTouchListener(onTouchListener);
    }
}
