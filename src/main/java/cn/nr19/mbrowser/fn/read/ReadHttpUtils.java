/*
 * Fetches and parses reading data for a host. The constructor resolves the host either into page
 * text already at hand (nCode) or into a request (nNet), and it loads the host variables into nVar
 * for rule evaluation. list() parses chapter rows with a ReadListRule and follows rule.next one
 * page at a time. content() extracts text with a ReadContentRule and follows next links until an
 * end condition is met. Every result reaches the callbacks on the UI thread, tagged with start as
 * the page index.
 */
package cn.nr19.mbrowser.fn.read;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.fn.qm.item.QmHost;
import cn.nr19.mbrowser.fn.read.callback.OnReadContentCallback;
import cn.nr19.mbrowser.fn.read.callback.OnReadListCallback;
import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListItem;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReadHttpUtils {

    private ReadDataState nListState;
    /**
     * Starts as nodatacode.
     */
    private ReadDataState nData = ReadDataState.nodatacode;
    private String nCode;
    private VarHelper nVar;
    /**
     * Counts retries of the first list page; a successful response resets it to 0.
     */
    private int nListReloadNum = 0;
    /**
     * Shared request: list() paging overwrites its url, so a later content() call with an empty
     * href fetches from the last list page reached.
     */
    private NetItem nNet;
    private Context ctx;

    public NetItem getNet() {
        return nNet;
    }

    public ReadHttpUtils(Context ctx, QmHost host, OItem oItem, String code){
        this.ctx = ctx;
        // A String result is treated as page text already fetched; nNet then carries only
        // host.url, which serves as the base for resolving relative links.
        Object net = QmUtils.parserQMHost(oItem,host,code);
        if( net instanceof NetItem ){
            nNet = (NetItem) net;
        }else if( net instanceof String ){
            nCode = (String) net;
            nNet = new NetItem();
            nNet.url = host.url;
        }else{
            // Any other result leaves nNet null, so list() and content() then report failure.
            nData = ReadDataState.nodatacode;
        }
        // Host variables are loaded once here and reused by every rule evaluation in list() and
        // content().
        nVar = new VarHelper();
        if( host != null && host.vars != null ){
            nVar.addVariableResults(host.vars);
        }
    }

    public void list(int start, ReadListRule rule, OnReadListCallback callback){
        nListState = ReadDataState.loading;
        //解析网络包
        if( nCode != null ){
            listCode(start,rule,nCode,callback);
        }else if( nNet == null ){
            nListState = ReadDataState.fail;
            App.uiThread(()->callback.fail(start,"获取链接失败"));
        }else {
            E2NetUtils.seng(1800, nNet, new Net.OnCallBack() {
                @Override
                public void complete(String html, long time, Map<String, String> headers) {
                    nListReloadNum = 0;
                    //解析列表
                    listCode(start, rule, html, callback);
                    //是否存在真实更多地址
                    if (!J.empty(rule.next)) {
                        String nUrl = E2ParserUtils.text(html, rule.next, nVar);
                        if (!J.empty(nUrl)) {
                            nUrl = UUrl.newUrl(nUrl, nNet.url);
                            // Stops when the next link resolves to the current URL, e.g. a page
                            // that links to itself.
                            if( nUrl.equals(nNet.url) ){
                                //避免推测URL,导致进入死循环
                                return;
                            }
                            nNet.url = nUrl;
                            // Each further page arrives through its own complete or fail callback,
                            // carrying start + 1.
                            list(start + 1, rule, callback);
                        }
                    }
                }

                @Override
                public void error(String msg) {
                    // Only page 0 is retried, up to two extra times, so three failures in a row
                    // report fail; later pages fail on their first error.
                    if( start == 0 && nListReloadNum< 2 ){
                        nListReloadNum++;
                        list(start,rule,callback);
                        return;
                    }
                    nListState = ReadDataState.fail;
                    App.uiThread(()->callback.fail(start,msg));
                }
            });
        }
    }

    private void listCode(int start, ReadListRule rule, String html, OnReadListCallback callback) {
        List<String> lists = E2ParserUtils.list(html,rule.list,nVar);
        // Null or an empty match both count as failure, so no callback receives an empty item
        // list.
        if( lists == null || lists.size() == 0 ){
            //分析失败
            nListState = ReadDataState.fail;
            App.uiThread(()->callback.fail(start,"分解列表失败"));
        }else{
            List<ChapterListItem> items = new ArrayList<>();
            for( String s : lists ){
                String name = E2ParserUtils.text(s,rule.name,nVar);
                String url = E2ParserUtils.text(s,rule.url,nVar);
                // Relative links are resolved against the URL of the page currently being parsed,
                // or against host.url when the page text was already at hand.
                url = UUrl.newUrl(url,nNet.url);
                items.add(new ChapterListItem(name,url));
            }
            nListState = ReadDataState.complete;
            App.uiThread(()->callback.complete(start,items));
        }
    }

    /*
    获取阅读信息
    start 页码位置
    href 正文链接地址（非首次可为NULL）
    rule 正文解析规则
    callback 回调
     */
    public void content(int start, String href, ReadContentRule rule, OnReadContentCallback callback){
        NetItem net;
        // With no href, content comes from the text at hand if present, otherwise from the shared
        // nNet.
        if( J.empty(href) ){
            if( nCode != null ){
                contentCode(start,nCode,rule,callback);
                return;
            }
            net = nNet;
        }else{
            // Works on a clone, so the paging in contentNet changes the clone's url instead of
            // nNet.
            net = (NetItem) Fun.clone(nNet);
            if( net != null ){
                // Resolves a relative href against the host URL before fetching.
                href = UUrl.newUrl(href,net.url);
                net.url = href;
            }
        }
        if( net == null ){
            App.uiThread(()->callback.fail(start,null,"获取链接失败"));
            return;
        }
        contentNet(start,0,NetUtils.parser(net,nVar),rule,callback);
    }

    /**
     * Returns true only when content was delivered, so contentNet follows next links only after a
     * successful page.
     */
    private boolean contentCode(int start, String html, ReadContentRule rule, OnReadContentCallback callback) {
        if( rule.textList != null ){
            List<String> nList = E2ParserUtils.list(html,rule.textList,nVar);
            // Any non-null match list counts as success, so an empty match delivers an empty list
            // rather than fail.
            if( nList != null ){
                List<String> nRes = new ArrayList<>();
                for( String s : nList ){
                    nRes.add(E2ParserUtils.text(s,rule.text,nVar));
                }
                App.uiThread(()->callback.complete(start,nRes));
                return true;
            }else{
                App.uiThread(()->callback.fail(start,null,"匹配正文规则失败"));
                return false;
            }
        }
        String str = E2ParserUtils.text(html,rule.text,nVar);
        if( J.empty(str) ){
            //未获取到
            App.uiThread(()->callback.fail(start,null,"匹配正文规则失败"));
            return false;
        }else{
            App.uiThread(()->callback.complete(start,str));
            return true;
        }
    }

    private void contentNet(int start,int reloadNum, NetItem net, ReadContentRule rule, OnReadContentCallback callback){
        E2NetUtils.seng(4320, net, new Net.OnCallBack() {
            @Override
            public void complete(String html, long time, Map<String, String> headers) {
                // On failure the fail callback has already been sent, and paging stops.
                if(!contentCode(start,html,rule,callback) ){
                    return;
                }
                String nUrl = E2ParserUtils.text(html, rule.next,nVar);
                String nLast = E2ParserUtils.text(html, rule.last,nVar);
                if( !J.empty(nUrl) ){
                    if( nLast != null ){
                        //优先以页数演算
                        if( UText.toInt(nLast) > 0 ){
                            if( start >= UText.toInt(nLast) ){
                                App.uiThread(()->callback.complete());
                                return;
                            }
                        }else{
                            //最后一页地址
                            if (J.eq(net.url, UUrl.newUrl(nLast,net.url))) {
                                App.uiThread(()->callback.complete());
                                return;
                            }
                        }
                    }
                    nUrl = UUrl.newUrl(nUrl,net.url);
                    // The cap is checked after the page's content is delivered, so the page where
                    // start first exceeds 50 is still shown.
                    if( start > 50 ){
                        //页数过多，停止加载
                        App.uiThread(()->callback.complete());
                        return;
                    }
                    // A next link that resolves to the current URL ends paging, which prevents
                    // endless reloading.
                    if( nUrl.equals(net.url) ){
                        return;
                    }
                    net.url = nUrl;
                    // The retry counter restarts at 0 for each new page.
                    contentNet(start+1,0,net,rule,callback);
                }else{
                    App.uiThread(()->callback.complete());
                }
            }

            @Override
            public void error(String msg) {
                //重试一次
                if( reloadNum == 0 ){
                    // Each page gets one retry, and the second error reports fail together with
                    // the failing URL.
                    contentNet(start,reloadNum+1,net,rule,callback);
                    return;
                }
                //网络有问题
                App.uiThread(()->callback.fail(start,net.url,msg));
            }
        });
    }

}
