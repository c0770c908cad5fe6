/*
 * Static helpers that each carry out one text-extraction step for the script parser: jsoup CSS
 * selection over HTML or XML, JSON field or array lookup, regex matching through UText.eqs,
 * literal find-and-replace, URL coding, own-text search and list slicing by index. get and xml
 * hand back the input as a one-item list when the selector is empty. get, xml, Json and Zz return
 * null when parsing fails or nothing matches, so callers must test for null as well as for an
 * empty list. Regex rules first pass through protectEscapes, and replace rules are split by
 * getLeaf.
 */
package cn.nr19.mbrowser.core.e2script.parser;

import cn.nr19.browser.app.m.Out;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class E2FunParserHelper {

    /**
     * Parses the text as HTML and applies key as a jsoup CSS selector, collecting the outer markup
     * of each match in document order; no match gives an empty list, while any exception is
     * printed and turned into null.
     */
    public static List<String> get(String text , String key){
        try {
            List<String> ret = new ArrayList<>();
            if(J.empty(key)){
                ret.add(text);
                return ret;
            }
            org.jsoup.nodes.Document doc = Jsoup.parse(text);
            Elements es = doc.select(key);
            for (Element element : es) {
                ret.add(element.toString());
            }
            return ret;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works like get but uses jsoup's XML parser, so no html/body wrapper is added, and each match
     * is serialized with outerHtml.
     */
    public static List<String> xml(String text , String key){
        try {
            List<String> ret = new ArrayList<>();
            if(J.empty(key)){
                ret.add(text);
                return ret;
            }
            org.jsoup.nodes.Document doc = Jsoup.parse(text,"", Parser.xmlParser());
            Elements es = doc.select(key);
            for (Element element : es) {
                ret.add(element.outerHtml());
            }
            return ret;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With an empty key the whole text must be a JSON array; otherwise it must be a JSON object,
     * and key names either an array field or a value read with getString, which is wrapped as a
     * one-item array. Every element is returned through toString, so nested objects come back as
     * JSON text; a parse or lookup failure yields null.
     */
    public static List<String> Json(String text , String key){
        List<String> ret = new ArrayList<>();
        // Text that looks like markup (longer than 10 characters and starting with '<') has its
        // HTML stripped first, so a JSON body wrapped in tags can still be parsed.
        if(text.length() > 10 && text.substring(0,1).equals("<")){
            //去掉html标签
            text = UText.delHtmlCode(text);
        }
        JSONArray array = null;
        if(J.empty(key)){
            try{
                array = new JSONArray(text);
            }catch (Exception e1){
                return null;
            }
        }else{
            JSONObject o = null;
            try{
                o = new JSONObject(text);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
            try{
                array = o.getJSONArray(key);
            }catch (Exception e){
                //不抛出异常
            }
            // The key did not hold an array, so fall back to reading it as a string, e.g.
            // {"a":"x"} with key a gives ["x"]; a missing key ends in null.
            if(array == null){
                try{
                    array = new JSONArray();
                    array.put(o.getString(key));
                }catch (Exception e){
                    return null;
                }

            }
        }

        try {
            //解析集合
            for (int i = 0; i < array.length(); i++) {
                ret.add(array.get(i).toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * A null regex or no match gives null. With returnItem the first entry from UText.eqs is
     * returned without its element 0; otherwise element 0 of each non-empty entry is collected.
     */
    public static List<String> Zz(String in , String regex , boolean returnItem){
        if(regex == null){
            return null;
        }
        String zz = regex;
        zz = protectEscapes(zz);
        List<String> ret = new ArrayList<>();
        List<List<String>> ms = UText.eqs(in,zz);
        if( ms.size() == 0 ){
            return null;
        }
        if( returnItem ){
            /*
            不循环处理，直接处理首个
             */
            ret = ms.get(0);
            // ret is the same list object held in ms, so this removal edits that entry in place.
            if(ret.size() > 0) ret.remove(0);
        }else{
            for (List<String> item :
                    ms) {
                if( item.size() < 1 ){
                    continue;
                }
                ret.add(item.get(0));
            }
        }


        return ret;
    }



    /**
     * The rule has the form find##replace: the part before the first unescaped "##" is replaced
     * literally (String.replace, not a regex) wherever it occurs by everything after the
     * separator. Example: rule "ab##xy" on "abcab" gives leaf "ab", new1 "xy" and the result
     * "xycxy". No separator, an empty find part or an empty replacement leaves the text unchanged.
     */
    public static String th(String text , String rule){
        String leaf = getLeaf(rule,"##");
        if( J.empty(leaf)){
            return text;
        }
        String new1 = rule.substring(leaf.length() + 2);
        if( J.empty(new1)){
            return text;
        }

        return text.replace(leaf ,new1 );
    }

    public static String Dn(String text , String coding){
        return UUrl.dncodeUrl(text,coding);
    }

    public static String En(String text , String coding){
        return UUrl.encodeUrl(text,coding);
    }

    /**
     * Returns the part of rule before the first occurrence of value that has no backslash right
     * before it, or null when there is none. A separator at index 0 is never accepted because the
     * loop needs e >= 1. The backslash stays in the result: a\##b##c yields a\##b.
     */
    private static String getLeaf(String rule , String value){
        int e = rule.indexOf(value);
        while (e >=1){
            if(rule.substring(e - 1,e).equals("\\")){
                /*
                进入这里 代表当前是转义 注意不要处理 不要采用递归去处理
                 */
                if(e == rule.length() - value.length()){
                    /*
                    已到末尾 只剩转义的分隔符
                     */
                    return null;
                }
                // Skip past the escaped separator and look for the next one; indexOf returning -1
                // ends the loop with null.
                e = rule.indexOf(value, e + value.length());
            }else{
                return UText.Left(rule,e);
            }
        }
        return null;
    }

    /**
     * 转义处理 结果为空时返回原内容
     * */
    public static String ZY(String input , String regex) {
        String zz = UText.zy(input,regex);
        if( J.empty(zz) ){
            return input;
        }
        return zz;
    }

    /**
     * search is applied as a regular expression to each body element's own text, not to the text
     * of its children, and the outer markup of every matching element is returned; no match gives
     * an empty list.
     */
    public static List<String> bytt(String html , String search) {
        List<String> ret = new ArrayList<>();
        org.jsoup.nodes.Document doc = Jsoup.parse(html);
        Elements es = doc.body().getElementsMatchingOwnText(search);
        for (Element element : es) {
            ret.add(element.toString());
        }

        return ret;
    }

    /**
     * 根据下标提取列表中的内容
     * 单个数字即下标 从 0 开始 -1 表示最后一项；逗号分割表示开始位置与结束位置 结束位置小于 1 时加上列表长度
     *
     * @param input 输入的列表
     * @return 提取后的列表
     */
    public static List<String> I(List<String> input, String regex) {
        // Example with five items: "1,3" keeps indices 1 and 2 because the end is exclusive,
        // "1,-1" turns the end into 4 and keeps 1 to 3, and "," keeps all five. A single number
        // picks one item, with -1 meaning the last. A range part that is not an integer makes
        // Integer.parseInt throw.
        List<String> out = new ArrayList<>();
        // A full-width comma is accepted as the separator.
        String rule = regex.replace("，", ",");
        // 检查是否包含逗号
        if (rule.contains(",")) {
            // 按逗号分割字符串 并转换为整数
            String left = UText.Left(rule, ",");
            String right = UText.Right(rule, ",");
            int gl1 = 0;
            int gl2 = 0;
            if (!left.isEmpty()) {
                gl1 = Integer.parseInt(left);
            }
            if (!right.isEmpty()) {
                gl2 = Integer.parseInt(right);
            }

            // An end below 1 counts back from the size, so 0 means up to and including the last
            // item.
            if (gl2 < 1) {
                gl2 = gl2 + input.size();
            }

            new Elements();
            for (int i = 0; i < input.size(); i++) {
                if(i >= gl1 && i < gl2){
                    out.add(input.get(i));
                }
            }


        } else {
            // 转换为整数
            int index = UText.toInt(rule);

            if(index == -1){
                index = input.size() - 1;
            }

            // An index beyond the size is reset to 0, so with three items index 5 returns the
            // first item; index 3 equals the size and falls through to the error branch.
            if(input.size() < index){
                index = 0;
            }

            // 检查输入
            if (index < input.size() && index >= 0) {
                // 返回对应位置的内容
                out.add(input.get(index));
            } else {
                // Out of range, e.g. a negative index other than -1 or any index on an empty list,
                // is reported through Out.out and an empty list is returned.
                Out.out(-1,"E2文本解析错误","欲取位置["+index+"]大于实际内容长度["+input.size()+"]", ".i("+rule+")");
            }
        }

        return out;
    }

    /**
     * 去掉括号前的转义符
     * */
    private static String protectEscapes(String rule){
        String s = rule;
        String uu89xsdlow = "uu89xsdlow";
        String oo00pxsfwe = "oo00pxsfwe";
        String qosdfweix8 = "qosdfweix8";
        // Each backslash directly before a parenthesis is dropped and other backslashes are kept:
        // a\(b\) becomes a(b), so escaped parentheses turn into regex groups, while \d stays \d.
        // The three marker words hold the backslash and the two parentheses while they are paired
        // up. In the last three calls the replacement strings are escaped for Matcher's
        // replacement syntax, so they put back a plain parenthesis and a single backslash.
        s = s.replaceAll("\\\\",qosdfweix8);
        s = s.replaceAll("\\(",uu89xsdlow);
        s = s.replaceAll("\\)",oo00pxsfwe);
        s = s.replaceAll(qosdfweix8+uu89xsdlow,uu89xsdlow);
        s = s.replaceAll(qosdfweix8+oo00pxsfwe,oo00pxsfwe);
        s = s.replaceAll(oo00pxsfwe,"\\)");
        s = s.replaceAll(uu89xsdlow,"\\(");
        s = s.replaceAll(qosdfweix8,"\\\\");
        return s;
    }

}
