// Plain stand-in for the Eon script engine, absent from the tree: a view that a script builds and fills. Only
// the members the qm3 views implement.
package core.eon.engine.lang.ui

import core.eon.engine.lang.parser.EonParser
import core.eon.engine.lang.vars.VarStore

interface EonComponent {
    val data: EonData

    fun bindEvent(pr: EonData, eonObj: EonParser.Node)

    fun bindChild(obj: EonParser.Cls)

    fun onLayoutChange(left: Int, top: Int, right: Int, bottom: Int)

    fun submitScreenSelection()

    fun applyConfig(obj: VarStore)

    fun appendItems(vars: VarStore?)
}
