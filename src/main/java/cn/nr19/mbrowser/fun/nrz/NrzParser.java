/*
 * Turns an NrzItem's rules into a ready-made view: a tag list, a search-tag list or an HTML text
 * block. Each public entry point registers its top-level NexItem on the shared Nex, then calls
 * start. start wraps the caller's event so that network results are cached before they are passed
 * on. When caching is on and a stored result exists for the same request and keyword, start hands
 * it straight to the event and skips the network. Views are built inside runOnUiThread and
 * delivered through the listener, together with the time the data was fetched or cached.
 */
package cn.nr19.mbrowser.fun.nrz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.core.jx.NexUtils;
import cn.nr19.browser.widget.ACache;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.OnItemSelectedListener;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexResultItem;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.net.nex.OnNexEvent;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.mbrowser.or.list.TagListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class NrzParser {

    private Activity ctx;
    private NrzItem nItem;
    private OnNrzViewPaserListener nListener;

    /**
     * Single Nex shared by every entry point; each call registers its NexItem and event on it
     * before starting.
     */
    private Nex nNex;

    public OnItemSelectedListener nItemOnClickListener;

    /**
     * Variables passed to Nex; the #KEY# entry also supplies the keyword that becomes part of the
     * cache key.
     */
    public List<OItem> nHost = new ArrayList<>();

    public NrzParser(Activity ctx,NrzItem item,OnNrzViewPaserListener listener) {
        this.ctx = ctx;
        nItem = item;
        nListener = listener;
        nNex = new Nex(ctx);
    }

    //缓存相关
    private long cacheTimes;
    public int saveCacheTime = 10;
    public boolean aCache;


    //标签集
    public void tag(){
        // Registers the list rule and its extra leaf rules under the sign list, which is also the
        // name of the cache entry.
        NexItem item = new NexItem("list", OItemUtils.getValue( nItem.vars,"list") );
        item.leaf = NexUtils.pOItemEx(nItem.vars,"list");
        nNex.inin(item);
        start(new OnNexEvent() {
            @Override
            public void end(NexItem item, NexResultItem result) {
                ctx.runOnUiThread(() -> {
                    TagListView listView = new TagListView(ctx);
                    listView.inin(R.layout.card_block_tag_item);

                    listView.setOnItemClickListener(( view,pos, item1) -> {
                        NrzUtils.openLink(item1.url);
                        if ( nItemOnClickListener != null ) {
                            nItemOnClickListener.onClick(item1,pos);
                        }
                    });

                    // Each top-level node becomes one tag: its word as the text, plus name and url
                    // read from its children.
                    for ( NexResultItem node : result.node ) {
                        ItemList item2 = new ItemList();
                        item2.t = node.word;
                        item2.name = NexUtils.getValue(node.node,"name");
                        item2.url = NexUtils.getValue(node.node,"url");
                        listView.addItem(item2);
                    }
                    nListener.end(listView,cacheTimes,null);
                });
            }

            @Override
            public void fail(NexItem item, String msg) {
                // Only a failure of the list rule itself ends the request; failures reported for
                // other signs are dropped.
                if (item.sign.equals("list")) {
                    nListener.end(null, 0, msg);
                }
            }
        },"list");
    }

    /**
     * Same flow as tag, but tags carry only a name, and tapping one puts that name into the input
     * view instead of opening a link.
     */
    public void searchtag(){
        NexItem item = new NexItem("list", OItemUtils.getValue( nItem.vars,"list") );
        item.leaf = NexUtils.pOItemEx(nItem.vars,"list");
        nNex.inin(item);
        start(new OnNexEvent() {
            @Override
            public void end(NexItem item, NexResultItem result) {
                ctx.runOnUiThread(() -> {
                    TagListView listView = new TagListView(ctx);
                    listView.inin(R.layout.card_block_tag_item);

                    listView.setOnItemClickListener(( view,pos, item1) -> {
                        MFn.showInputView(item1.name);
                        if ( nItemOnClickListener != null ) {
                            nItemOnClickListener.onClick(item1,pos);
                        }
                    });

                    for ( NexResultItem node : result.node ) {
                        ItemList item2 = new ItemList();
                        item2.t = node.word;
                        item2.name = NexUtils.getValue(node.node,"name");
                        listView.addItem(item2);
                    }
                    nListener.end(listView,cacheTimes,null);
                });
            }

            @Override
            public void fail(NexItem item, String msg) {
                if (item.sign.equals("list")) {
                    nListener.end(null, 0, msg);
                }
            }
        },"list");
    }

    //文本集
    public void text(){
        // A missing item still yields a view: a fixed message is delivered with time 0 and no
        // error, and nothing is fetched.
        if ( nItem == null ) {
            TextView tv = new TextView(ctx);
            tv.setTextSize(14);
            tv.setTextColor(ctx.getResources().getColor(R.color.name));
            tv.setPadding(10,10,10,10);
            tv.setText("解析项目出错，项目或已不完整。");
            nListener.end(tv,0,null);
            return;
        }
        // Unlike the tag modes, the cont rule is registered without extra leaf rules, and any
        // failure ends the request.
        NexItem item = new NexItem("cont", OItemUtils.getValue( nItem.vars,"cont") );
        nNex.inin(item);
        start(new OnNexEvent() {
            @Override
            public void fail(NexItem item, String msg) {
                nListener.end(null,0,msg);
            }
            @SuppressLint("SetTextI18n")
            @Override
            public void end(NexItem item, NexResultItem result) {
                ctx.runOnUiThread(() -> {
                    TextView tv = new TextView(ctx);
                    tv.setTextSize(14);
                    tv.setTextColor(ctx.getResources().getColor(R.color.name));
                    tv.setPadding(10,10,10,10);
                    // The result word is rendered as HTML; an empty word shows NULL instead.
                    if ( !J.empty(result.word)){
                        tv.setText(Html.fromHtml( result.word));
                    }else {
                        tv.setText("NULL");
                    }
                    nListener.end(tv,cacheTimes,null);
                });
            }
        },"cont");
    }

    //开始
    private void start(OnNexEvent event,String sign) {
        // Keyword and vars are read from nHost again on each run, so changes made to nHost after
        // construction still apply.
        nNex.nKeyword = OItemUtils.getValue( nHost,"#KEY#");
        nNex.nVars = nHost;
        // Cache key is the MD5 of the request settings as JSON plus the keyword, so the same
        // request with a different keyword is cached separately.
        String cacheSign = Fun.getMD5( new Gson().toJson( nItem.net ) + "##KEY=" + nNex.nKeyword );
        nNex.inin(new OnNexEvent() {
            @Override
            public void fail(String e) {
                // A general failure skips the caller's event and goes straight to the listener
                // with time 0.
                nListener.end(null,0,e);
            }

            @Override
            public void fail(NexItem item, String msg) {
                event.fail( item,msg);
            }

            @Override
            public void stateChange(NexState code, String msg) {
                event.stateChange(code,msg);
            }

            @Override
            public void end(NexItem item, NexResultItem result) {
                // The result is stored under its sign (list or cont) inside this request's cache,
                // using saveCacheTime as its lifetime.
                ACache.get(ctx,cacheSign).put( item.sign ,new Gson().toJson(result),saveCacheTime);
                cacheTimes = System.currentTimeMillis();
                event.end(item,result);
            }
        });
        if ( aCache && !J.empty(cacheSign)) {
            ACache cache = ACache.get(ctx,cacheSign);
            String json = cache.getAsString(sign);
            // cacheTimes is taken from the cache even when no entry is found; a later network
            // result overwrites it.
            cacheTimes = cache.getCacheTime();
            if ( !J.empty(json) ) {
                //缓存文件存在
                NexResultItem result = new Gson().fromJson(json,NexResultItem.class);
                // A cached result reaches the event with a bare NexItem that carries only the
                // sign, on the calling thread. The event posts to the UI thread itself.
                event.end(new NexItem( sign ) ,result);
                return;
            }
        }
        nNex.start(nItem.net);
    }

}
