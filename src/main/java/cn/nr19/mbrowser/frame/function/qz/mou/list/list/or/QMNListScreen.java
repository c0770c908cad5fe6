/*
 * Builds a vertical panel of horizontal filter tab rows from a text rule, and rewrites a request's
 * URL and post body with the values chosen in them. inin parses the rule one line at a time. The
 * first '+'-separated token of a line becomes a YListView's placeholder (signt), and the remaining
 * tokens become its tabs. A tab click marks the tab and calls the Listener. upUrl then replaces
 * each list's placeholder with its selected item's url. setOnTouchListener must be called before
 * inin, or the created lists get a null touch listener.
 */
package cn.nr19.mbrowser.frame.function.qz.mou.list.list.or;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i_list.YListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表筛选view
 */
public class QMNListScreen extends LinearLayout {

    public interface Listener {
        public void click();
    }

    //当前筛选view
    private List<YListView> nListViews;
    /**
     * Saved so lists created later by inin receive it; stays null until setOnTouchListener is
     * called.
     */
    private View.OnTouchListener nTouchListener;

    public QMNListScreen(Context context) {
        super(context);

        init();
    }

    private void init(){

        //模式
        setOrientation(VERTICAL);

        //背景
        setBackgroundColor(MColor.fbg());

        // 10dp padding on top and half of that, 5dp, at the bottom.
        int p = Fun.dip2px(getContext(),10);
        setPadding(0,p,0,p / 2);
    }

    /**
     * 创建筛选
     * @param action 筛选规则
     */
    public void inin(String action,Listener listener){
        nListViews = new ArrayList<>();

        int p = Fun.dip2px(getContext(),5);

        //解析
        for (String line:action.split("\n")) {
            // Blank lines are skipped, so the rule may contain empty lines between filters.
            if ( J.empty2(line) ) continue;

            String[] nLT = line.split("\\+");
            // A line needs a placeholder plus at least one tab, e.g. "{y}+2020+2021=21" gives
            // placeholder "{y}", a tab "2020" and a tab split at '=' into "2021" and "21".
            if ( nLT.length < 2 ) continue;

            //得到数据
            List<ItemList> items = new ArrayList<>();

            //转换
            for (String s:nLT) {

                // Empty tokens, as in "a++b", are dropped, so the item count can be lower than the
                // token count.
                if ( J.empty2(s) ) continue;

                if ( s.contains("=") ) {
                    String r = UText.Left(s,"=");
                    String g = UText.Right(s,"=");

                    items.add(new ItemList(r,g));
                }else {
                    items.add(new ItemList(s,s));
                }
            }

            //得到筛选标签
            if ( items.size() > 1 ) {
                // Created only when the placeholder and at least one tab survive after empty
                // tokens are dropped.
                YListView list = new YListView(getContext());
                list.enableViewPager2 = true;
                list.inin(R.layout.item_screentab);
                list.signt = items.get(0).name;

                list.setOnTouchListener(this.nTouchListener);

                //添加item
                for (int i = 1;i < items.size();i++) {
                    // Tabs start at item 1, so tab position p shows items.get(p + 1); item 0 is
                    // used only as the placeholder.
                    list.add(items.get(i));
                }

                //向内间隔
                list.setPadding( p,0,p,0);
                list.nAdapter.setOnItemClickListener((adapter, view, position) -> {

                    // Selection is updated before the callback, so a listener that calls upUrl
                    // sees the new choice.
                    list.setSelected(position);
                    listener.click();
                });

                //添加
                nListViews.add(list);

                list.nAdapter.name_selected_color = MColor.selectedName ();
                list.nAdapter.name_notselect_color = MColor.msg();

                // The first tab is preselected, so upUrl has a value even before any click.
                list.setSelected(0);
                addView(list,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Fun.dip2px(getContext(),45)));
            }
        }

    }

    /**
     * 更改net<br/>
     */
    public Netbug upUrl(Netbug net) {
        // Both fields are rewritten with the same selections; an empty url or post comes back as
        // null.
        net.url = newUrl(net.url);
        net.post= newUrl(net.post);
        return net;
    }

    /**
     * 改变url<br/>
     * 将url的每个筛选标签替换为筛选值
     * @param url 输入
     */
    private String newUrl(String url){

        // Empty input yields null rather than the original string.
        if ( J.empty(url) ) return null;

        //遍历筛选view
        for (YListView list: nListViews) {
            //读取选择
            if ( list.curSelectPos == -1 ) list.curSelectPos = 0;

            //得到选择的url
            ItemList n = list.get(list.curSelectPos);
            // A missing item leaves this list's placeholder in the text; otherwise String.replace
            // substitutes every literal occurrence.
            if ( n == null ) continue;

            //识别筛选标签
            url = url.replace(list.signt,n.url);

        }
        //返回替换后的网址
        return url;
    }

    /**
     * 保存触摸监听，供之后创建的筛选列表使用
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Stored as well as applied, so YListViews built afterwards by inin get the same listener.
        this.nTouchListener = l;
        super.setOnTouchListener(l);
    }
}
