/*
 * Turns HTML text (via Jsoup) or JSON text (via org.json) into trees of CodeFormatListNode with
 * coloured SpannableString labels for the list view. pHtml and pHtmlBody pass the parsed root to
 * pHtmlObj, which converts its children with the recursive pHtmlObj2. pJson passes a JSONObject to
 * pJsonObject, which recurses through pJsonObject2. Each child gets its parent in patent, and
 * nodes that can expand carry a leaf list. Expandable HTML elements also carry their closing tag
 * as endText. The entry points return null for source that J.empty2 rejects, and pJson also
 * returns null when parsing throws JSONException.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class CodeFormatUtils {
    /**
     * Colour strings are parsed by Color.parseColor for each span. INT is for numbers, TEXT for
     * string and attribute values, NAME for keys and tag names, Boolean for booleans and other
     * values, TAG for attribute keys, and MSG for comments.
     */
    private static final String INT = "#48D1CC";
    private static final String TEXT = "#3EB599";
    private static final String NAME = "#9128AB";
    private static final String Boolean = "#EF578F";
    private static final String TAG = "#98440f";
    private static final String MSG = "#87d1ff";

    //转Html
    public static List<CodeFormatListNode> pHtml(String source) {
        if (J.empty2(source)) return null;
        // Jsoup.parse builds a whole document, so the top level holds the html element with head
        // and body beneath it. pHtmlBody starts one level lower, at body's children.
        Document rootDoc = Jsoup.parse(source);
        return pHtmlObj(null,rootDoc);
    }

    //仅转Body
    public static List<CodeFormatListNode> pHtmlBody(String source) {
        if (J.empty2(source)) return null;
        Element rootDoc = Jsoup.parse(source).body();
        return pHtmlObj(null,rootDoc);
    }

    //转json
    public static List<CodeFormatListNode> pJson(String source) {
        if (J.empty2(source)) return null;
        try {
            //查找格式化代码
            if (source.matches("(?s)^[\\n|\\s]*<pre.*?</pre>[\\n|\\s]*$")) {
                // This path is taken only when the whole source is one <pre> element surrounded by
                // whitespace or '|'. The <pre> may span several lines. The JSON is then read from
                // its inner HTML.
                source = Jsoup.parse(source).body().child(0).html();
                JSONObject jsonObject = new JSONObject(source);
                return pJsonObject(null,jsonObject);
            }

            // Any other text is parsed directly as an object. A top-level array or invalid text
            // throws JSONException and yields null.
            JSONObject jsonObject = new JSONObject(source);
            return pJsonObject(null,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //转换HTML
    public static List<CodeFormatListNode> pHtmlObj(CodeFormatListNode patent, Element domNode) {
        // Converts each child of domNode, with patent as their parent, and keeps only the non-null
        // results. An element with no kept children gives an empty list.
        if (domNode == null) return null;
        List<CodeFormatListNode> nodes = new ArrayList<>();
        for (Node node : domNode.childNodes()) {
            CodeFormatListNode child = pHtmlObj2(patent,node);
            if (child != null)
                nodes.add(child);
        }

        return nodes;
    }

    private static ForegroundColorSpan getColor(String color) {
        return new ForegroundColorSpan(Color.parseColor(color));
    }

    /**
     * Null text adds nothing. The colour covers only the appended range: with "<div " (5 chars) in
     * sp, appending "id" colours 5..7.
     */
    private static void append(SpannableStringBuilder sp, String text, String color) {
        if (text == null) return;
        int start = sp.length();
        sp.append(text);
        sp.setSpan(getColor(color), start, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Colours the whole string. text must not be null.
     */
    private static SpannableString getText(String text, String color) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    //转换HTML
    private static CodeFormatListNode pHtmlObj2(CodeFormatListNode patent, Node domNode) {
        // Doctype nodes give null. Comment and data nodes become single rows. Text nodes and
        // elements continue to the shared child handling below.
        CodeFormatListNode eNode = new CodeFormatListNode();
        if (patent != null)
            eNode.patent = patent;

        //显示内容
        SpannableStringBuilder sp;

        //DocumentType
        if (domNode.nodeName().equals("#doctype"))
            return null;

        //这是注释
        if (domNode.nodeName().equals("#comment")) {
            eNode.text = getText("<!--" + domNode.attr("#comment") + "-->",MSG);
            return eNode;
        }

        //这是数据
        if (domNode.nodeName().equals("#data")) {
            eNode.text = new SpannableString(domNode.attr("#data"));
            return eNode;
        }

        //这是文本
        if (domNode.nodeName().equals("#text")) {
            // A text node shows its outerHtml. sp stays null to mark it as not an element, so no
            // tag text is added.
            eNode.text = new SpannableString(domNode.outerHtml());
            sp = null;
        }else {
            ForegroundColorSpan TAG_COLOR = new ForegroundColorSpan(Color.parseColor("#FFA416"));

            // Builds "<name", then each attribute as key="value". For example, <a href=x> gives
            // '<a href="x"' so far, and the closing '>' is added later.
            sp = new SpannableStringBuilder();
            append(sp,"<" + domNode.nodeName(),NAME);

            //添加属性
            for (Attribute attr:domNode.attributes()) {
                sp.append(" ");
                append(sp,attr.getKey(),TAG);
                sp.append("=\"");
                append(sp,attr.getValue(),TEXT);
                sp.append("\"");
            }
        }

        //有子节点
        if (domNode.childNodeSize() > 0) {
            //单文本子级
            if (sp != null && domNode.childNodeSize() == 1 && domNode.childNode(0).nodeName().equals("#text")) {
                // An element whose only child is text becomes one row such as "<b>hi</b>", with no
                // leaf list and no end text.
                sp.append(">");
                sp.append(domNode.childNode(0).outerHtml());
                append(sp,"</" + domNode.nodeName() + ">",NAME);
            }else {
                if (sp != null) {
                    append(sp,">",NAME);
                }

                // Otherwise the element becomes expandable. Its closing tag is the endText, and
                // each child is converted recursively with this node as parent, skipping null
                // results.
                eNode.endText = getText("</" + domNode.nodeName() + ">",NAME);
                eNode.leaf = new ArrayList<>();
                for (Node child: domNode.childNodes()) {
                    CodeFormatListNode leafNode = pHtmlObj2(eNode,child);
                    if (leafNode != null)
                        eNode.leaf.add(leafNode);
                }
            }
        }else if (sp != null) { //没有子节点
            // Childless elements close on the same row: "<br/>" for a tag jsoup marks
            // self-closing, and "<p></p>" for others.
            if (domNode instanceof Element && ((Element) domNode).tag().isSelfClosing()) //自闭合标签
                append(sp,"/>",NAME);
            else
                append(sp,"></" + domNode.nodeName() + ">",NAME);
        }


        if (sp != null) {
            eNode.text = new SpannableString(sp);
        }

        // If the trimmed text is rejected by J.empty, the node is null and the caller drops it.
        if (eNode.text != null && J.empty(eNode.text.toString().trim())) return null;
        return eNode;
    }

    /**
     * Converts each key and value pair at one object level. A JSONException makes the whole level
     * null rather than a partial list.
     */
    private static List<CodeFormatListNode> pJsonObject(CodeFormatListNode patent, JSONObject domNode) {
        try {
            List<CodeFormatListNode> nodes = new ArrayList<>();

            Iterator<String> it = domNode.keys();
            while (it.hasNext()) {
                String name = it.next();
                Object object = domNode.get(name);
                CodeFormatListNode eNode = pJsonObject2(patent,name,object,false);
                if (eNode != null)
                    nodes.add(eNode);
            }
            return nodes;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * isArrayLeaf marks array elements. Their name is the index string, and an object or array
     * element shows it without quotes, for example a row "0".
     */
    private static CodeFormatListNode pJsonObject2(CodeFormatListNode patent,String name,Object object,boolean isArrayLeaf) {
        try {
            if (object instanceof JSONObject) {
                JSONObject object1 = (JSONObject) object;
                CodeFormatListNode eNode = new CodeFormatListNode();
                if (isArrayLeaf) {
                    eNode.text = getText(name,NAME);
                }else {
                    eNode.a = name;
                    eNode.text = getText("\"" + name + "\"",NAME);
                }
                eNode.patent = patent;
                // An object's children come from pJsonObject, with this node as parent.
                eNode.leaf = pJsonObject(eNode,object1);
                return eNode;
            }
            else if (object instanceof JSONArray) {
                JSONArray object1 = (JSONArray) object;
                CodeFormatListNode eNode = new CodeFormatListNode();
                if (isArrayLeaf) {
                    eNode.text = getText(name,NAME);
                }else {
                    eNode.a = name;
                    eNode.text = getText("\"" + name + "\"",NAME);
                }
                eNode.a = name;
                eNode.patent = patent;
                //循环子节点
                eNode.leaf = new ArrayList<>();
                // Elements are converted with their index as name. For example, [true, "x"] gives
                // the rows "0"：true and "1"："x".
                for (int i = 0; i < object1.length(); i++) {
                    CodeFormatListNode leaf = pJsonObject2(eNode,i + "",object1.get(i),true);
                    if (leaf != null) eNode.leaf.add(leaf);
                }
                return eNode;
            }
            else { //值
                CodeFormatListNode eNode = new CodeFormatListNode();

                // Scalar rows read "key"：value with a full-width colon. String values are quoted
                // again, so key n with value 3 gives "n"：3.
                SpannableStringBuilder sp = new SpannableStringBuilder();
                append(sp,"\"" + name + "\"",NAME);
                sp.append("：");
                // String, Number and Boolean values are coloured by type. Other values, such as
                // JSONObject.NULL, are shown as their text.
                if (object instanceof String)
                    append(sp,"\"" + object.toString() + "\"",TEXT);
                else if (object instanceof Number)
                    append(sp,object.toString(),INT);
                else if (object instanceof Boolean)
                    append(sp,object.toString(),Boolean);
                else
                    append(sp,String.valueOf(object),Boolean);
                eNode.text = new SpannableString(sp);
                eNode.a = name;
                eNode.v = object;
                eNode.patent = patent;
                return eNode;
            }
        } catch (Exception e) {
            // Any exception is printed and the node becomes null, which both callers skip.
            e.printStackTrace();
        }
        return null;
    }


}
