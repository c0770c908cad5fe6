/*
 * Fetches a page and extracts the registered items from it. start takes either a NetItem, which is
 * cloned, resolved with the variable store and sent on a background thread, or a String that is
 * used directly as page content. The response callback follows a lone window.location script
 * redirect, resends once on failure, and passes the HTML to onStart. onStart runs the recursive
 * parse for each NexItem and reports the results through NexCallback. pre then reads the next,
 * prev and tail locators from the same HTML to set the page URLs and the PN counter used by next,
 * prev and canNext. While nState is start, new loads are ignored.
 */
package cn.nr19.mbrowser.core.net.nex.helper;

import cn.nr19.mbrowser.App;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.e2script.E2JsParserUtils;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.NetUtils;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.net.nex.NexResultItem;
import cn.nr19.mbrowser.core.net.nex.jx.NexItem;
import cn.nr19.mbrowser.utils.State;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 网络网页提取辅助器
 */

public class NexHelper {

    /**
     * Items are parsed in this list order for every page, and null entries are never added.
     */
    public List<NexItem> nNexList = new ArrayList<>();
    public NexCallback nCallback;
    /**
     * Set only through onStateChange. The response callback and onStart proceed only while it is
     * start.
     */
    public State nState = State.ing;
    private int nRetryConut;

    public String nNextE2;       //next 下一页元素定位
    public String nPrevE2;       //prev 上一页元素定位
    public String nTailE2;       //tail 尾定位

    /**
     * Set from pn_start in start and moved by pn_raise in next and prev. pre sets it to -1 when no
     * next page exists, and resets it to 1 when a next link reappears.
     */
    public int PN;      //PN标识 -1为已经到底
    private String nNextUrl;       //下一页地址
    private String nPrevUrl;       //上一页地址
    private String nTailText;                //尾部地址
    /**
     * Updated on each successful response and compared with the resolved next URL to detect the
     * last page.
     */
    private String nPageUrl;       //当前页请求地址

    //其他参数
    public int      nDataCacheTime;     //数据缓存时间
    public long     nCacheSaveTime;     //上次保存时间

    //请求原始数据
    public NetItem  nNet;

    //数据源
    public String   nCode;

    //基础url
    public String   baseUrl;

    public Map<String,String> nHeaders;

    /**
     * Prefers the request URL over baseUrl and returns "" instead of null.
     */
    public String getUrl(){
        String url = nNet!=null?nNet.url:baseUrl;
        return url!=null?url:"";
    }

    public NexHelper(){
        nState = State.ing;
    }

    public NexHelper(NexCallback callback){
        nCallback = callback;
        nState = State.ing;
    }

    //设置提取项
    public void putNexItem(NexItem... items){

        if(items==null)return;

        for (NexItem ite : items){
            if(ite!=null)nNexList.add(ite);
        }

    }

    //可手动设置
    public void inin(NexCallback callback){
        nCallback = callback;
    }

    /**
     * Clearing both sources first keeps a previous source from being used. If neither url nor post
     * contains #PN#, paging is off (PN -1). For example, pn_start 1 with url ".../list_#PN#" keeps
     * PN at 1.
     */
    public void start(Object o){
        nNet = null;
        nCode = null;

        if(o instanceof NetItem){
            nNet = (NetItem) o;
            PN = nNet.pn_start;
            if(!J.contains(nNet.url,"#PN#") && !J.contains(nNet.post,"#PN#")){
                PN = -1;
            }
            onStartNet(null);
        } else if(o instanceof String){
            nCode = (String) o;
            // The String path sets start here, while the NetItem path sets it inside onStartNet.
            onStateChange(State.start,null);
            onStart(nCode);
        } else {
            onStateChange(State.err,"未设定数据源或数据源为空");
        }

    }

    /**
     * Advances PN by the step, so PN 1 with pn_raise 1 becomes 2. It then reloads using nNextUrl,
     * or the source URL when pre found none. Returns false during a load, when PN is -1, or when
     * the source was a String.
     */
    public boolean next(){
        if(nState==State.start)return false;
        if(!canNext()){
            return false;
        }

        if(nNet!=null){
            PN += nNet.pn_raise;
            onStartNet(nNextUrl);
            nNextUrl = null;
            return true;
        }

        return false;
    }

    /**
     * Steps PN back by pn_raise and reloads using nPrevUrl, or the source URL when that is empty.
     * The field is cleared after being passed on, so it is used only once.
     */
    public void prev(){
        if(nState==State.start)return;

        PN -= nNet.pn_raise;
        onStartNet(nPrevUrl);
        nPrevUrl = null;
    }

    /**
     * Only sets PN and does not load. Page 3 with pn_raise 10 gives PN 30, and getPnPosition maps
     * 30 back to 3 by integer division. A pn_raise of 0 makes getPnPosition throw
     * ArithmeticException.
     */
    public void jump(int pn){
        PN = pn * nNet.pn_raise;
    }

