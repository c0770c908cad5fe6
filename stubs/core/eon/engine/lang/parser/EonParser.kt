// Plain stand-in for the Eon script engine, absent from the tree: the parse-tree nodes a view component is bound
// to (a script object node, and a class body holding child views). No grammar is in the tree, so nothing here
// builds them from text.
package core.eon.engine.lang.parser

import org.antlr.v4.runtime.ParserRuleContext

class EonParser {
    open class Node : ParserRuleContext()

    class Cls : Node()
}
