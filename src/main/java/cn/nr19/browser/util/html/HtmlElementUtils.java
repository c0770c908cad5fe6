/*
 * Builds CSS-selector-like strings (tag, #id, .class) from the opening tag of an HTML element
 * string, and pulls single attribute values out of such a tag. attr matches a regex through UText.
 * getElementValue works on fixed substrings, and getElementValue2 combines attr with
 * whitespace-to-separator rewriting.
 */
package cn.nr19.browser.util.html;

import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.List;

public class HtmlElementUtils {

    //element helper
    public static String get_class() {
        return "";
    }

    public static String attr(String element, String attr) {
        // Matches the name, optional spaces around '=', an opening quote, then lazily captures up
        // to the next quote.
        String s = attr + "\\s*=\\s*[\"|'](.*?)[\"|']";
        List<String> data2 = UText.eqs2(element, s);
        // Only a two-entry result counts as a match; anything else, including null, yields null.
        if (data2 != null && data2.size() == 2) {
            return data2.get(1);
        }
        return null;
    }

    public static String getElementValue(String val) {
        // Cutting at the first '>' means attributes of nested elements are never read. The tag
        // name is the text between '<' and the first space.
        String val2 = UText.Left(val, ">") + ">";
        String val3 = UText.Center(val2, "<", " ");
        //如果没有属性且不是闭合的标签
        if(val3 == null||val3.isEmpty()) {
            val3 = UText.Center(val2, "<", ">");
        }

        String att_class = UText.Center(val2, "class=\"", "\"");
        // The leading space keeps names that merely end in id, such as data-id, from matching.
        String att_id = UText.Center(val2, " id=\"", "\"");
        if(val3 != null && !val3.isEmpty()) {
            // An id takes precedence, so once one is found no class is appended: <div id="a"
            // class="b"> gives div#a.
            if(att_id != null) {
                if(att_id.contains(" ")) {
                    String[] ids = att_id.split(" ");
                    for(String id:ids) {
                        val3+="#"+id.replace(" ","");
                    }
                }else {
                    val3 += "#"+att_id;
                }
            }else
            if (att_class != null && !att_class.isEmpty()) {
                if (att_class.contains(" ")) {
                    String[] classs = att_class.split(" ");
                    for (String xclass_ : classs) {
                        String xclass = xclass_.replace(" ", "");
                        // One-character class tokens are dropped, as is the one listed name: <li
                        // class="x item"> gives li.item.
                        if (xclass.equals("m-chong-back") || xclass.length() <= 1) continue;
                        val3 += "." + xclass;
                    }
                } else {
                    String xclass = att_class.replace(" ", "");
                    if (!xclass.equals("m-chong-back") && xclass.length() > 1)
                        val3 += "." + xclass;
                }
            }
        }else {
            val3 = "";
        }
        return val3;
    }

    public static String getElementValue2(String val) {
        String tag = UText.Center(val, "<", " "); //标签
        if(J.empty(tag) ) {
            tag = UText.Center(val,"<",">");
        }

        if(J.empty(tag)) {
            return "";
        }
        String class_ = HtmlElementUtils.attr(val,"class");
        String id_ = HtmlElementUtils.attr(val,"id");
        //属性
        //class替换字符为 .
        if(!J.empty(class_)) {
            // Whitespace runs become single dots, and the second replace removes the doubled dot a
            // leading space would leave, so class " a  b" on a p gives p.a.b.
            tag += "." + class_.replaceAll("\\s+",".");
            tag = tag.replaceAll("\\.{2,}",".");
        }
        //id替换 #
        if(!J.empty(id_)) {
            // The id is appended after a #.
            tag += "#" + id_.replaceAll("\\s+","#");
            tag = tag.replaceAll("#{2,}","#");
        }
        // When both attributes are present the classes come first: <p class="a b" id="c"> gives
        // p.a.b#c.
        return tag;
    }

}
