/*
 * Evaluates E2 rule expressions against source text. The static text and list entry points build
 * an instance, and its start method splits the rule into tokens with E2TokenHelper. Each token is
 * applied in turn to a running list of strings. parseToken sends combinators (c, or, xu) and list
 * functions (st, i) to their handlers first; single-string functions act on the first element, or
 * with notNull on the first element that yields a result. State shared across tokens is nCodes
 * (the untouched source), nToken (so xu can take the next token itself), nTmpContent (text
 * gathered by c) and isParserComplete (set by or to stop the loop).
 */
package cn.nr19.mbrowser.app.core.e2script;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.app.m.parse.MJo;
import cn.nr19.mbrowser.app.core.e2script.parser.E2FunParserHelper;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * E2 脚本解析器的工具类
 */
public class E2ParserUtils {

    //--------------------- 提取的内容 为文本
    public static final int TEXT = 1;
    //--------------------- 提取内容为列表
    public static final int LIST = 2;

    private   static String Tag = "E2解析器";

    //--------------------- 提取内容
    private List<String> nCodes = new ArrayList<>();;
    //--------------------- 提取规则
    private String      nReg;

    //--------------------- 防空规则
    private boolean          notNull;

    //--------------------- token工具
    private E2TokenHelper    nToken;

    //----------------- 临时的结果组合器，主要用于字符组合
    private StringBuilder    nTmpContent;

    //------------------ 解析是否已结束
    private boolean          isParserComplete;

    //----------- 提取文本
    public static String text(String code,String reg){
        if ( !J.empty(reg) ){
            // Only a rule that is exactly ".all()" takes this shortcut and returns the source
            // unchanged; a rule with surrounding spaces goes through the full parser, which trims
            // it.
            if ( reg.equals(".all()"))
                return code;
        }
        return text(code,reg,false);
    }

    /**
     * 提取文本
     * @param code  源码
     * @param reg   规则
     * @param notNull 防空规则
     * @return 结果
     */
    public static String text(String code,String reg,boolean notNull){
        // Every exception, including a bad cast or an unknown function, is logged through Out.out
        // and becomes null. Callers therefore get null both when nothing matched and when parsing
        // failed.
        try {
            E2ParserUtils e2 = new E2ParserUtils(code,reg,notNull);
            return (String) e2.start( TEXT );
        }catch (Exception e){
            Out.out(-1,"E2解析失败文本失败","表达式："+reg,"\n\n报错："+e.toString(),code);
            return null;
        }
    }

    //----------- 提取列表
    public static List<String> list(String code, String reg){
        try {
            E2ParserUtils e2 = new E2ParserUtils(code,reg,false);
            // In LIST mode start returns its result list itself, or null when that list is empty.
            return (List<String>) e2.start( LIST );
        }catch (Exception e){
            Out.out(-1,"E2解析失败文本失败","表达式："+reg,code);
            return null;
        }
    }

    private E2ParserUtils(String code,String reg,boolean notNull){
        // An empty source leaves nCodes empty, which makes start return null straight away.
        if( !J.empty(code) )
            nCodes.add( code );
        if ( !J.empty(reg) )
            nReg = reg.trim();
        this.notNull = notNull;
    }

