/*
 * Static helpers used by E2 script functions, each taking text and a rule and mostly returning a
 * list of strings so that results can be fed on to the next step. They cover CSS selection and
 * own-text matching with Jsoup, extracting a key from JSON, regex matching with escaped
 * parentheses turned into groups, "old##new" replacement, URL encoding and decoding, and picking
 * items or ranges out of a list by index. Failures return null, an empty list or the input
 * unchanged, depending on the helper.
 */
package cn.nr19.mbrowser.app.core.e2script.parser;

import cn.nr19.browser.app.m.Out;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class E2FunParserHelper {


    /**
     * css过滤
     * */
    public static List<String> get(String str, String value) {
        try {
            //过滤的内容集合
            List<String> list = new ArrayList<>();

            // An empty selector passes the input through as a one-item list; otherwise each
            // matched element is added as its outer HTML, and any exception gives null.
            if (J.empty(value)) {
                list.add(str);
                return list;
            }
            Document document = Jsoup.parse(str);
            Elements elements = document.select(value);
            //循环添加
            for (Element x : elements) {
                list.add(x.toString());
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 过滤json
     * */
    public static List<String> Json(String value,String key){
        //过滤的内容集合
        List<String> list = new ArrayList<>();

        //以 < 开头时先去除HTML代码
        if (value.length() > 10 && value.substring(0, 1).equals("<")) {
            // Text that is longer than 10 characters and starts with "<" has its HTML stripped
            // before being parsed as a JSON object.
            value = UText.delHtmlCode(value);
        }

        //json对象
        JSONObject json = null;
        //json数组
        JSONArray array = null;

        //开始解析
        try {
            json = new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
        //尝试数组
        try {
            // The key is tried first as an array, with one list item per entry; if that fails,
            // getString is tried and its result is wrapped as a single entry. If both fail the
            // result is null, and input that is not a JSON object also gives null.
            array = json.getJSONArray(key);
        } catch (Exception e) {
        }
        // 尝试非数组
        if (array == null) {
            try {
                //表示为非数组
                //设置值
                array = new JSONArray();
                array.put(json.getString(key));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            //循环添加
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 匹配正则分组
     * @param text 被匹配文本
     * @param regex 按照 “()”分组
     * @param is_first 是否只提取第一组
     * */
    public static List<String> Zz(String text,String regex,boolean is_first){
        if (regex == null)return null;

        // 先将 \ ( ) 暂时置换为占位文本，去掉括号前的转义符后再换回
        regex = regex.replaceAll("\\\\", "qosdfweix8");
        regex = regex.replaceAll("\\(", "uu89xsdlow");
        regex = regex.replaceAll("\\)", "oo00pxsfwe");

        // For example "a\(\d+\)" becomes "a(\d+)", while backslashes that are not before a
        // parenthesis are kept.
        regex = regex.replaceAll(("qosdfweix8") + ("uu89xsdlow"), "uu89xsdlow");
        regex = regex.replaceAll(("qosdfweix8") + ("oo00pxsfwe"), "oo00pxsfwe");

        regex = regex.replaceAll( ("oo00pxsfwe"), "\\)");
        regex = regex.replaceAll( ("uu89xsdlow"), "\\(");
        regex = regex.replaceAll(("qosdfweix8"),"\\\\");

        List<String> strings = new ArrayList<>();
        List<List<String>> results = UText.eqs(text,regex);

        // No match gives null. With is_first the first inner list of the first match is returned
        // without its first entry; otherwise the first entry of every match is collected.
        if (results.size() == 0) return null;

        if (is_first) {
            strings = results.get(0);
            if (strings.size()>0)strings.remove(0);
        }else {
            for (List<String> i:results){
                if (i.size()<1)continue;
                strings.add(i.get(0));
            }
        }

        return strings;
    }


    /**
     * 按规则 “原文本##新文本” 替换
     * */
    public static String th(String str,String rule){
        // For the rule "a##b" every "a" becomes "b"; an empty left or right side leaves the text
        // unchanged.
        String l = getLeaf(rule,"##");
        if (J.empty(l)) return str;
        String r = rule.substring(l.length()+2);
        if (J.empty(r)) return str;

        return str.replace(l,r);
    }

    /**
     * 取指定代码默认编码的解
     * */
    public static String Dn(String a,String defEncode){
        return UUrl.dncodeUrl(a,defEncode);
    }

    public static String En(String a,String defEncode){
        return UUrl.encodeUrl(a,defEncode);
    }


    /**
     * 返回拥有指定文本的所有列表
     * */
    public static List<String> bytt(String str,String value){
        List<String>  list = new ArrayList<>();

        // Keeps each element in the body whose own text matches value, which Jsoup treats as a
        // regex, added as outer HTML.
        for (Element it : Jsoup.parse(str).body().getElementsMatchingOwnText(value)){
            list.add(it.toString());
        }

        return list;

    }

    private static String getLeaf(String thisStr, String leaf) {
        // Returns the text left of the first leaf that has no backslash before it. A leaf at index
        // 0 or none found gives null, and so does an escaped leaf that ends the string.
        int zz = thisStr.indexOf(leaf);
        while (zz >= 1) {

            //判断是否是\
            if (thisStr.substring(zz - 1, zz).equals("\\")) {
                //判断是否是最后一个,是则返回空
                if (zz == thisStr.length() - leaf.length()) {
                    return null;
                }
                zz = thisStr.indexOf(leaf, zz + 1);
            } else {
                return UText.Left(thisStr, zz);//返回寻找到的左边的字符
            }
        }

        //找不到或剪切完成
        return null;
    }




    // 取内部下标元素
    public static List<String> I(List<String> s, String args) {
        List<String> list  = new ArrayList<>();

        // 全角逗号判定
        args = args.replace("，",",");

        if (args.contains(",")){
            // 内部区间
            String start = UText.Left(args,",");
            String end = UText.Right(args,",");

            int nStart = 0,
                nEnd = 0;
            if (!start.isEmpty()){
                nStart = Integer.parseInt(start);
            }
            if (!end.isEmpty()) {
                nEnd = Integer.parseInt(end);
            }
            // The range is half-open, [start, end). An empty start means 0, and an end below 1
            // counts from the size: on 5 items "1,-1" picks indexes 1 to 3 and "2," picks 2 to 4.
            // Non-numeric bounds throw from parseInt.
            if (nEnd<1){
                nEnd += s.size();
            }

            Elements elements = new Elements();
            for (int i=0;i<s.size();i++){
                if (i<nStart || i>=nEnd){
                    continue;
                }
                list.add(s.get(i));
            }
        }
        else {
            // 检测-1
            int iSel = UText.toInt(args);
            // "-1" selects the last item, and an index above the size falls back to 0: on 3 items
            // "5" picks index 0, but "3" stays 3, fails the bounds check and is reported through
            // Out.out with an empty list.
            if (iSel == -1)iSel=s.size() - 1;
            if (s.size() < iSel)iSel = 0;
            // 取当前索引元素
            if (iSel < s.size() && iSel >= 0){
                list.add(s.get(iSel));
            }else{
                Out.out(-1,"E2文本解析错误","欲取位置["+iSel+"]大于实际内容长度["+s.size()+"]",".i("+args+")");
            }
        }

        return list;
    }

}
