// Plain stand-in for the Eon script engine, absent from the tree: its parser. The Eon grammar is not in the
// tree, so this parser parses nothing: root() reads the tokens up to the end of input and returns an empty
// root node (a tree with no children).
package eon.lang.script.core.parser

import org.antlr.v4.runtime.ParserRuleContext
import org.antlr.v4.runtime.Token
import org.antlr.v4.runtime.TokenStream

class EonParser(private val input: TokenStream) {

    class RootContext : ParserRuleContext()

    fun root(): RootContext {
        val ctx = RootContext()
        ctx.start = input.LT(1)
        while (input.LA(1) != Token.EOF) input.consume()
        ctx.stop = input.LT(1)
        return ctx
    }
}
