// Plain stand-in for the Eon script engine, absent from the tree: the data of one view component: its variables,
// the data of the component it sits in, the script node its events come from, its child views' class body and
// its last laid-out bounds.
package core.eon.engine.lang.ui

import core.eon.engine.lang.parser.EonParser
import core.eon.engine.lang.vars.VarStore

class EonData {
    val vars = VarStore()
    var parent: EonData? = null
    var eventNode: EonParser.Node? = null
    var childCls: EonParser.Cls? = null
    val bounds = IntArray(4)
}
