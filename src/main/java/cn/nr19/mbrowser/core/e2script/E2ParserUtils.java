/*
 * Evaluates E2 rules against a source string, giving one text or a list of texts. The static entry
 * points catch exceptions and send rules starting with js= to the JavaScript runner. Otherwise
 * they build an instance whose start() pulls tokens from E2TokenHelper and passes each to
 * processToken. Each step turns the current list of strings into a new one. Flow tokens restart or
 * branch from the original code and gather output in a shared buffer. st and i take the whole
 * list, and every other token takes one item through parserSelect or parseText.
 */
package cn.nr19.mbrowser.core.e2script;

import android.util.Base64;

import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.e2script.parser.E2FunParserHelper;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * E2 解析工具
 */

public class E2ParserUtils {

    private static String Tag = "E2解析器";

    /**
     * 常量
     */

    /** 输出的数据为一条文本类型数据*/
    public static final int TEXT = 1;
    /** 输出的数据为多条文本类型数据*/
    public static final int LIST = 2;

    /**
     * 获取结果
     * @param code 源代码
     * @param select E2表达式
     * @param nVarManager 变量管理器
     * @return 文本结果
     */
    public static String text(String code, String select,VarHelper nVarManager) {
        // An empty rule yields an empty string, and the exact rule .all() returns the code without
        // building a parser.
        if(J.empty(select)) {
            return "";
        }
        if(select.equals(".all()")) {
            return code;
        }
        return text(code,select,false,nVarManager);
    }

    /**
     * Exceptions are reported through Out.out with the rule and code and become a null result, so
     * callers must expect null as well as empty text.
     */
    public static String text(String code, String select,boolean by_list_item_text_null,VarHelper nVarManager) {
        try {
            return text2(code,select,by_list_item_text_null,nVarManager);
        }catch (Exception e) {
            Out.out(-1,"E2执行错误","表达式："+select,"\n\n报错："+e.toString(),code);
            e.printStackTrace();
        }
        return null;
    }

    public static String text2(String code, String select,boolean by_list_item_text_null,VarHelper nVarManager) {

        if(J.empty(select)) {
            return "";
        }

        // Everything after js= runs as a script, e.g. "js=M.e2(M.var('CODE'),'.t()')" applies .t()
        // to the source.
        if(select.startsWith("js=")) {
            return new E2JsParserUtils().text(code,select.substring(3),nVarManager);
        }

        // A rule that isE2Code rejects is not an error; the source code comes back unchanged.
        if(!isE2Code(select)) {
            return code;
        }
        return (String)new E2ParserUtils(code,select,by_list_item_text_null,nVarManager).start(TEXT);
    }

