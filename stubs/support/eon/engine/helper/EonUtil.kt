// Plain stand-in for the Eon script engine, absent from the tree: helpers that tie a view component to its data.
package support.eon.engine.helper

import core.eon.engine.lang.parser.EonParser
import core.eon.engine.lang.ui.EonComponent
import core.eon.engine.lang.ui.EonData
import core.eon.engine.lang.vars.VarStore

object EonUtil {
    /** binds the component's data to the data it sits in and to the node its events come from */
    fun attachEvent(c: EonComponent, pr: EonData, node: EonParser.Node) {
        c.data.parent = pr
        c.data.eventNode = node
        if (node is EonParser.Cls) c.data.childCls = node
    }

    fun layoutChanged(c: EonComponent, left: Int, top: Int, right: Int, bottom: Int) {
        c.data.bounds[0] = left
        c.data.bounds[1] = top
        c.data.bounds[2] = right
        c.data.bounds[3] = bottom
    }

    fun getChildCls(c: EonComponent): EonParser.Cls? = c.data.childCls

    /** copies the component's variables into the data it sits in */
    fun syncData(c: EonComponent) {
        c.data.parent?.vars?.putAll(c.data.vars)
    }

    fun bindVars(c: EonComponent, obj: VarStore) {
        c.data.vars.putAll(obj)
    }

    fun isBlank(s: String?): Boolean = s == null || s.isBlank()
}
