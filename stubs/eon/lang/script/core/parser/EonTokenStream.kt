// Plain stand-in for the Eon script engine, absent from the tree: its lexer. The Eon grammar is not in the
// tree, so this lexer recognises no tokens: it reads nothing from its input and reports the end of input
// (EOF) straight away. Only what CommonTokenStream needs from a TokenSource.
package eon.lang.script.core.parser

import org.antlr.v4.runtime.CharStream
import org.antlr.v4.runtime.CommonTokenFactory
import org.antlr.v4.runtime.Token
import org.antlr.v4.runtime.TokenFactory
import org.antlr.v4.runtime.TokenSource

class EonTokenStream(private val input: CharStream) : TokenSource {

    private var factory: TokenFactory<*> = CommonTokenFactory.DEFAULT

    override fun nextToken(): Token {
        val eof = input.size()
        return factory.create(org.antlr.v4.runtime.misc.Pair(this, input), Token.EOF, null, Token.DEFAULT_CHANNEL,
            eof, eof - 1, 1, 0)
    }

    override fun getLine(): Int = 1

    override fun getCharPositionInLine(): Int = 0

    override fun getInputStream(): CharStream = input

    override fun getSourceName(): String = input.sourceName

    override fun setTokenFactory(factory: TokenFactory<*>) {
        this.factory = factory
    }

    override fun getTokenFactory(): TokenFactory<*> = factory
}