    public Object start(int returnType){
        // Parsing runs only when the rule is non-empty, a source exists and the rule passes
        // isE2Code; otherwise the result is null.
        if ( !J.empty(nReg) && nCodes.size() != 0 && isE2Code(nReg) ){
            isParserComplete = false;
            nToken = new E2TokenHelper( nReg );
            E2Token t = nToken.next();
            // The first token gets a copy of nCodes so later in-place changes, such as xu's
            // addAll, cannot alter the original source.
            List<String> res = parseToken(new ArrayList<>(nCodes),t);
            t = nToken.next();
            //----------- 循环解析
            while (t != null && !isParserComplete){
                res = parseToken(res, t);
                //----------- 子函数返回 null 时，以空列表继续
                if ( res == null ){
                    // Inside the loop a null result becomes an empty list, so a following or can
                    // fall back to the source; the first token's result is passed on as it is.
                    res = new ArrayList<>();
                }
                t = nToken.next();
            }
            if ( res == null )
                return null;
            if ( res.size() == 0 )
                return null;
            switch (returnType){
                case TEXT:{
                    // TEXT mode takes the first non-null element. For [null, "x"] index 0 is read
                    // twice, then index 1 gives "x".
                    String v = res.get(0);
                    int index = 0;
                    while ( v == null && index < res.size() ){
                        v = res.get( index );
                        index++;
                    }
                    if ( v == null ){
                        return null;
                    }else{
                        // When a c appeared earlier, the text it gathered becomes a prefix. The
                        // final value is appended unless it equals the source, which means the
                        // segment after the last c changed nothing. For example, gathered "A-"
                        // plus final "B" gives "A-B".
                        if ( nTmpContent != null ){
                            if ( !v.equals(nCodes.get(0)) ) nTmpContent.append(v);
                            return nTmpContent.toString();
                        }
                        return v;
                    }
                }
                case LIST:
                default:{
                    // LIST mode ignores nTmpContent, so text gathered by c is never part of a list
                    // result.
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * 根据 token 调用对应的解析
     * @param goal     当前结果
     * @param name     token
     * @return      解析后的数据
     */
    private List<String> parseToken(List<String> goal ,E2Token name){
        //----------- 组合符
        String[] names = new String[]{ "c","or","xu" };
        // Combinators and list functions are checked before the empty-input guard below, so they
        // still run when goal is null or empty.
        for ( String n : names ){
            if ( name.token.equals(n)  ){
                return parseCombinator( goal , name );
            }
        }

        names = new String[]{ "st","i" };
        for ( String n : names ){
            if ( n.equals(name.token) ){
                return parseListFunction( name , goal );
            }
        }

        // Single-string functions need at least one element; without one the step yields null.
        if ( goal == null || goal.size() < 1 ){
            return null;
        }

        //-------------  防空：返回第一个能解析出结果的，都没有则返回原结果
        if( notNull ){
            // With notNull each element is tried in order. If none yields a result, goal is
            // returned unchanged so the chain continues from the previous value instead of
            // emptying.
            for (String str :goal){
                List<String> res = parseSingle(name,str);
                if ( res != null ){
                    return res;
                }
            }
            return goal;
        }

        //------------- 通常只提取第一个字符串
        return parseSingle(name,goal.get(0) );
    }

    /**
     * 解析单个的token，这里是核心方法
     * @param goal 传入的源码
     * @return  结果列表
     */
    private List<String> parseSingle( E2Token name , String goal ){
        // Selector functions return their own lists, which may hold several values. Text functions
        // below produce one string, wrapped in a list, and an empty string becomes null. Any token
        // in neither group gives null.
        String[] names = new String[]{ "get","bytt","byt","json","z","z2","zz","zz2" };
        for ( String n : names ){
            if ( n.equals(name.token) ){
                return parserSelect( name , goal );
            }
        }
        names = new String[]{  "t","text","all","html","a","href","src","bt","tz","ty","tz2","ty2","th","d","dn","en","ct" };
        for ( String n : names ){
            if ( n.equals(name.token) ){
                String result = parseText( name , goal );
                if( !J.empty(result) ){
                    List<String> res = new ArrayList<>();
                    res.add( result );
                    return res;
                }else{
                    return null;
                }
            }
        }

        return null;
    }

    //---------------- 解析选择器
    private List<String> parserSelect(E2Token name,String goal){
        // valueOf throws for names missing from E2FunctionNames, but every name in the arrays in
        // parseSingle is present in the enum.
        E2FunctionNames f = E2FunctionNames.valueOf( name.token );
        switch ( f ){
            case get:
                return E2FunParserHelper.get( goal ,name.parameter );
            case bytt:
            case byt:{
                return E2FunParserHelper.bytt( goal  ,name.parameter );
            }
            case json:{
                return E2FunParserHelper.Json( goal ,name.parameter );
            }
            case z:
            case zz:
                // z and zz pass false as the third argument to Zz, and z2 and zz2 pass true.
                return E2FunParserHelper.Zz(goal,name.parameter,false);
            case z2:
            case zz2:
                return E2FunParserHelper.Zz(goal,name.parameter,true);
        }
        return null;
    }
    
    /**
     * 解析经过了 get 和 c 处理后得到的一个节点
     * @param name  t/text/html 等
     * @param goal  被解析内容
     * @return  结果文本
     */
    private String parseText(E2Token name,String goal){
        E2FunctionNames n = E2FunctionNames.valueOf( name.token );
        switch ( n ){
            case t:
            case text:
                return UText.delHtmlCode( goal );
            case all:
            case html:
                // 取所有/原始文本
                return goal;
            case a:
            case href:
            case src:{
                //------------- 取第一个元素的属性，a 取参数指定的属性
                Document doc = Jsoup.parse( goal );
                Element dv = doc.body();
                String p = name.parameter;
                if ( n != E2FunctionNames.a )
                    p = name.token;
                if( J.empty(p) ||  dv== null || dv.children().size() == 0 ){
                    return null;
                }else{
                    return dv.child(0).attr( p );
                }
            }
            case bt:
                return MJo.getMagnet( goal );
            case tz:
                //-------------- 从左剪切
                return UText.Left( goal ,name.parameter );
            case ty:
                return UText.Right( goal ,name.parameter );
            case tz2:
                return UText.Left2( goal ,name.parameter );
            case ty2:
                return UText.Right2( goal ,name.parameter );
            case th:
                return E2FunParserHelper.th( goal  , name.parameter );
            case d:
            case dn:
                return E2FunParserHelper.Dn( goal , name.parameter );
            case en:
                return E2FunParserHelper.En( goal , name.parameter );
            case ct:
                //------------- 单纯的把参数拼接在字符后面
                return goal+name.parameter;
        }
        return null;
    }

    //----------------- 组合符号，用于合并多个规则
    private List<String> parseCombinator(List<String> goal,E2Token name){
        //-------------- 结果初始化
        if ( goal == null ){
            // A null input becomes an empty list so the or, xu and c branches can all handle it.
            goal = new ArrayList<>();
        }
        switch (name.token){
            case "or":{
                // For tokens "A or B": if A produced values, B is never read; if A produced
                // nothing, B runs on a fresh copy of the source.
                if (goal.size() > 0){
                    isParserComplete = true;
                    return goal;
                }else{
                    return new ArrayList(nCodes);
                }
            }
            case "xu":{
                // 用原始源码解析下一个 token，结果追加到当前结果后面
                E2Token t = nToken.next();
                if ( t != null  ){
                    List<String> res = parseToken( new ArrayList<>(nCodes) ,t );
                    if ( res != null ){
                        goal.addAll( res );
                    }
                }
                return goal;
            }
            case "c":{
                // Created on the first c only, so start can tell from a non-null value that a c
                // appeared.
                if (nTmpContent == null) {
                    nTmpContent = new StringBuilder();
                }
                //-------------- 遇到 c ，goal 保存的就是前面的结果，收集起来，之后从原始源码重新解析
                if ( goal.size() > 0  && !goal.get(0).equals(nCodes.get(0)) ){
                    // goal中的内容跟nCodes中的内容相同，说明前面没有处理过，就不要拼接过来了
                    nTmpContent.append(goal.get(0));
                }
                if ( !J.empty(name.parameter) ){
                    // 如果这个c有自己的值，那么就补在后面
                    nTmpContent.append(name.parameter);
                }
                // Tokens after a c start again from the original source.
                return new ArrayList<>(nCodes);
            }
        }
        return null;
    }

    /**
     * 执行列表方法,直接操作的是前面结果是得到的list
     * @param name  获取到的token
     * @param code  已经解析得到的源码
     * @return  解析结果的list
     */
    private List<String> parseListFunction(E2Token name , List<String> code ){
        E2FunctionNames nn = E2FunctionNames.valueOf( name.token );
        switch ( nn ){

            case st:{
                // st joins every element with "\n" into a single element, so ["a","b"] gives
                // ["a\nb"]; if the join is empty the result is null.
                StringBuilder sb = new StringBuilder();
                for (String r : code ){
                    if ( sb.length() > 0 ){
                        sb.append("\n");
                    }
                    sb.append(r);
                }
                if ( sb.length() > 0 ){
                    List<String> r = new ArrayList<>();
                    r.add( sb.toString() );
                    return r;
                }else{
                    return null;
                }
            }
            case i:{
                // i needs input data; without any it logs through M.out and returns null.
                if ( code == null || code.isEmpty() ){
                    M.out(-2,"i 没有数据",null);
                    return null;
                }
                return E2FunParserHelper.I( code , name.parameter );
            }

        }
        return null;
    }

    /**
     * 判断是否为 E2 表达式
     * @param regex 表达式
     * @return  bool
     */
    public static boolean isE2Code( String regex ){
        // The rule is tested with Fun.equals against a pattern that begins with a literal dot and
        // one to four characters, as in ".t()".
        return Fun.equals( regex ,"\\..{1,4}(.*?).*?");
    }

}
