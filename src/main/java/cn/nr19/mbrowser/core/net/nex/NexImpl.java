/*
 * Fetches a page for a Netbug, runs a tree of NexItem rules over its text and reports each result
 * through OnNexEvent, with paging on top. start(Netbug) keeps the raw request in nNet and sets the
 * page counter. upNet then builds a substituted clone for each fetch and getNet fetches it
 * asynchronously. On each response, pre reads the next, previous and last-page links, and
 * start(String) parses every item and ends in complete. next, prev and jump either follow the
 * links found by pre or move nCur and rebuild the request from nNet, and both inin calls must run
 * before start.
 */
package cn.nr19.mbrowser.core.net.nex;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

public class NexImpl extends NexConfig{

    public List<NexItem>     nJxItemList;
    public int               nCacheTime;
    public String            nHostUrl;
    public Netbug nNet;
    public Object nGetObj;
    public int nRetryConut;

    public NexImpl(Context ctx){
        this.ctx = ctx;
    }

    public void inin(OnNexEvent event){
        nEvent = event;
    }

    public void inin(List<NexItem> items){
        nJxItemList = items;
    }

    public void start(Netbug net){
        if (net == null) return;
        nGetObj = NetUtils.parser(net,nVarManager);
        if ( nJxItemList == null || nJxItemList.size() == 0 ){
            setState(NexState.fail,"[12]未设置解析参数");
            return;
        }
        setState(NexState.start,null);
        nNet = net;
        // nNet keeps the unsubstituted template; every later page is rebuilt from it by upNet, so
        // its placeholders must stay intact.
        nStartIndex = nNet.pn_start;
        nRaiseSize  = net.pn_raise;
        // A step of 0 would put every page at the same number, so it becomes 1.
        if ( nRaiseSize == 0 ) nRaiseSize = 1;
        // -1 makes upUrl reset the counter to nStartIndex on the first build.
        nCur = -1;
        // A null result means the clone failed or a required keyword was missing, in which case
        // upUrl has already set nokey; either way no request is made.
        if ( (net = upNet(net)) == null ) return;
        getNet(net);
    }

    private void getNet(Netbug net){
        if ( net == null ) return;
        E2NetUtils.getCodeX(ctx, nCacheTime, net, new Net.OnGetListener() {
            @Override
            public void complete(String code) {
                nRetryConut = 0;
                // pre runs before start(code), so next, prev and tail values are set before
                // parsing ends.
                pre(code);
                start(code);
            }
            @Override
            public void error(String err) {
                retry("netError:"+err);
            }
        });
    }

    /**
     * The counter resets on each successful response; a second error in a row sets fail and resets
     * the counter.
     */
    public void retry(String err){
        nRetryConut ++;
        if ( nRetryConut == 2 ){
            nRetryConut = 0;
            setState(NexState.fail,err);
            return;
        }
        // nGetObj is declared Object, so this call binds to the start(Object) overload, which
        // stores the object and returns false.
        start(nGetObj);
    }

    public boolean start(Object obj) {
        nGetObj = obj;
        return false;
    }

    /**
     * Each item is parsed on its own against the whole text; an item that yields null is logged
     * and reported through nEvent.fail(item, ...), yet the run still ends in complete.
     */
    public void start(String obj){
        nGetObj = obj;
        if ( J.empty(obj) ){
            setState(NexState.fail,"正文为空");
            return;
        }
        nVarManager.parserVarsionList(obj); //解析全局变量列表
        for ( NexItem item : nJxItemList ){
            if ( item == null ) continue;
            NexResultItem ri;
            if ( (ri = parse(item,obj)) != null ){
                nEvent.end(item,ri);
                continue;
            }
            Out.out(-1,"解文本失败",item.rule,item.sign,obj);
            nEvent.fail(item,"没有取到数据，详情查看 LOG");
        }
        setState(NexState.complete,null);
    }

