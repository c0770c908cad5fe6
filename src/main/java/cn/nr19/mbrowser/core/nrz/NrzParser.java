/*
 * Runs a project's parse rules through one Nex and turns the result into a view for an
 * OnNrzViewPaserListener. Each of tag, searchtag and text registers its rule item on the Nex and
 * then calls start. start wraps the caller's event so that fresh results are cached. When aCache
 * is on and a cached copy exists, start hands that copy straight to the event without a request.
 * The view-building end callbacks run on the UI thread and report the view together with
 * cacheTimes.
 */
package cn.nr19.mbrowser.core.nrz;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.core.net.nex.OnNexEvent;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.browser.widget.ACache;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i_list.OnItemSelectedListener;
import cn.nr19.u.view_list.tag.TagListView;

import com.google.gson.Gson;

/**
 * 项目解析器
 */
public class NrzParser {
    private Nex nNex;
    /**
     * Passed as the lifetime argument of every ACache.put in start.
     */
    public int saveCacheTime = 10; // 缓存有效期
    private NrzItem nItem;
    /**
     * Set to the current time after a fresh load, or to the cache's stored time when start reads
     * the cache; reported to the listener with each view.
     */
    private long cacheTimes; // 缓存时间
    private Activity ctx;
    private OnNrzViewPaserListener nListener;
    public OnItemSelectedListener nItemOnClickListener; // 列表项点击事件
    /**
     * Read by start, so it must be set before tag, searchtag or text is called.
     */
    public boolean aCache; // 是否使用缓存

    /**
     * @return 内置的Nex
     */
    public Nex getNex(){
        return nNex;
    }

    public NrzParser(Activity ctx, NrzItem item , OnNrzViewPaserListener listener){
        this.ctx = ctx;
        nItem = item;
        nListener = listener;
        nNex = new Nex(ctx);
    }

    /**
     * 分类
     */
    public void tag() {
        NexItem list = new NexItem("list", OItemUtils.getValue(nItem.vars,"list"));
        list.leaf = NexUtils.pOItemEx(nItem.vars,"list");
        nNex.inin(list);
        // The sign "list" is the key of the cache entry and matches the item registered above.
        start(new OnNexEvent() {
            @Override
            public void end(NexItem item, NexResultItem result) {
                // end is posted to the UI thread before any view is created; a cached result
                // arrives on the caller's thread.
                ctx.runOnUiThread(() -> {
                    TagListView lv = new TagListView(ctx);
                    lv.inin(R.layout.item_tag);
                    // A tap opens the tag's url, then forwards a converted copy of the tag to
                    // nItemOnClickListener if one is set.
                    lv.setOnItemClickListener((view, position, item1) -> {
                        NrzUtils.openLink(item1.url);
                        if( nItemOnClickListener != null ){
                            nItemOnClickListener.onClick(toItemList(item1),position);
                        }
                    });
                    // Each direct child of the result becomes one tag: its word is the text, and
                    // name and url come from its own children.
                    for ( NexResultItem t : result.node ){
                        IListItem tItem = new IListItem();
                        tItem.t = t.word;
                        tItem.name = NexUtils.getValue( t.node,"name");
                        tItem.url = NexUtils.getValue( t.node,"url");
                        lv.add(tItem);
                    }
                    nListener.end(lv,cacheTimes ,null);
                });
            }

            @Override
            public void fail(NexItem item, String msg) {
                // Only a failure of the "list" item reaches the listener, as a null view with
                // cache time 0; failures of other items are dropped.
                if( item.sign.equals("list") ) {
                    nListener.end(null,0,msg);
                }
            }
        },"list");
    }

