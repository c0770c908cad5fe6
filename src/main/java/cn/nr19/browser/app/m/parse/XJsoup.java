/*
 * Evaluates chained query strings such as .get(css).i(0).t() against a Jsoup element. The main get
 * loop carries state from one step to the next: the current element, the current list, the current
 * string value and a buffer of appended text. Selecting steps replace the list and make its first
 * entry the current element. Extracting steps set the value and drop the list. A type code then
 * picks which piece of that state is returned.
 */
package cn.nr19.browser.app.m.parse;

import android.util.Log;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.app.core.e2script.parser.E2RegexParser;
import cn.nr19.u.utils.UText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XJsoup {

    /**
     * Return-type codes for get: the current element, the accumulated text, the current list, or
     * the inner HTML of each list item. Any other code, such as TYPE_ELCLASS, returns the plain
     * value.
     */
    public static final int TYPE_ELEMENT            = 0;
    public static final int TYPE_STRING             = 1;
    public static final int TYPE_ELEMENTS           = 2;
    public static final int TYPE_STRSLIST           = 3;
    private static final int TYPE_ELCLASS           = 4;
    public static String TAG = "XJSOUP - ";


    /**
     * A query under two characters or a null root makes get return an empty string, so this
     * returns null.
     */
    public static Element get(Element ele,String query) {
        if ( query == null || query.isEmpty() ) return null;
        Object o = get(ele,query,TYPE_ELEMENT);
        return o instanceof Element ? (Element)o : null;
    }

    /**
     * Any exception raised during evaluation, for example a non-numeric index in an i step, leaves
     * the result null.
     */
    private static String getT(Element ele,String query) {
        if ( query == null || query.isEmpty() ) return null;
        String s = null;
        try{
            s = (String) get(ele,query,TYPE_STRING);
        }catch (Exception e) {
            ele.parent();
        }
        return s;
    }

    /**
     * An empty query makes get return an empty string; the cast then fails and the result stays
     * null.
     */
    public static Elements getList(Element ele,String query) {
        if ( query == null ) return null;
        Elements elements = null;
        try{
            elements = (Elements)get(ele,query,TYPE_ELEMENTS);
        }catch (Exception e) {
            ele.parent();
        }
        return elements;
    }

    //按指令链(如 .get(css).i(0).t())解析，l 为返回类型 TYPE_*
    public static Object get(Element ele, String query, int l) {
        // value starts empty, so a zz step placed first matches against an empty string.
        StringBuilder strs = new StringBuilder();
        Elements elements = null;
        Element ele_cz = ele;
        String value = "";

        if ( query.length() < 2 ) return "";
        if ( ele == null ) return "";

        // Each pass jumps just past the next ')' after i, so one pass handles one .name(arg) step.
        for ( int i = 0 ; i < query.length() ; i = findOrderEnd(query,i) ) {
            String order  = getOrder(query,i);
            String orderArg = getOrderArg(query,i);

            if ( order == null || order.isEmpty() ) break;

            switch ( order ) {
                case "get" : {
                    // An empty get() wraps the current element as a one-item list, so that element
                    // stays current after the reset below.
                    if ( !orderArg.isEmpty() ) {
                        elements = ele_cz.select(orderArg);
                    }else {
                        elements = new Elements();
                        elements.add(ele_cz);
                    }
                    break;
                }
                //将input提取到新根,可成为新根
                case "json" : {
                    elements = getJsonElements(ele_cz,orderArg);
                    break;
                }
                //使用正则匹配成列表,可成为新根
                case "zz"   : {
                    elements = E2RegexParser.parse(value,orderArg,true);
                    break;
                }
                //使用正则匹配后组列表,可成为新根
                case "zz2"  : {
                    elements = E2RegexParser.parse(value,orderArg,false);
                    break;
                }
                //按文本查找
                case "bytt": {
                    elements = ele_cz.getElementsMatchingOwnText(orderArg);
                    break;
                }
                //拼接文本并回到根节点
                case "c": {
                    // c appends its argument to value, pushes the combined text into strs and
                    // returns to the root element.
                    value = value + orderArg;
                    strs.append(value);
                    ele_cz = ele;
                    break;
                }
                //列表索引
                case "i" : {//i(2,5)  i(0)
                    if ( elements == null ) break;
                    String v = orderArg.replace("，",",");
                    if ( v.contains(",") ) {
                        String s1 = UText.Left(v,",");
                        String s2 = UText.Right(v,",");
                        int start = s1.isEmpty() ? 0 : Integer.parseInt(s1);
                        int end   = s2.isEmpty() ? 0 : Integer.parseInt(s2);
                        // A range keeps indexes from start up to, but not including, end, and an
                        // end below 1 counts back from the size. With 10 items, i(2,5) keeps 2 to
                        // 4, i(1,-1) keeps 1 to 8 and i(3,) keeps 3 to 9.
                        if ( end < 1 ) end = end + elements.size();
                        Elements list = new Elements();
                        for ( int ii = 0 ; ii< elements.size() ; ii++ ) {
                            if ( ii < start || ii >= end ) continue;
                            list.add(elements.get(ii));
                        }
                        elements = list;
                        break;
                    }
                    int bdx = Integer.parseInt(v);
                    // -1 picks the last item, and an index at or past the size falls back to the
                    // first.
                    if ( bdx == -1 ) {
                        bdx = elements.size() - 1;
                    }
                    if ( elements.size() <= bdx ) bdx = 0;
                    Elements list = new Elements();
                    list.add(elements.get(bdx));
                    elements = list;
                    break;
                }
                case "t" : {
                    value = ele_cz.text();
                    break;
                }
                case "a" : {
                    value = m_attr(ele_cz,orderArg);
                    break;
                }
                case "html" : { value = ele_cz.html(); break;}
                case "bt": {
                    if ( (value == null || value.isEmpty()) && ele_cz != null ) value = ele_cz.html();
                    value = MJo.getMagnet(value);
                    break;
                }
                case "gourl" : {
                    if ( orderArg.isEmpty() ) orderArg = "0";
                    // Rewrites the rest of the query. For example, value /x with the remainder
                    // .t() becomes .gourl(0@/x).t(), and moving i to the end stops the loop.
                    value = ".gourl("+orderArg+"@"+value+")"+query.substring(findOrderEnd(query,i));
                    i = query.length();
                    break;
                }
                // An unknown step name stops evaluation and keeps the state left by the previous
                // step.
                default:        i = query.length();
            }

            //相邻不同执行清空
            switch (order) {
                // Selecting steps discard the old value and element, so the first entry of the new
                // list becomes current and its HTML becomes the value. An empty or null list ends
                // the loop.
                case "json" :
                case "zz"   :
                case "zz2"  :
                case "bytt" :
                case "i" :
                case "get":
                    value = null;
                    ele_cz = null;
            };

            //收尾清空
            switch (order) {
                // Extracting steps drop the list, so TYPE_ELEMENTS then returns null, and a
                // following i step leaves no current element.
                case "t"    :
                case "a"    :
                case "bt" :
                case "html" :
                case "c"    : elements = null;
            };

            //每次赋值
            if ( ele_cz == null && elements != null ) ele_cz = elements.first();

            if ( ele_cz == null ) break;
            if ( value == null ) value = ele_cz.html();
            if ( i == query.length() ) break;
            // findOrderEnd returns 0 when no ')' follows, and this check stops the loop instead of
            // letting it start again at index 0.
            if ( findOrderEnd(query,i) == 0 ) break;
        }

        // Example: .get(a).a(href) returns the first link's href as TYPE_STRING, or that a element
        // as TYPE_ELEMENT.
        switch ( l ) {
            case TYPE_ELEMENT : return ele_cz;
            case TYPE_ELEMENTS: return elements;
            case TYPE_STRING: {
                if ( value != null ) strs.append(value);
                return strs.toString();
            }
            case TYPE_STRSLIST: {
                if ( elements == null ) return null;
                List<String> strings = new ArrayList<>();
                for ( Element element1 : elements ) strings.add(element1.html());
                return strings;
            }
        }
        return value;
    }

    private static Element getFirstElement(Element ele, String query) {
        if ( query == null || query.isEmpty() ) return null;
        Element element = null;
        try{
            element = ele.select(query).first();
        }catch (Exception e) {
            Log.i("eee-fail",e.toString());
        }
        return element;
    }

    /**
     * An empty query gives a one-item list holding ele, and a selector that throws is logged and
     * gives null.
     */
    private static Elements getElements(Element ele,String query) {
        Elements elements = new Elements();
        if ( query == null || query.isEmpty() ) {
            elements.add(ele);
            return elements;
        }
        try{
            elements = ele.select(query);
        }catch (Exception e) {
            Log.i("xjsoup-fail-m_gets",e.toString());
            return null;
        }
        return elements;
    }

    //result 入参
    private static Elements getJsonElements(Element ele,String query) {
        // An empty key or empty element HTML passes ele through as a one-item list.
        Elements eles = new Elements();
        if ( query == null || query.isEmpty() || ele.html().isEmpty() ) {
            eles.add(ele);
            return eles;
        }
        String ss = ele.html();
        // HTML longer than ten characters that starts with '<' is replaced by the element's text,
        // so JSON wrapped in markup can still be parsed.
        if ( ss.length() > 10 && ss.substring(0,1).equals("<") ) ss = ele.text();
        JSONObject result = null;
        try{
            result = new JSONObject(ss);
        }catch (Exception e) {
            return null;
        }
        JSONArray array = null;
        try{
            array = result.getJSONArray(query);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // When the key holds no array, its value is read as a string and wrapped as a single
        // entry. If that also fails, the result is null.
        if ( array == null ) {
            try{
                array = new JSONArray();
                array.put(result.getString(query));
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        try{
            for (int i1 = 0; i1 < array.length(); i1++) {
                // Each entry is parsed as its own document, so later steps select only inside that
                // entry.
                eles.add(Jsoup.parse(array.get(i1).toString()).body());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        M.log("e2",eles.size());

        return eles;
    }

    private static class ElementValue {
        public Element element;
        public String value;
    }

    /**
     * Returns null for an empty key. For a missing attribute, Jsoup's attr gives an empty string.
     */
    public static String m_attr(Element ele,String key) {
        String s = null;
        if ( key == null || key.isEmpty() ) return null;
        try{
            s = ele.attr(key);
        }catch (Exception e) {
            Log.i("eee-fail","eeeee");
        }
        return s;
    }

    private static String getOrder(String src,int start) {
        // The step name is what UText.Center returns between '.' and '(' from start, with spaces
        // removed. An empty name gives null, which ends get.
        String tmp = UText.Center(src,".","(",start);
        tmp = tmp.replaceAll(" ","");
        if ( tmp.isEmpty() ) return null;
        return tmp;
    }

    private static String getOrderArg(String src,int start) {
        // A ')' preceded by a backslash is skipped in favour of the next one and the backslash is
        // kept, so .zz(a\)b) gives a\)b. With no ')' at all the argument is empty.
        int start1 = src.indexOf("(",start)+1;
        int end    = src.indexOf(")",start1);
        String end_str = "";

        do {
            if ( end-1 <= 1 ) break;
            end_str = src.substring(end-1,end);
            if ( end+1 >= src.length() ) break;
            if ( end_str.equals("\\")) end = src.indexOf(")",end+1);
        }while (end_str.equals("\\"));

        if ( end == -1 ) return "";
        return src.substring(start1,end);
    }

    private static int findOrderEnd(String src,int start) {
        // Index just past the first ')' after start, or 0 when none follows.
        return src.indexOf(")",start+1)+1;
    }

    public static String m_zz(String content,String regex) {
        // The placeholder swaps turn each backslash-escaped parenthesis into a bare one and keep
        // all other backslashes, so a\(\d+\) becomes the capturing group a(\d+).
        regex = regex.replaceAll("\\\\","qosdfweix8").replaceAll("\\(","uu89xsdlow").replaceAll("\\)","oo00pxsfwe").replaceAll("qosdfweix8uu89xsdlow","uu89xsdlow").replaceAll("qosdfweix8oo00pxsfwe","oo00pxsfwe").replaceAll("oo00pxsfwe","\\)").replaceAll("uu89xsdlow","\\(").replaceAll("qosdfweix8","\\\\");
        Matcher matcher = Pattern.compile(regex).matcher(content);
        if (!matcher.find()) return "";
        // Returns group 1 when the pattern has groups, otherwise the whole match, and an empty
        // string when nothing matches.
        if ( matcher.groupCount() > 0 ) {
            return matcher.group(1);
        }
        return matcher.group();
    }

    private static String getXVarValue(String html,String query) {
        // Drops the query's first step, up to the first ')' after index 1, and evaluates the rest
        // as text against the parsed body.
        return getT(Jsoup.parse(html).body(), query.substring(findOrderEnd(query,1)));
    }
}
