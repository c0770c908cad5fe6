/*
 * Holds the shared paging and state fields for a parse run and routes state changes to the
 * OnNexEvent callback; NexImpl extends it and reads and writes these fields.
 */
package cn.nr19.mbrowser.core.net.nex;

import android.content.Context;

import cn.nr19.mbrowser.core.e2script.varsiable.E2VariableManager;
import cn.nr19.mbrowser.core.net.netbug.Netbug;

public class NexConfig {

    public OnNexEvent           nEvent;         //解析状态回调
    /**
     * NexImpl uses -1 to mean that no page counter is active.
     */
    public int                  nCur = 0;      //当前翻页位置
    public int                  nStartIndex;    //起始索引位置
    public int                  nRaiseSize;     //页碼增幅
    public String               nKeyword;       //关键词
    public boolean              isPn;           //是否有翻页
    public boolean              noMore;         //已經沒有下一頁了
    public NexState             nState;         //执行状态
    protected Context           ctx;

    public String               nNextE2;            //解析下页E2
    public String               nPrevE2;            //解析上页E2
    public String               nTailE2;            //解析最后页E2

    protected Netbug            nNextNet;           //下一页
    protected Netbug            nPrevNet;           //上一页
    /**
     * Last page number read from a response; 0 leaves jump without an upper bound.
     */
    protected int               nTail;              //最后页
    protected E2VariableManager nVarManager = new E2VariableManager();

    /**
     * A fail state reaches nEvent.fail before the same-state check, so repeated fails each report,
     * while stateChange fires only on a real change; nEvent must be set first.
     */
    public void setState(NexState nState,String msg){
        if ( nState == NexState.fail ){
            nEvent.fail("欲被解析的内容为空");
        }
        if ( nState == this.nState ) return;
        this.nState = nState;
        nEvent.stateChange(nState,msg);
    }

    public void setVarManager(E2VariableManager manager){
        nVarManager = manager;
    }

}
