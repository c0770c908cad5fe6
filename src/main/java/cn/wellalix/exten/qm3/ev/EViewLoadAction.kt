/*
 * Loads a view from a parsed node. It resolves the node's "属性" child into a VarStore, using the
 * view's own code, vars and listener, and passes that store to the view. It then runs the "事件"
 * child's class, if there is one, and finally marks the view loaded. Applying attributes and
 * running the event both go through App.runOnActivity, while loaded() is called directly on the
 * current thread.
 */
package cn.wellalix.exten.qm3.ev

import cn.wellalix.config.App
import qm.engine.lang.eon.EonUtil
import qm.engine.lang.eon.view.ScriptData
import qm.engine.lang.eon.view.ViewBase
import qm.engine.lang.eon.parse.AttrResolver
import qm.engine.lang.eon.parse.EonParser
import qm.engine.lang.eon.parse.ScriptState
import qm.engine.lang.eon.vars.VarStore

class EViewLoadAction(
    val base: ViewBase, val pr: ScriptData, val eonObj: EonParser.Node
) : Function0<Unit> {

    override fun invoke() {
        App.log("gg", pr.code, pr.vars.values.size, eonObj.text)
        val he = EonUtil.findChild(eonObj, "属性")
        val dd = base.data
        val code = dd.code
        val vars = dd.vars
        val listener = dd.listener

        // Resolve the attribute node against a fresh state built from the view's data
        val attr = he?.let {
            val state = ScriptState().apply {
                this.code = code
                this.vars = vars
            }
            // Any result that is not a VarStore becomes null through the as? cast, and applyAttr
            // is then skipped.
            val attrVar = AttrResolver(state, listener).resolve(state, it) as? VarStore
            attrVar
        }

        App.log("attr",attr==null)

        attr?.apply {
            App.runOnActivity {
                base.applyAttr(this)
            }
        }

        val ls = EonUtil.findChild(eonObj, "事件")
        // The event runs only when the child exists and its cls() is non-null.
        if (ls?.cls() != null) {
            App.runOnActivity {
                base.runEvent(ls.cls())
            }
        }
        base.loaded()
    }
}
