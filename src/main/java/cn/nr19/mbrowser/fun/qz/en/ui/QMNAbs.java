/*
 * Base for running light-site module views on a FrameLayout: each view owns a Nex from
 * construction, inin stores module, host and event and then calls onStart, and load fetches.
 * onState turns parser states into site states and sends them to the event and to an optional
 * extra listener.
 */
package cn.nr19.mbrowser.fun.qz.en.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.net.nex.Nex;
import cn.nr19.mbrowser.fun.net.nex.NexState;
import cn.nr19.mbrowser.fun.qz.core.mou.QMItem;
import cn.nr19.mbrowser.fun.qz.en.OnQnEvent;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.fun.qz.en.QnState;

/*
    轻站运行时的模块视图：inin 取得模块、宿主与事件后调用 onStart，load 读取数据
*/
@SuppressLint("ViewConstructor")
public abstract class QMNAbs extends FrameLayout {

    public QMItem nItem;
    public QnHost nHost;
    public OnQnEvent nEvent;
    // 数据解析器
    public Nex nNex;

    protected OnTouchListener nTouchListener;

    public interface OnStateChangeListener {
        void change(QnState state, String msg);
    }

    // 状态另行通知 (如阅读器中的目录列表)
    private OnStateChangeListener nStateChangeListener;

    public void setStateChangeListener(OnStateChangeListener l){
        nStateChangeListener = l;
    }

    /**
     * Taken from App once when the view is built, not from the constructor's context.
     */
    protected MainActivity ctx = App.getCtx();

    public QMNAbs(Context ctx) {
        super(ctx);
        // Built here rather than in inin, so getNexUrl works even before inin.
        nNex = new Nex(ctx);
    }

    public void inin(QMItem item, QnHost host, OnQnEvent event){
        nItem = item;
        nHost = host;
        nEvent = event;
        onStart();
    }

    public void onStart(){}

    public void load(){}

    // 解析状态转为轻站状态，失败时提示原因
    public void onState(NexState state, String msg){
        QnState s;
        switch (state) {
            case start: s = QnState.ing; break;
            case complete: s = QnState.end; break;
            // Any state other than start and complete counts as failure; any non-null message,
            // even an empty one, is passed to M.echo.
            default:
                s = QnState.fail;
                if (msg != null) M.echo(msg);
                break;
        }
        if (nEvent != null) nEvent.stateChange(s);
        // The extra listener gets the raw message as well as the mapped state.
        if (nStateChangeListener != null) nStateChangeListener.change(s, msg);
    }

    // 不再使用时移除内容
    public void kill(){
        // Only child views are removed; nNex and the stored module, host and event are kept.
        removeAllViews();
    }

    // 解析器最近请求的地址
    public String getNexUrl(){
        return nNex.nHostUrl;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        nTouchListener = l;
    }
}