    /**
     * Returns null only for empty html, or for a list rule that is not E2 or yields no list; a
     * child that returns null is dropped from node and does not fail its parent.
     */
    public NexResultItem parse(NexItem item, String html){

        if ( J.empty(html) ) return null;

        NexResultItem lr = new NexResultItem();
        lr.sign = item.sign;
        lr.name = item.name;
        lr.rule = item.rule;
        // A container with no rule of its own, so each child runs against the same html.
        if ( J.empty(item.rule) && item.leaf != null ) { //没有规则 但拥有子集
            lr.node = new ArrayList<>();
            for( NexItem childItem : item.leaf ){
                NexResultItem _lr;
                if ( (_lr = parse(childItem,html)) != null ){
                    lr.node.add(_lr);
                }
            }
            return lr;
        }
        // A list rule splits the html through the E2 list call; each piece becomes a node whose
        // word is that piece and whose children run against it, while lr.word keeps the full
        // input.
        if ( item.leaf != null ) {  //需要列表确保有E2
            lr.node = new ArrayList<>();
            if ( !isE2Code(item.rule) ) return null; //规则不是E2语句，本次执行为无意义
            List<String> list = E2ParserUtils.list( html , item.rule,nVarManager);
            if ( list == null ) return null;
            for ( String leafHtml : list ){
                NexResultItem _lsr = new NexResultItem();
                _lsr.word = leafHtml;
                _lsr.node = new ArrayList<>();
                for( NexItem childItem : item.leaf ){
                    NexResultItem cindrenLsr;
                    if ( (cindrenLsr = parse(childItem,leafHtml)) != null ){
                        _lsr.node.add(cindrenLsr);
                    }
                }
                lr.node.add(_lsr);
            }
            lr.word = html;
        }else {
            // A rule that is not E2 is taken as a literal value.
            if ( !isE2Code(item.rule) ){
                lr.word = item.rule;
            }else {
                lr.word = E2ParserUtils.text(html,item.rule,nVarManager);
                // 标识含“url”、“img”或为“next”时，按当前地址修正相对路径
                if ( item.sign.contains("url") || item.sign.contains("img") || item.sign.equals("next") ){
                    // Relative links resolve against the current request url, falling back to
                    // nHostUrl when that url is empty.
                    String tUrl = nHostUrl;
                    if ( nNet != null && !J.empty(nNet.url) ) tUrl = nNet.url;
                    lr.word = UUrl.newUrl(lr.word,tUrl);
                }
            }
        }
        return lr;
    }

    public String parserValue(String html,String rule){//解析正文内容可使用的E2语法
        return E2ParserUtils.text(html,rule,nVarManager);
    }

    /**
     * Works on a clone so nNet keeps its placeholders. Both url and post pass through upUrl with
     * the keyword encoded by net.code, and an empty post becomes "" rather than null. If neither
     * held a page placeholder, nCur goes back to -1, which turns off counter paging.
     */
    private Netbug upNet(Netbug net){
        if ( (net = (Netbug) Fun.clone(net)) == null ) return null;
        isPn = false; //是否有翻页
        net.url = upUrl(net.url, UUrl.encodeUrl(nKeyword,net.code));
        if ( net.url == null ) return null;
        net.post = upUrl(net.post,UUrl.encodeUrl(nKeyword,net.code));
        if ( net.post == null ) return null;
        if ( !isPn ) nCur = -1;
        return net;
    }

    /**
     * Placeholders are normalized before substitution: #key#, %key% and %KEY% become #KEY#, and
     * #pn#, %pn% and %PN% become #PN#. The page number is nCur * nRaiseSize: with pn_start 0 and
     * pn_raise 10, the first fetch puts 0, and two calls to next make nCur 2 and put 20. The
     * result then passes through nVarManager.parserVarsionValue.
     */
    public String upUrl(String url, String keyword) {

        if ( J.empty(url) ) return "";

        if ( nCur == -1 ) nCur = (int) Fun.clone(nStartIndex);

        String[] bu = new String[]{"#key#","%key%","%KEY%"};

        for( String b : bu ){
            if ( url.contains(b) ){
                url = url.replace(b,"#KEY#");
            }
        }

        // A keyword placeholder with no keyword clears nKeyword, reports nokey and returns null,
        // which stops upNet.
        if ( url.contains("#KEY#") ){
            if ( J.empty(keyword) ) {
                nKeyword = "";
                nEvent.fail("需要键入关键词");
                setState(NexState.nokey,"需要键入关键词");
                return null;
            }
            url = url.replace("#KEY#",keyword);
        }

        bu = new String[]{"#pn#","%pn%","%PN%"};
        for( String b : bu ){
            if ( url.contains(b) ){
                url = url.replace(b,"#PN#");
            }
        }

        if ( url.contains("#PN#") ) {
            url = url.replace("#PN#", Integer.toString((nCur*nRaiseSize)));
            isPn = true;
        }

        return nVarManager.parserVarsionValue(url);
    }

