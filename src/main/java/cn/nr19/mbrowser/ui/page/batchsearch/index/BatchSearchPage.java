/*
 * Hosts one merged-search entry as a page by parsing the engine's stored JSON value into a
 * BatchSearchItem and letting its type pick the child view. Type 0 gets a tabbed view and any
 * other type gets the merged result list. The chosen view receives the page's touch listener and
 * page host, becomes the page content through setView, and ready() follows. Failures in parsing or
 * building are caught and reported with the engine name instead of being thrown.
 */
package cn.nr19.mbrowser.ui.page.batchsearch.index;

import android.annotation.SuppressLint;
import android.view.View;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.ui.page.batchsearch.setup.BatchSearchItem;
import cn.nr19.mbrowser.ui.page.core.Page;

import com.google.gson.Gson;

@SuppressLint({"ViewConstructor"})
public class BatchSearchPage extends Page {

    public BatchSearchPage(MainActivity context) {
        super(context);
    }

    @Override
    protected void onStart() {

    }

    /** 打开聚合搜索项目 */
    @SuppressLint("ClickableViewAccessibility")
    public void inin(EngineSql engine){
        try {
            //1 转化对象
            BatchSearchItem item = new Gson().fromJson(engine.value,BatchSearchItem.class);
            // Gson returns null for a null or empty JSON value, so this catches an engine whose
            // value holds nothing to parse.
            if( item == null ){
                M.out2("打开聚合搜索项目\""+engine.name+"\"失败");
                return;
            }
            //2 加载tab页面
            if( item.type == 0 ){
                BatchSearchTabView itemView = new BatchSearchTabView(ctx);
                itemView.setOnTouchListener(nTouchListener);
                itemView.inin(item,nPageHost);
                setView(itemView);
            }
            //3 加载聚合页面
            else {
                BatchSearchQnView itemView = new BatchSearchQnView(ctx);
                itemView.inin(engine.name,item,nPageHost);
                itemView.setOnTouchListener(nTouchListener);
                setView(itemView);
            }
            // Reached only after a view was set; the null-item return and the catch both skip it.
            ready();
        }catch (Exception e){
            e.printStackTrace();
            M.out2("打开聚合搜索项目\""+engine.name+"\"失败 "+e.toString());
        }
    }

    // Forwards unchanged to Page; the override only carries the accessibility lint suppression.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
    }
}
