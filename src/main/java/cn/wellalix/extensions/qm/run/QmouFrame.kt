/*
 * Abstract FrameLayout base for a module page. inin stores the item, host, listener and error
 * listener, then inside App.thread loads host and item variables into a VarHelper and builds a
 * NexHelper. Afterwards, inside App.uiThread, it calls onStart and either shows an error view or
 * calls onLoad. Subclasses move nState through onLoad, onStateChange and onKill.
 */
package cn.wellalix.extensions.qm.run

import android.content.Context
import android.widget.FrameLayout
import cn.wellalix.config.App
import cn.wellalix.config.ErrorListener
import cn.wellalix.config.type.State
import cn.wellalix.extensions.qm.event.OnQmRunListener
import cn.wellalix.exten.qm.item.QmouItem
import cn.wellalix.extensions.qm.item.QrunMouHostItem
import cn.wellalix.extensions.qm.utils.QUtils
import cn.wellalix.utils.PageUtils
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.net.nex.helper.NexHelper
import cn.nr19.u.utils.J

abstract class QmouFrame(context: Context): FrameLayout(context) {

    var isChileVue = false

    lateinit var nItem: QmouItem
    lateinit var nHost: QrunMouHostItem
    lateinit var nEvent: OnQmRunListener
    lateinit var nVarHelper: VarHelper
    lateinit var errorListener: ErrorListener
    /**
     * Assigned only inside the App.thread block of inin, so reading it before that block has run
     * throws UninitializedPropertyAccessException.
     */
    lateinit var nNex: NexHelper

    var nState = State.ing

    /**
     * 它用来初始化
     *
     * @param item QmouItem
     * @param host QrunMouHostItem
     * @param event OnQmRunListener
     */
    fun inin(isChileView: Boolean, item: QmouItem, host: QrunMouHostItem, event: OnQmRunListener, errorListener: ErrorListener){
        // These fields and nVarHelper are set before inin returns; nNex is not.
        this.nItem = item
        this.nHost = host
        this.nEvent = event
        this.isChileVue = isChileView
        this.errorListener = errorListener
        nVarHelper = VarHelper(errorListener)

        App.thread {
            //装载公共变量
            nVarHelper.putEns(host.vars)
            //装载私有变量
            item.vars.forEach {
                // Host variables are loaded first, then each item variable by its a and v.
                nVarHelper.putUn(it.a,it.v)
            }
            //初始化网络工具
            nNex = NexHelper(errorListener)
            if (nEvent.enableBaseUrl())
                // The base URL comes from the host only when the listener's enableBaseUrl returns
                // true; otherwise baseUrl is left as NexHelper sets it.
                nNex.baseUrl = QUtils.getBaseUrl(nHost)

            App.uiThread {
                // onStart 返回非空时作为错误信息显示
                val s = onStart()
                if(!J.empty(s)){
                    removeAllViews()
                    addView(PageUtils.createErrView(it,s))
                }else{
                    onLoad()
                }
            }
        }
    }

    protected open fun onLoad(){
        // From State.ing the state becomes start, but kill stays kill, so a late load cannot
        // revive a destroyed frame.
        if(nState != State.kill && nState != State.start)
            nState = State.start
    }

    open fun onStateChange(state: State,msg: String){
        nState = state
        App.thread {  }
    }

    /**
     * 销毁view
     */
    open fun onKill(){
        nState = State.kill
    }

    open fun onPause(){ }

    open fun onResume(){ }

    open fun onReload(){ }


    /**
     * Subclasses override this to return a message that replaces the content with an error view
     * and skips onLoad.
     */
    protected open fun onStart():String{
        return ""
    }

    /**
     * 以 view 作为本模块的内容：先清空已有子视图再加入
     */
    fun setView(view: android.view.View){
        removeAllViews()
        addView(view)
    }

}
