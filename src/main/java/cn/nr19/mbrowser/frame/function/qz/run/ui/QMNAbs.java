/*
 * Base view for running light-site modules. inin stores the module, host and event, builds a
 * variable manager seeded with the host's variables, hands it to a new Nex, then calls onStart; a
 * non-null error from onStart is reported as a failure. Subclasses then fetch in load, and onState
 * maps fetch states to page states.
 */
package cn.nr19.mbrowser.frame.function.qz.run.ui;

import android.content.Context;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.e2script.varsiable.E2VariableManager;
import cn.nr19.mbrowser.core.net.nex.Nex;
import cn.nr19.mbrowser.core.net.nex.NexState;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.run.QnHost;
import cn.nr19.mbrowser.frame.function.qz.run.QnState;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.J;

/**
 * 轻站运行时模块视图的基类（列表、分类、标签、面板等）。
 * inin 保存模块、来源与事件，建立变量管理与 Nex，再调用 onStart；load 开始取数据。
 */
public abstract class QMNAbs extends LinearLayout {

    /** 作为其他模块的子模块显示 */
    public boolean isMouChildView;

    protected QMItem nItem;
    protected QnHost nHost;
    protected QRunEvent nEvent;
    protected Nex nNex;
    protected E2VariableManager nVarManager;
    protected OnTouchListener nTouchListener;

    public QMNAbs(Context ctx) {
        super(ctx);
        setOrientation(VERTICAL);
    }

    public void inin(QMItem item, QnHost host, QRunEvent event) {
        nItem = item;
        nHost = host;
        nEvent = event;

        // 继承来源的变量
        nVarManager = new E2VariableManager();
        // With no host the manager starts with no variables.
        if (host != null) nVarManager.addVariableResults(host.vars);

        nNex = new Nex(getContext());
        nNex.setVarManager(nVarManager);

        // onStart runs last so subclasses can already use nItem, nHost, nVarManager and nNex in
        // it.
        String err = onStart();
        if (err != null) onState(NexState.fail, err);
    }

    /** 初始化模块，返回错误信息，成功时为 null */
    public String onStart() {
        return null;
    }

    /** 加载数据 */
    public void load() {
    }

    /** 重新加载 */
    public void reload() {
        load();
    }

    public void kill() {
    }

    /** 是否允许外部（父级）继续滑动 */
    public boolean allowPatentSlide(OnTouchType type) {
        return true;
    }

    /** 当前数据的网址，用于补全相对地址 */
    public String getNexUrl() {
        // Null before inin, since nNex is only built there.
        return nNex == null ? null : nNex.nHostUrl;
    }

    /** 将取数据的状态交给页面 */
    public void onState(NexState state, String msg) {
        // Without an event nothing is reported, not even the failure message.
        if (nEvent == null) return;
        switch (state) {
            case start:
                nEvent.stateChange(QnState.ing);
                break;
            case fail:
                nEvent.stateChange(QnState.fail);
                if (!J.empty(msg)) App.echo(msg);
                break;
            // Complete and any other state count as finished.
            default:
                nEvent.stateChange(QnState.end);
                break;
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Kept because View has no getter for its touch listener, so subclasses can still reach
        // it.
        nTouchListener = l;
        super.setOnTouchListener(l);
    }
}
