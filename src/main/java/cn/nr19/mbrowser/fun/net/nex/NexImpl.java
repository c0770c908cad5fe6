/*
 * Fetches a page described by a Netbug, runs each NexItem rule over the source and reports results
 * through the OnNexEvent listener. start(Netbug) fixes the page settings and keeps the raw request
 * in nNet as a template. upNet clones it and fills keyword and page placeholders, and getNet
 * fetches it through Net.getCodeX; on success pre records next, previous and last-page data before
 * start(String) runs the rules. next, prev and jump reuse the template with a new nCur, or a link
 * taken from the page. The listener and the rules must be set through both inin methods before
 * starting.
 */
package cn.nr19.mbrowser.fun.net.nex;

import android.content.Context;

import cn.m.cn.Fun;
import cn.nr19.browser.app.core.jx.NexItem;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.app.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

public class NexImpl extends NexConfig {



    /**
     * 网址
     */
    public String nHostUrl;

    /**
     * 缓存时间
     */
    public int nCacheTime;

    /**
     * 重试次数
     */
    public int nRetryConut;

    /**
     * 当前的地址
     */
    public Netbug nNet;

    /**
     * 规则列表
     */
    public List<NexItem> nJxItemList;

    /**
     * 输入
     */
    public Object nGetObj;


    ///////////////// METHOD ///////////////

    public NexImpl(Context context) {
        ctx = context;
    }

    public void inin(OnNexEvent e) {
        nEvent = e;
    }

    public void inin(List<NexItem> list) {
        nJxItemList = list;
    }


    /**
     * 解析网络数据
     * @param netbug 请求配置
     */
    public void start(Netbug netbug) {
        if(netbug == null) {
            M.out2("没有欲解析的数据");
            return;
        }

        nGetObj = netbug;// 记录

        if(nJxItemList == null || nJxItemList.size() == 0) {
            setState(nState.fail,"[12]未设置解析参数");
            return;
        }
        setState(nState.start,null);
        // nNet keeps the request with its placeholders unfilled; every page is rebuilt from it by
        // upNet.
        nNet = netbug;
        nStartIndex = netbug.pn_start;
        nRaiseSize = netbug.pn_raise;
        // A raise of 0 becomes 1 so the page value still moves; e.g. pn_start 1 and pn_raise 10
        // fill 10 for the first page and 20 for the next.
        if(nRaiseSize == 0) nRaiseSize = 1;
        nCur = Fun.clone(nStartIndex);

        netbug = upNet(netbug);
        // Null means pUrl stopped for a missing keyword and has already reported it.
        if(netbug == null) {
            return;
        }
        getNet(netbug);
    }

    private void getNet(final Netbug net) {
        if(net == null) return;
        Net.getCodeX(ctx,nCacheTime, net, new Net.OnGetListener() {
            @Override
            public void complete(String s) {
                // A success clears the failure count, so retry counts only consecutive failures.
                nRetryConut = 0;
                Out.out(1,"取网络数据成功","地址："+net.url+"\n模式："+net.mode+"\nU A："+net.ua+"\n",s);
                // pre runs before the rule pass, so nNextNet, nPrevNet and nTail are set when it
                // finishes.
                pre(s);
                start(s);
            }
            @Override
            public void error(String s) {
                Out.out(-2,"取网络数据失败",s,"地址："+net.url+"\n模式："+net.mode+"\nU A："+net.ua+"\n",null);
                retry("GetCodeErr:"+s);
            }
        });
    }

    /**
     * The second consecutive failure sets fail and resets the counter.
     */
    public void retry(String s) {
        nRetryConut++;
        if(nRetryConut == 2) {
            nRetryConut = 0;
            setState(NexState.fail,s);
            nEvent.fail(s);
            return;
        }
        // Otherwise the stored input goes to start(Object), which records it and returns false.
        start(nGetObj);
    }

    public boolean start(Object obj) {
        nGetObj = obj;

        return false;
    }

    /**
     * 开始解析，该值必须是String
     * @param code 欲解析的内容
     */
    public void start(String code) {
        nGetObj = code;

        if(J.empty(code)) {
            setState(nState.fail,"欲被解析的内容为空");
            nEvent.fail("欲被解析的内容为空");
            return;
        }

        // Each rule reports separately through end or fail, and complete is set after the loop
        // even when some rules failed.
        for(NexItem item : nJxItemList) {
            if(item == null) continue;
            NexResultItem re = parse(item,code);

            if(re != null) nEvent.end(item,re);
            else {
                Out.out(-1,"解文本失败",item.rule,item.sign,code);
                nEvent.fail(item,"没有取到数据，详情查看 LOG");
            }

        }

        setState(nState.complete,null);
    }

