// Plain stand-in for the Eon script engine, absent from the tree: the rule contexts of its parse tree
// (value, param, forcls, cls, arr, obj, function, tokenE) that the qm3 editor walks. Only the members the
// callers use; each accessor really looks the child up in the tree (nothing is made up). No grammar or
// generated parser is in the tree, so no code builds these trees here.
package eon.parser;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.TerminalNode;

public class EonParser {
    public static final int STR = 1;
    public static final int E3 = 2;
    public static final int INT = 3;
    public static final int FLOAT = 4;
    public static final int BOOLEAN = 5;
    public static final int KEY = 6;

    public static class Value extends ParserRuleContext {
        public Forcls forcls() { return getRuleContext(Forcls.class, 0); }
        public Cls cls() { return getRuleContext(Cls.class, 0); }
        public Arr arr() { return getRuleContext(Arr.class, 0); }
        public Obj obj() { return getRuleContext(Obj.class, 0); }
        public TokenE tokenE() { return getRuleContext(TokenE.class, 0); }
        public TerminalNode STR() { return getToken(EonParser.STR, 0); }
        public TerminalNode E3() { return getToken(EonParser.E3, 0); }
        public TerminalNode INT() { return getToken(EonParser.INT, 0); }
        public TerminalNode FLOAT() { return getToken(EonParser.FLOAT, 0); }
        public TerminalNode BOOLEAN() { return getToken(EonParser.BOOLEAN, 0); }
    }

    public static class Param extends ParserRuleContext {
        public Value value() { return getRuleContext(Value.class, 0); }
        public TerminalNode KEY() { return getToken(EonParser.KEY, 0); }
    }

    public static class Forcls extends ParserRuleContext {
        public Value value() { return getRuleContext(Value.class, 0); }
        public Cls cls() { return getRuleContext(Cls.class, 0); }
    }

    public static class Cls extends ParserRuleContext {
        public List<Param> canshu() { return getRuleContexts(Param.class); }
    }

    public static class Arr extends ParserRuleContext {
        public List<Param> canshu() { return getRuleContexts(Param.class); }
    }

    public static class Obj extends ParserRuleContext {
        public TerminalNode KEY() { return getToken(EonParser.KEY, 0); }
        public Function function() { return getRuleContext(Function.class, 0); }
    }

    public static class Function extends ParserRuleContext {
    }

    public static class TokenE extends ParserRuleContext {
    }
}
