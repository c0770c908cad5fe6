// Plain stand-in for the Eon script engine, absent from the tree: the visitor that turns a parse tree into
// the editor's item tree. Every param node (key + value) it meets becomes an item at its depth, built by the
// editor's own EvUtilH; nodes of other kinds are walked through. An empty tree gives no items.
package eon.lang.script.core.editor

import cn.wellalix.exten.qm3.EvUtilH
import cn.wellalix.exten.qm3.view.EonEditerItem
import eon.parser.EonParser
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor
import org.antlr.v4.runtime.tree.RuleNode

class EonTreeVisitor(private val result: MutableList<EonEditerItem>) : AbstractParseTreeVisitor<Unit>() {

    override fun visitChildren(node: RuleNode) {
        for (i in 0 until node.childCount) {
            val child = node.getChild(i)
            if (child is EonParser.Param) result.add(EvUtilH.createPairItem(child, 0))
            else if (child is RuleNode) visitChildren(child)
        }
    }
}
