/*
 * Holds the paging, keyword and state fields for a parse run and fills placeholders in request
 * strings. setState reports each distinct state change to nEvent. pUrl substitutes the keyword,
 * the page value and variables, and stops the run when a keyword is required but absent.
 */
package cn.nr19.mbrowser.fun.net.nex;

import android.content.Context;

import cn.nr19.browser.app.util.code.CodeUtils;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class NexConfig {

    /**
     * 上下文
     */
    protected Context ctx;

    /**
     * 监听
     */
    public OnNexEvent nEvent;


    /**
     * 关键词
     */
    public String nKeyword;
    /**
     * 开始页
     */
    public int nStartIndex;
    /**
     * 每次递增数
     */
    public int nRaiseSize;
    /**
     * 当前页
     */
    public int nCur = 0;
    /**
     * 状态
     */
    public NexState nState;
    /**
     * 是否是最后一页了
     */
    public boolean noMore;

    /**
     * 最大页数
     */
    protected int nTail;

    /**
     * 下一页数据表达式
     */
    public String nNextE2;

    /**
     * 前一页数据表达式
     */
    public String nPrevE2;

    /**
     * 最后一页数据表达式
     */
    public String nTailE2;

    /**
     * 下一页
     */
    protected Netbug nNextNet;

    /**
     * 前一页
     */
    protected Netbug nPrevNet;

    /**
     * 变量
     */
    public List<OItem> nVars = new ArrayList<>();

    /**
     * 状态改变（会去重）
     */
    public void setState(NexState state,String e) {
        // Repeating the current state sends no event; nEvent must be set before any new state
        // arrives.
        if(state == nState) {
            return;
        }
        nState = state;
        nEvent.stateChange(state,e);
    }

    /**
     * 参数处理当为null时表示无法继续
     */
    public String pUrl(String url,String mKey) {
        // Empty input returns an empty string, not null, so an absent post never stops the
        // request.
        if(J.empty(url)) return "";

        // 统一替换key
        String [] keys = {"#key#","%key%","#KEY#"};
        // The three keyword spellings are first rewritten to %KEY% so only one form needs
        // replacing.
        for(String key : keys) {
            if(url.contains(key)) url = url.replace(key,"%KEY%");
        }
        // 搜索参数 Key
        if(url.contains("%KEY%")) {
            // 未设置Key
            if(J.empty(mKey)) {
                nKeyword = "";
                nEvent.fail("需要键入关键词");
                setState(NexState.nokey,"需要键入关键词");
                // Null tells the caller to abort; the fail event and the nokey state have already
                // been sent.
                return null;
            }
            url = url.replace("%KEY%",mKey);
        }

        // 页码需处理
        keys = new String[] {"#pn#","%pn%","#PN#"};
        for(String key : keys) {
            if(url.contains(key)) url = url.replace(key,"%PN%");
        }
        if(url.contains("%PN%")) {
            // The page value is nCur times nRaiseSize, e.g. nCur 2 with nRaiseSize 10 gives 20.
            url = url.replace("%PN%",Integer.toString(nCur*nRaiseSize));
        } else {
            // No page placeholder marks the request as not pageable; -1 is the value that next,
            // prev and jump test.
            nCur = -1;
        }

        return CodeUtils.pVar(url,nVars);
    }

}