    public int getPnPosition(){
        return PN / nNet.pn_raise;
    }

    public boolean canNext(){
        App.log("PN",PN);
        return PN!=-1;
    }

    /**
     * PN -1 or PN at pn_start both give false.
     */
    public boolean canPrev(){
        if(nNet == null) return false;
        return PN > nNet.pn_start;
    }


    /**
     * PN is published as the "PN" variable before the worker thread starts. The clone lets opUrl
     * and redirect changes alter only this request and never the stored nNet.
     */
    private void onStartNet(String opUrl){
        if(nState==State.start)return;

        onStateChange(State.start,null);
        nRetryConut = 0;

        if(nCallback == null ) return;

        nCallback.getVarHelper().putVariableResult("PN",UText.to(PN));
        App.thread2(()->{
            NetItem net = (NetItem) Fun.clone(nNet);
            if(net==null) {
                onStateChange(State.err,"加载数据源失败");
                return;
            }
            if(!J.empty(opUrl)) net.url = opUrl;

            // Resolves the request using the variable store, its KEY variable and the current PN.
            net = NetUtils.parser(net,nCallback.getVarHelper(),nCallback.getVarHelper().getVar("KEY"),PN);

            E2NetUtils.seng(nDataCacheTime,net,getCallback(net));
        });
    }

    private Net.OnCallBack getCallback(NetItem net){
        return new Net.OnCallBack() {
            @Override
            public void complete(String html, long sT, Map<String, String> cookies) {
                // A response that arrives after the load has already completed or failed is
                // dropped.
                if(nState!=State.start) return;
                // Rebuilt for each response so that a redirect resend carries the current Referer
                // and a User-Agent derived from nNet.ua.
                nHeaders = new HashMap<>();
                nHeaders.put("Referer",getUrl());
                nHeaders.put("User-Agent",UaUtils.getUa2(nNet.ua));

                // 短页面若仅含一段跳转脚本，则跟随跳转地址重新请求
                if(html.length()<800){
                    try {
                        Document doc = Jsoup.parse(html);
                        Elements els = doc.select("script");
                        if(els.size()==1) {
                            String jsHtml = els.get(0).html();
                            if (!J.empty(jsHtml) && jsHtml.contains("window.location")) {
                                String jsHtml_0 = jsHtml.trim();
                                String js = null;
                                // For a script beginning with window.location, the first
                                // double-quoted string is used, or the first single-quoted one, so
                                // window.location="/a" yields /a. Other scripts become a var
                                // location declaration and are run by the JS parser, whose text
                                // result is the target.
                                if (jsHtml_0.startsWith("window.location")) {
                                    js = UText.Center(jsHtml_0, "\"", "\"");
                                    if (J.empty(js)) {
                                        js = UText.Center(jsHtml_0, "'", "'");
                                    }
                                } else {
                                    jsHtml_0 = jsHtml_0.replaceAll("window.location", "var location");
                                    js = new E2JsParserUtils().text("", jsHtml_0, null);
                                }
                                if (!J.empty(js)) {
                                    // The target is resolved against the current URL and sent with
                                    // the same callback factory, so chained redirects are
                                    // followed.
                                    net.url = UUrl.newUrl(js, net.url);
                                    nHeaders.put("Referer", net.url);
                                    E2NetUtils.seng(nDataCacheTime, nHeaders, net, getCallback(net));
                                    return;
                                }
                            }
                        }
                    } catch (Exception e){
                        // A parse error counts toward the same resend limit as a network error.
                        retry(net,e.toString());
                        return;
                    }
                }

                // Checked again because the state may have changed while the redirect check ran.
                if(nState!=State.start) return;
                nCacheSaveTime = sT;
                nRetryConut = 0;
                nPageUrl = net.url;
                onStart(html);
            }
            @Override
            public void error(String msg) {
                retry(net,msg);

            }
        };
    }

    /**
     * Allows one resend: the first failure resends and the second reports err. The count resets
     * on success and when a new load starts.
     */
    private void retry(NetItem net,String msg){
        nRetryConut++;
        if(nRetryConut>=2) {
            onStateChange(State.err,msg);
            return;
        }
        // Resends the same net object, so any redirect URL already applied is kept.
        E2NetUtils.seng(nDataCacheTime,net,getCallback(net));
    }


