/*
 * Builds a vertical stack of horizontal tab lists, one per OItems group, and uses their selections
 * to fill placeholders in request text. Each list is tagged with its group's token in signt, and
 * its entries come from the group's items. Tapping an entry marks it selected and calls the
 * listener. newurl then replaces each list's token with the url of its selected entry, and upUrl
 * applies this to a Netbug's url and post. inin must run before newurl or upUrl, because it is
 * what creates nListViews.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.list.or;

import android.content.Context;
import android.widget.LinearLayout;

import cn.m.cn.DensityUtils;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络列表屏幕模块，提供可视化变量替换支持，
 */
public class QMNListScreen extends LinearLayout {

    /**
     * 切换后触发
     */
    public static interface Listener {
        void click();
    }

    public QMNListScreen(Context context) {
        super(context);
        init();
    }

    private void init() {

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        int _10 = DensityUtils.dip2px(getContext(), 10);
        this.setPadding(0,_10,0,_10);
    }

    private List<YListView> nListViews;

    /**
     * Appends one 36dp-high list per group, with entry 0 selected. It replaces nListViews but does
     * not remove views added by an earlier call.
     */
    public void inin(List<OItems> list, Listener listener) {
        nListViews = new ArrayList<>();
        int _5 = DensityUtils.dip2px(getContext(), 5);
        for (int i=0; i<list.size(); i++) {
            OItems its = list.get(i);
            YListView view = new YListView(getContext());
            view.inin(R.layout.list_screentab);
            view.signt = its.a;
            for (int j=0; j<its.s.size(); j++) {
                OItem item = its.s.get(j);
                view.add(new ItemList(item.a,item.v));
            }
            view.setPadding(_5,0,_5,0);
            view.getAdapter().setOnItemClickListener((adapter, view1, position) -> {
                view.setSelected(position);
                listener.click();
            });
            nListViews.add(view);
            view.setSelected(0);
            this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(),36)));
        }
    }

    /**
     * 根据当前选中的项替换链接中的标识符号
     */
    public Netbug upUrl(Netbug mb) {
        mb.url = newurl(mb.url);
        mb.post = newurl(mb.post);
        return mb;
    }

    public String newurl(String text) {
        // Empty input returns null rather than the input itself, so upUrl turns an empty post into
        // null.
        if(J.empty(text))
            return null;
        for (YListView view : nListViews) {
            // A list with no selection counts as having its first entry chosen, and that choice is
            // written back so it persists.
            if (view.curSelectPos == -1) {
                view.curSelectPos = 0;
            }
            ItemList item = view.get(view.curSelectPos);
            // Lists with no token, or with no item at the selected index, are skipped.
            // String.replace swaps every occurrence, and lists are applied in order, so a later
            // token can match text inserted by an earlier one.
            if (item == null || J.empty(view.signt))
                continue;
            text = text.replace(view.signt, item.url);
        }
        return text;
    }

}