    /**
     * 搜索标签
     */
    public void searchtag() {
        NexItem list = new NexItem("list", OItemUtils.getValue(nItem.vars,"list"));
        list.leaf = NexUtils.pOItemEx(nItem.vars,"list");
        nNex.inin(list);
        start(new OnNexEvent() {
            @Override
            public void end(NexItem item, NexResultItem result) {
                ctx.runOnUiThread(() -> {
                    TagListView lv = new TagListView(ctx);
                    lv.inin(R.layout.item_tag);
                    lv.setOnItemClickListener((view, position, item1) -> {
                        // Unlike tag, a tap opens the search frame with the tag's name, and no url
                        // is read for these tags.
                        Manager.showSearchFrame(item1.name);
                        if( nItemOnClickListener != null ){
                            nItemOnClickListener.onClick(toItemList(item1),position);
                        }
                    });
                    for ( NexResultItem t : result.node ){
                        IListItem tItem = new IListItem();
                        tItem.t = t.word;
                        tItem.name = NexUtils.getValue( t.node,"name");
                        lv.add(tItem);
                    }
                    nListener.end(lv,cacheTimes ,null);
                });
            }

            @Override
            public void fail(NexItem item, String msg) {
                if( item.sign.equals("list") ) {
                    nListener.end(null,0,msg);
                }
            }
        },"list");
    }

    /**
     * 纯文本
     */
    public void text() {
        // With no project, this TextView is built and handed to the listener as the result.
        if( nItem == null ) {
            TextView tt = new TextView(ctx);
            tt.setTextSize(14);
            tt.setTextColor(MColor.text());
            tt.setPadding(10,10,10,10);
            tt.setText("解析项目出错，项目或已不完整。");
            nListener.end(tt,0,null);
            return;
        }

        // Plain text reads the single "cont" rule and, unlike the lists, sets no leaf.
        NexItem list = new NexItem("cont", OItemUtils.getValue(nItem.vars,"cont"));
        nNex.inin(list);
        start(new OnNexEvent() {
            @Override
            public void fail(NexItem item, String msg) {
                nListener.end(null,0,msg);
            }

            @Override
            public void end(NexItem item, NexResultItem result) {
                ctx.runOnUiThread(() -> {
                    TextView tt = new TextView(ctx);
                    tt.setTextSize(14);
                    tt.setTextColor(MColor.text());
                    tt.setPadding(10,10,10,10);
                    // The word is rendered as HTML; an empty word shows NULL instead.
                    if( !J.empty(result.word) ) {
                        tt.setText(Html.fromHtml(result.word));
                    } else {
                        tt.setText("NULL");
                    }
                    nListener.end(tt,cacheTimes ,null);
                });
            }
        },"cont");
    }


    /**
     * 缓存过程
     * @param sign 唯一标识
     */
    private void start( OnNexEvent event, String sign ) {
        // The cache key is the MD5 of the request settings as JSON plus the Nex keyword. One
        // request and keyword therefore share a cache, and its entries are told apart by sign.
        String nKey = Fun.getMD5(new Gson().toJson(nItem.net)+"##KEY="+nNex.nKeyword);
        // The wrapper is registered before the cache check, so a network load, if one starts,
        // passes through it and gets cached.
        nNex.inin(new OnNexEvent() {
            @Override
            public void fail(String msg) {
                // A whole-request failure goes straight to the listener and skips the caller's
                // event.
                nListener.end(null,0,msg);
            }

            @Override
            public void fail(NexItem item, String msg) {
                event.fail(item,msg);
            }

            @Override
            public void stateChange(NexState state, String msg) {
                event.stateChange(state,msg);
            }

            @Override
            public void end(NexItem item, NexResultItem result) {
                // 保存到缓存
                ACache.get(ctx,nKey).put(item.sign, new Gson().toJson(result),saveCacheTime);
                cacheTimes = System.currentTimeMillis();
                event.end(item,result);
            }
        });
        if( aCache ) {
            if( !J.empty(nKey) ){
                ACache aCache = ACache.get(ctx,nKey);
                String json = aCache.getAsString(sign);
                // cacheTimes is taken from the cache even on a miss; a network load then
                // overwrites it in end.
                cacheTimes = aCache.getCacheTime();
                if( !J.empty(json)){
                    NexResultItem item = new Gson().fromJson(json,NexResultItem.class);
                    // A hit ends here without a request: a new NexItem carrying only the sign is
                    // passed along with the cached result.
                    event.end(new NexItem(sign),item);
                    return;
                }
            }
        }

        nNex.start(nItem.net);
    }

    // 分类列表的项（IListItem）转为点击事件所用的 ItemList
    private static ItemList toItemList(IListItem item) {
        ItemList out = new ItemList();
        out.t = item.t;
        out.name = item.name;
        out.url = item.url;
        return out;
    }
}