    public static List<String> list(String code, String select,VarHelper nVarManager) {
        try {
            return list2(code,select,nVarManager);
        }catch (Exception e) {
                Out.out(-1,"e2执行错误",select,code);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * There is no js= or isE2Code handling here, and an empty rule gives an empty list rather than
     * null.
     */
    public static List<String> list2(String code, String select,VarHelper nVarManager) {
        if(J.empty(select)) {
            return new ArrayList<>();
        }
        return (List<String>) new E2ParserUtils(code,select,false,nVarManager).start(LIST);
    }

    /**
     * 私有化构造函数
     */

    private E2ParserUtils(String code, String select,boolean by_list_item_text_null,VarHelper nVarManager) {
        this.nVarManager = nVarManager;
        // A null code leaves nCodes empty, which makes start() return null at once.
        if(code != null) {
            // code 始终作为 整个列表的第一个成员 存在
            nCodes.add(code);
        }
        if(!J.empty(select))
        nReg = select.trim();
        notNull = by_list_item_text_null;
    }

    /**
     * 变量
     */

    // 一个列表
    private List<String> nCodes = new ArrayList<>();
    // 正则表达式
    private String nReg;
    // 当列表中每一条字数都不为空时，将使用每条到判断点
    private boolean notNull;
    // token 解析器
    private E2TokenHelper nToken;
    // 判断是否已经结束解析
    private boolean isParserComplete;
    // VarManager
    private VarHelper nVarManager;


    /**
     * 开始解析
     */

    public Object start( int type ) {

        if(J.empty(nReg) || nCodes.size() == 0) {
            // 配置错误
            return null;
        }

        isParserComplete = false;

        // Kept in a field because the xu step pulls the following token out of it directly.
        nToken = new E2TokenHelper(nReg);
        List<String> data = new ArrayList<>(nCodes);
        // The first token runs before the loop, so a null result here survives, and start()
        // returns null if no token follows.
        data = processToken(data,nToken.next());
        while (true) {
            E2Token token = nToken.next();
            if(token == null) break;
            // Set only by the or step when it already has results; every remaining token is then
            // skipped.
            if(isParserComplete) {
                break;
            }
            data = processToken(data,token);
            // Resetting to an empty list lets later steps such as or and c still run after a step
            // found nothing.
            if(data == null) {
                data = new ArrayList<>();
            }
        }

        if(data == null) {
            return null;
        }

        if(data.size() == 0) {
            return null;
        }

        if(type == TEXT) {
            // TEXT takes the first non-null item, e.g. [null, "b"] gives "b".
            String d = data.get(0);
            int i = 0;
            while (d == null && i < data.size()) {
                d = data.get(i);
                i++;
            }
            if(d == null) {
                return null;
            }
            // When c or var has filled the buffer, the final item is appended unless J.eq matches
            // it to the original code, so .ct(A).c(-).ct(B) on "x" gives "xA-xB".
            if(nTmpContent != null) {
                if(!J.eq(d,nCodes.get(0))) nTmpContent.append(d);
                return nTmpContent.toString();
            }
            return d;
        }

        return data;

    }

    private List<String> processToken(List<String> data,E2Token token) {
        // Flow tokens are matched first, so they run even when data is null or empty.
        String[] FlowFnm = {"c","or","xu","var"};
        for (String fnm : FlowFnm) {
            if(token.token.equals(fnm)) {
                return processFlowToken(data,token);
            }
        }
        String[] ListFnm = {"st","i"};
        for (String fnm : ListFnm) {
            if(fnm.equals(token.token)) {
                return processListToken(token,data);
            }
        }

        if(data == null || data.size() < 1){
            return null;
        }

        // With notNull each item is tried in order and the first non-null result wins; if none
        // gives one, the list passes through unchanged.
        if(notNull) {
            // 选择每一条不为空的
            for (String d:data) {
                List<String> dl = applyToken(token,d);
                if(dl != null) {
                    return dl;
                }
            }
            return data;
        }

        // Otherwise only the first item is used and the others are dropped.
        return applyToken(token,data.get(0));
    }

    /**
     * Created by the first c or var and read at the end of start(); it holds text from earlier
     * segments of the chain.
     */
    private StringBuilder nTmpContent;

    private List<String> processFlowToken(List<String> data, E2Token token) {

        if(data == null) {
            data = new ArrayList<>();
        }

        switch (token.token) {
            case "or":
                // 如果结果开有数据，则将在这里直接返回
                if(data.size() > 0) {
                    isParserComplete = true;
                    return data;
                }
                // 强制返回到函数链的最开头位置
                data = new ArrayList<>(nCodes);
                break;
            case "c":
                // 增添一条数据
                if(nTmpContent == null) {
                    nTmpContent = new StringBuilder();
                }
                // 如果data的数据与nCodes的第一条不一样，则添加到缓冲区
                if(data.size() > 0) {
                    if(!J.eq(data.get(0),nCodes.get(0))) {
                        nTmpContent.append(data.get(0));
                    }
                }
                // 加入一条参数数据
                if(!J.empty(token.parameter)) {
                    nTmpContent.append(token.parameter);
                }
                // 重置data（不影响其他发现逻辑）
                data = new ArrayList<>(nCodes);
                break;
            case "xu":
                // 相当于将当前的data再次重新执行一次规则，结果加入 data
                E2Token t2 = nToken.next();
                List<String> res;
                if(t2 != null) {
                    res = processToken(new ArrayList<>(nCodes),t2);
                    if(res != null) { data.addAll(res); }
                }
                break;
            case "var":
                // 增添一条数据
                if(nTmpContent == null) {
                    nTmpContent = new StringBuilder();
                }
                if(data.size() > 0) {
                    if(!J.eq(data.get(0),nCodes.get(0))) {
                        nTmpContent.append(data.get(0));
                    }
                }
                // Like c, var flushes the current first item into the buffer, but then the named
                // variable's value becomes the only item for the next step.
                List<String> res1 = new ArrayList<>();
                res1.add(nVarManager.getVar(token.parameter));
                return res1;
            default:
                data = null;
        }
        return data;
    }

    private List<String> processListToken(E2Token token,List<String> data) {
        E2FunctionNames fnm = E2FunctionNames.valueOf(token.token);
        switch (fnm) {
            case i:
                // i needs at least one item; a null or empty list is reported and the step yields
                // null.
                if(data != null && !data.isEmpty()) {
                    data = E2FunParserHelper.I(data, token.parameter);
                }else{
                    Out.out(-2,"没有数据可执行"
                            ,"."+token.token+"("+token.parameter+")"
                            ,UText.to(data==null));
                    return null;
                }
                break;
            case st:
                // Items are joined with newlines into one, e.g. [a, b] becomes ["a\nb"]; a join
                // with no characters gives null.
                StringBuilder builder = new StringBuilder();
                for (String item:data) {
                    if(builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(item);
                }
                if(builder.length() > 0) {
                    List<String> result = new ArrayList<>();
                    result.add(builder.toString());
                    return result;
                }

                return null;

            default:
                data = null;

        }

        return data;
    }

    private List<String> applyToken(E2Token token, String data) {
        String[] fnms = {"get","xml","bytt","byt","json","z","z2","zz","zz2"};
        for (String fnm : fnms) {
            if(fnm.equals(token.token)) {
                return parserSelect(token, data);
            }
        }
        // Text tokens map one string to one; when J.empty(data) holds the result becomes null,
        // which lets the notNull scan move on to the next item.
        String[] texts = {"t","text","all","html","a","href","src","bt","tz","ty","tz2","ty2","th","d","dn","en","ct","invar"
            ,"zy","en64","dn64","md5"};
        for (String txt : texts) {
            if(txt.equals(token.token)) {
                data = parseText(token,data);
                if(J.empty(data)) {
                    return null;
                }
                List<String> list = new ArrayList<>();
                list.add(data);
                return list;
            }
        }
        return null;
    }

    private List<String> parserSelect(E2Token token,String data) {

        E2FunctionNames fnm = E2FunctionNames.valueOf(token.token);

        switch (fnm) {
            case bytt:
            case byt:
                return E2FunParserHelper.bytt(data,token.parameter);
            case get:
                return E2FunParserHelper.get(data,token.parameter);
            case xml:
                return E2FunParserHelper.xml(data,token.parameter);
            case json:
                return E2FunParserHelper.Json(data,token.parameter);
            // z and zz make the same call, as do z2 and zz2, and bytt and byt; the pairs differ
            // only in the final flag.
            case z:
                return E2FunParserHelper.Zz(data,token.parameter,false);
            case z2:
                return E2FunParserHelper.Zz(data,token.parameter,true);
            case zz:
                return E2FunParserHelper.Zz(data,token.parameter,false);
            case zz2:
                return E2FunParserHelper.Zz(data,token.parameter,true);
            default:
                return null;
        }
    }

    private String parseText(E2Token token, String data) {

        E2FunctionNames fnm = E2FunctionNames.valueOf(token.token);

        switch (fnm) {
            case a:
            case href:
            case src:
                // Only the first child element of the parsed body is read, e.g. .href() on <a
                // href="u">x</a> gives "u", while .a(title) reads title instead.
                Document doc = Jsoup.parse(data);
                Element body = doc.body();
                // .a() 取参数指定的属性，href/src 取同名属性
                String ar = token.parameter;
                if(fnm != E2FunctionNames.a) {
                    ar = token.token;
                }
                if(J.empty(ar)) {
                    return null;
                }
                if(body == null || body.children().size() == 0 ) {
                    return null;
                }
                Element el = body.child(0);
                data = el.attr(ar);
                break;
            case text:
            case t:
                data = UText.delHtmlCode(data);
                break;
            case html:
            case all:
                break;
            case bt:
                data = UText.getMagnet(data);
                break;
            case tz:
                String tz = UText.Left(data,token.parameter);
                // tz and ty fall back to the whole input when the helper returns an empty string.
                if(tz.isEmpty()) {
                    data = data;
                }else {
                    data = tz;
                }
                break;
            case ty:
                String ty = UText.Right(data,token.parameter);
                if(ty.isEmpty()) {
                    data = data;
                }else {
                    data = ty;
                }
                break;
            case tz2:
                data = UText.Left2(data,token.parameter);
                break;

            case ty2:
                data = UText.Right2(data,token.parameter);
                break;

            case th:
                data = E2FunParserHelper.th(data,token.parameter);
                break;
            case d:
            case dn:
                data = E2FunParserHelper.Dn(data,token.parameter);
                break;
            case en:
                data = E2FunParserHelper.En(data,token.parameter);
                break;
            case en64:
                // Both directions use getBytes() with the platform default charset and
                // Base64.DEFAULT flags, which wrap encoded output into lines.
                data = new String( Base64.encode(data.getBytes(),Base64.DEFAULT ));
                break;
            case dn64:
                data = new String( Base64.decode(data.getBytes(),Base64.DEFAULT ));
                break;
            case ct:
                // Appends the parameter as given, e.g. .ct(.html) on "a" gives "a.html".
                data += token.parameter;
                break;
            case invar:
                // With no helper or no such variable, the text passes through unchanged.
                String invar = nVarManager == null ? null : nVarManager.getVar(token.parameter);
                if (invar != null) data += invar;
                break;
            case zy:
                data = E2FunParserHelper.ZY(data,token.parameter);
                break;
            case md5:
                data = Fun.getMD5(data);
                break;
            default:
                data = null;
        }
        return data;
    }

    public static boolean isE2Code(String rule) {
        if(J.empty(rule)) return false;
        // Only Fun.equals with this pattern decides, and text2 returns the code as is for any rule
        // it rejects.
        return Fun.equals(rule,"\\..{1,4}(.*?).*?");
    }

}
