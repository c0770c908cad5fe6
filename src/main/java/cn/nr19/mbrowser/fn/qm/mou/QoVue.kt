/*
 * The base for runtime module views. inin wires up the module, the host and the event sink, and
 * copies the host's variables into this view's VarHelper. It then runs the subclass's onStart and
 * either reports an error state or calls onLoad. Every state change goes through onStateChange,
 * which records the state, logs any message under the module's sign and notifies the event sink.
 */
package cn.nr19.mbrowser.fn.qm.mou

import android.content.Context
import android.widget.FrameLayout
import cn.nr19.mbrowser.App
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper
import cn.nr19.mbrowser.core.net.nex.helper.NexHelper
import cn.nr19.mbrowser.fn.qm.item.QmHost
import cn.nr19.mbrowser.fn.qm.mou.impl.QmMou
import cn.nr19.mbrowser.fn.qm.utils.OnQmRunListener
import cn.nr19.mbrowser.utils.State

/**
 * 轻站运行时模块视图的基类（列表、分类、标签等）。
 * inin 保存模块、来源与事件并继承来源的变量，调用 onStart；成功（返回空文本或 null）后 onLoad 开始取数据。
 * onReload 将状态置回 start，子类随后重新 onLoad。
 */
abstract class QoVue(context: Context) : FrameLayout(context) {

    /**
     * lateinit: these are set only by inin, so subclasses must not read them before it runs.
     */
    lateinit var nItem: QmMou
    lateinit var nHost: QmHost
    lateinit var nEvent: OnQmRunListener
    var nNex: NexHelper = NexHelper()
    var nVarHelper: VarHelper = VarHelper()
    var nState: State = State.start
    private var isChile = false

    fun inin(isChileView: Boolean, item: QmMou, host: QmHost, event: OnQmRunListener) {
        isChile = isChileView
        nItem = item
        nHost = host
        nEvent = event
        // Variables are copied before onStart, because subclasses resolve host text through
        // nVarHelper there.
        nVarHelper.addVariableResults(host.vars)

        val err = onStart()
        // An empty string counts as success, the same as null, so onStart cannot report an empty
        // message as an error.
        if (!err.isNullOrEmpty()) {
            onStateChange(State.err, err)
        } else {
            onLoad()
        }
    }

    /** 作为其他模块的子模块显示 */
    fun isChileVue(): Boolean = isChile

    /** 初始化，返回错误信息，成功时为空文本或 null */
    abstract fun onStart(): String?

    /** 取数据 */
    open fun onLoad() {
    }

    /**
     * This only resets the state; a subclass that rebuilds its content must do so itself.
     */
    open fun onReload() {
        nState = State.start
    }

    open fun onKill() {
        nState = State.kill
    }

    open fun onStateChange(state: State, msg: String?) {
        nState = state
        // The log line reads nItem, so this must not be called before inin.
        if (!msg.isNullOrEmpty()) App.log("QoVue", nItem.sign, state, msg)
        // The event sink receives only the state, not msg.
        nEvent.stateChange(state)
    }
}