    /**
     * 按规则解析文本
     * @param item 规则
     * @param word 欲解析的内容
     * @return 解析结果，失败为null
     */
    public NexResultItem parse(NexItem item, String word) {
        if(J.empty(word)) return null;
        NexResultItem mRe = new NexResultItem();
        mRe.sign = item.sign;
        mRe.name = item.name;
        mRe.rule = item.rule;

        // 如: list parent : list leaf : #id rule
        if(J.empty(item.rule) && item.leaf != null) {
            // An empty rule with leaves parses every leaf against the same whole text and collects
            // them as children.
            mRe.node = new ArrayList<>();
            for(NexItem leaf:item.leaf) {
                NexResultItem res_sub = parse(leaf,word);
                if(res_sub != null) mRe.node.add(res_sub);
            }
        }
        // list parent:list < chrade zwhcik:list >
        else if(item.leaf != null) {
            mRe.node = new ArrayList<>();
            // A parent with leaves needs an expression rule, one that starts with a dot and ends
            // with a closing parenthesis.
            if(!isE2Code(item.rule)) return null;// 父节点只能用表达式再次处理
            List<String> list_leaf = E2ParserUtils.list(word,item.rule);
            if(list_leaf == null) return null;
            // Each fragment the expression returns becomes one child whose own children are every
            // leaf parsed against that fragment; null leaf results are dropped.
            for(String leaf:list_leaf) {// 下一层如有子，则递归查找
                NexResultItem res = new NexResultItem();
                res.word = leaf;

                res.node = new ArrayList<>();
                for(NexItem next:item.leaf) {
                    NexResultItem r = parse(next,leaf);
                    if(r != null) res.node.add(r);
                }// for0

                mRe.node.add(res);
            }// for1

            mRe.word = word;
        // list zwhcik:list
        } else {
            if(!isE2Code(item.rule)) {
                // A rule that is not an expression is used as the literal value.
                mRe.word = item.rule;
            } else {
                mRe.word = E2ParserUtils.text(word, item.rule);
                // Signs containing url or img, or equal to next, are made absolute against the
                // current request address, or nHostUrl when there is none; item.sign must be
                // non-null here.
                if(item.sign.contains("url") || item.sign.contains("img") || item.sign.equals("next")) {
                    String orLink = nHostUrl;
                    if(nNet != null && !J.empty(nNet.url)) orLink = nNet.url;
                    mRe.word = M.newUrl(mRe.word,orLink);
                }
            }
        }

        return mRe;
    }

    /**
     * 重置下一页的地址
     */
    private Netbug upNet(Netbug net) {
        // Works on a clone so nNet keeps its placeholders for later pages.
        net = Fun.clone(net);
        if(net==null) return null;
        // 地址
        net.url = pUrl(net.url,UUrl.encodeUrl(nKeyword,net.code));
        if(net.url==null) {
            return null;
        }
        // POST
        net.post = pUrl(net.post,UUrl.encodeUrl(nKeyword,net.code));
        if(net.post==null) {
            return null;
        }
        return net;
    }

    /**
     * 下一页
     */
    public void next() {
        if(!isCanNext()) {
            M.echo("没有下页");
            return;
        }
        setState(NexState.start,null);

        // A link taken from the page by nNextE2 wins over counting pages.
        if(nNextNet != null) {
            getNet(nNextNet);
        } else {
            nCur++;
            getNet(upNet(nNet));
        }
    }

    /**
     * 上一页
     */
    public void prev() {
        if(!isCanPrev()) {
            M.echo("没有上页");
            return;
        }
        setState(NexState.start,null);
        if(nPrevNet != null) {
            getNet(nPrevNet);
        } else {
            nCur--;
            getNet(upNet(nNet));
        }
    }

    /**
     * 跳转一页
     * @param pc 目标页
     */
    public void jump(int pc) {
        if(nTail > 0 && pc > nTail) {
            M.echo("超出最大页数："+nTail);
            return;
        }
        if(nCur == -1) {
            M.echo("不可跳转");
            return;
        }

        setState(NexState.start,null);
        // pc is a page count, not the substituted value; jump(4) with a raise of 10 fills 40.
        nCur = pc;
        getNet(upNet(nNet));
    }


    /**
     * 预设下一页数据 不管NEXT标频
     * @param code 网页源码
     */
    private void pre(String code) {
        // Links are cleared on every response so a page without next or previous links cannot
        // reuse the last page's.
        nNextNet = null;
        nPrevNet = null;
        if(nNet==null) return;
        if(!J.empty(nNextE2)) {
            String t = E2ParserUtils.text(code,nNextE2);
            if(t != null) {
                // The clone keeps headers, cookie and post; only the url changes, resolved against
                // nNet.url.
                nNextNet = Fun.clone(nNet);
                nNextNet.url = M.newUrl(t,nNet.url);
            }
        }
        if(!J.empty(nPrevE2)) {
            String t = E2ParserUtils.text(code,nPrevE2);
            if(t != null) {
                nPrevNet = Fun.clone(nNet);
                nPrevNet.url = M.newUrl(t,nNet.url);
            }
        }
        if(!J.empty(nTailE2)) {
            String t = E2ParserUtils.text(code,nTailE2);
            // nTail changes only when the expression yields text, and 0 means unknown to jump.
            if(!J.empty(t)) {
                nTail = UText.toInt(t);
            }
        }
    }

    /**
     * 是否可以下一页
     */
    public boolean isCanNext() {
        // noMore is checked first, so it stops paging even when a next link exists.
        if(nNet == null || noMore) {
            return false;
        }
        // 如果有NetBug 表示可下页
        if(nNextNet != null) {
            return true;
        }
        return nCur != -1;
    }

    /**
     * 是否可以前一页
     */
    public boolean isCanPrev() {
        if(nNet == null) {
            return false;
        }
        // 如果有NetBug 表示可上页
        if(nPrevNet != null) {
            return true;
        }
        // E.g. with nStartIndex 1, page 1 has no previous page and page 2 does.
        return nCur != -1 && nCur > nStartIndex;
    }




    private static boolean isE2Code(String code) {
        if(code==null) {
            return false;
        }
        if(code.length() < 3) {
            return false;
        }
        String b = code.substring(0,1);
        if(!b .equals(".")) {
            return false;
        }
        b = code.substring(code.length()-1);
        if(!b .equals(")")) {
            return false;
        }
        return true;
    }

}