    /**
     * Runs on a worker thread. Empty HTML completes with a "no data" message and skips parsing.
     * Otherwise the HTML goes to parserUnVar, each item is reported separately, and pre runs
     * before complete is signalled. For a String source, pre returns at once because nNet is null.
     */
    private void onStart(String html){

        App.thread2(()->{
            if(nState!=State.start) return;

            if(J.empty(html)) {
                onStateChange(State.complete,"没有数据");
                return;
            }

            nCallback.getVarHelper().parserUnVar(html);

            for (int x = 0; x < nNexList.size(); x++) {
                NexItem ite = nNexList.get(x);
                if(ite==null) continue;
                NexResultItem res =  parse(ite,x,html);

                if(res!=null){
                    nCallback.onComplete(ite,nDataCacheTime,res);
                } else {
                    Out.out(-1,"解文本失败",ite.rule,ite.sign,html);
                    nCallback.onFail(ite,"没有取得数据");
                }

            }
            pre(nNet,html);

            onStateChange(State.complete,null);
        });

    }

    //递规处理
    public NexResultItem parse(NexItem ne, int pos, String word){
        if(J.empty(word)) return null;
        NexResultItem ite = new NexResultItem();

        //寄存数据
        ite.sign = ne.sign;
        ite.name = ne.name;
        ite.rule = ne.rule;

        //解析
        if(J.empty(ne.rule) && ne.leaf!=null){
            ite.node = new ArrayList<>();
            for (int i = 0; i <ne.leaf.size(); i++){
                NexResultItem r = parse(ne.leaf.get(i),i,word);
                if(r!=null) ite.node.add(r);
            }
        } else if(ne.leaf!=null){
            ite.node = new ArrayList<>();

            //是否是合法的list解析规则
            if(!E2ParserUtils.isE2Code(ne.rule)) return null;

            List<String> list = E2ParserUtils.list(word,ne.rule,nCallback.getVarHelper());
            if(list==null)return null;

            //解析这些list元素
            for (int i = 0; i <list.size(); i ++){
                NexResultItem rr = new NexResultItem();
                rr.word = list.get(i);
                // Three list pieces give children at positions 0 to 2, and their leaf parses set
                // POS to 1 to 3.
                rr.position = i;
                //解析列表成员
                rr.node = new ArrayList<>();
                for (NexItem leaf : ne.leaf) {
                    NexResultItem r = parse(leaf,i,list.get(i));
                    if(r!=null) rr.node.add(r);
                }
                ite.node.add(rr);
            }

            //父级元素
            ite.word = word;

        } else {

            // POS is exposed 1-based, so pos 0 becomes "1".
            nCallback.getVarHelper().putVariableResult("POS",UText.to(pos+1));

            //解析文本，兼容 寄存变量
            ite.word = E2ParserUtils.text(word,ne.rule,nCallback.getVarHelper());


            //检查补全url
            if(baseUrl!=null) {
                if (baseUrl.isEmpty() && nNet != null) {
                    baseUrl = nNet.url;
                }

                if((!J.empty(baseUrl) && ne.sign.contains("url")) || ne.sign.contains("img") || ne.sign.equals("next")){
                    String u = baseUrl;
                    if (nNet != null && !J.empty(nNet.url)) {
                        ite.word = UUrl.newUrl(ite.word, u );
                    }
                }
            }
        }

        return ite;
    }

    //解析上一页下一页
    private void pre(NetItem net, String html){
        if(nNet==null)return;



        if(!J.empty(nNextE2)){
            nNextUrl = E2ParserUtils.text(html,nNextE2,nCallback.getVarHelper());
            if(!J.empty(nNextUrl)) nNextUrl = UUrl.newUrl(nNextUrl,nNet.url);
            if(J.empty(nNextUrl) || nNextUrl.equals(nPageUrl)) {
                PN = -1;
            } else {
                if(PN==-1) PN = 1;
            }
            App.log("bbbbbbbb",PN,nNextE2);
        } else if(PN==-1){
            // With no next locator and paging off, the prev and tail locators are not read.
            return;
        }
        if(!J.empty(nPrevE2)){
            nPrevUrl = E2ParserUtils.text(html,nPrevE2,nCallback.getVarHelper());
            if(!J.empty(nPrevUrl)) nPrevUrl = UUrl.newUrl(nPrevUrl,nNet.url);
        }
        if(!J.empty(nTailE2)){
            nTailText = E2ParserUtils.text(html,nTailE2,nCallback.getVarHelper());

            if(!J.empty(nTailText)){
                // When UText.toInt gives 0, the tail text is resolved as a URL against the source
                // URL; otherwise it is kept as is.
                if(UText.toInt(nTailText) == 0)
                    nTailText = UUrl.newUrl(nTailText,nNet.url);
            }

        }
    }

    /**
     * nState is set right away on the caller's thread so gating takes effect at once. The listener
     * is told later through App.thread, and not at all if nCallback is null.
     */
    private void onStateChange(State state,String msg){
        nState = state;
        App.thread(()->{
            if(nCallback!=null)nCallback.stateCahange(state,msg);
        });
    }








}