    /**
     * Next is possible through a link found by pre or an active counter, unless noMore is set.
     */
    public boolean isCanNext(){
        return nNet != null  && !noMore && (nNextNet != null || nCur != -1) ;
    }

    /**
     * Without a prev link, the counter must be above nStartIndex.
     */
    public boolean isCanPrev(){
        return nNet != null  && (nPrevNet != null || (nCur != -1 && nCur > nStartIndex)) ;
    }

    public void next(){
        App.log("netxt",isCanNext(),nNextNet == null);
        if ( !isCanNext() ) { App.echo("没有下页"); return; }
        setState(NexState.start,null);
        // Following a found link leaves nCur unchanged.
        if( nNextNet != null ){//如果设置了规则
            getNet(nNextNet);
            return;
        }
        nCur ++;
        App.log("nC",nCur);
        getNet(upNet(nNet));
    }

    public void prev(){ //前一页
        if ( !isCanPrev() ) { App.echo("没有上页"); return; }
        setState(NexState.start,null);
        if( nPrevNet != null ){//如果设置了规则
            getNet(nPrevNet);
            return;
        }
        nCur --;
        getNet(upNet(nNet));
    }
    /**
     * page is a counter value, not a page label: upUrl multiplies it by nRaiseSize, and it is
     * checked against nTail only when a last page is known.
     */
    public void jump(int page){
        if ( nTail > 0 && page > nTail ){
            App.echo("超出最大页数："+nTail);
            return;
        }
        if (nCur == -1) { App.echo("不可跳转"); return; }
        setState(NexState.start,null);
        nCur = page;
        getNet(upNet(nNet));
    }

    /**
     * Next and prev links are cleared on every response so that a page without them does not keep
     * stale ones, but nTail keeps its last value when none is found. Found links are clones of
     * nNet with the url resolved against nNet.url, so post, cookie and headers carry over.
     */
    private void pre(String code){
        nNextNet = null;
        nPrevNet = null;
        if ( nNet == null ) return;
        if ( !J.empty(nNextE2) ){
            String _n = E2ParserUtils.text(code,nNextE2,nVarManager);
            if ( _n != null ){
                nNextNet = (Netbug) Fun.clone(nNet);
                nNextNet.url = UUrl.newUrl(_n,nNet.url);
            }
        }
        if ( !J.empty(nPrevE2) ){
            String _n = E2ParserUtils.text(code,nPrevE2,nVarManager);
            if ( _n != null ){
                nPrevNet = (Netbug) Fun.clone(nNet);
                nPrevNet.url = UUrl.newUrl(_n,nNet.url);
            }
        }
        if ( !J.empty(nTailE2) ){
            String _n = E2ParserUtils.text(code,nTailE2,nVarManager);
            if ( !J.empty(_n) ){
                nTail = UText.toInt(_n);
            }
        }
    }
    /**
     * E2 rules are recognized only by shape: at least three characters, starting with '.' and
     * ending with ')'. For example, ".a(b)" passes, while "ab" and ".ab" do not.
     */
    private static boolean isE2Code(String rule){
        if ( rule == null ) return false;
        if ( rule.length() < 3 ) return false;
        if ( !rule.substring(0,1).equals(".") ) return false;
        if ( !rule.substring(rule.length()-1).equals(")") ) return false;
        return true;
    }
}
