/*
 * Turns HTML (parsed with Jsoup) or JSON (parsed with org.json) into CodeFormatListNode trees
 * whose text carries colour spans. An element with attributes becomes a coloured opening tag. An
 * element whose only child is text fits on one line. Other elements get closing text and child
 * nodes built recursively, and blank text is dropped. JSON objects and arrays become nodes whose
 * children are keyed by name or index. Primitive values become single key:value lines coloured by
 * type. Blank input or a parse failure gives null.
 */
package cn.nr19.mbrowser.widget.CodeFormat;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Nullable;

import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class CodeFormatUtils {


    private static final String MSG = "#87d1ff";
    private static final String NAME = "#9128AB";
    private static final String TAG = "#98440f";
    private static final String TEXT = "#3EB599";
    private static final String Boolean = "#EF578F";
    private static final String INT_COLOR = "#48D1CC";


    /**
     * Blank input gives null. When the head has children, the whole document is walked, which
     * covers the html element with head and body. Otherwise only the body's children are walked.
     */
    public static List<CodeFormatListNode> pHtml(String html){

        if(J.empty2(html)) return null;

        Document document = Jsoup.parse(html);
        if(document.head()!=null && document.head().childNodeSize()>0){
            return pHtmlObj(null,document);
        }

        return pHtmlObj(null,document.body());
    }

    public static List<CodeFormatListNode> pHtmlBody(String html){
        if(J.empty2(html)) return null;

        Document document = Jsoup.parse(html);

        return pHtmlObj(null,document.body());
    }

    public static List<CodeFormatListNode> pJson(String json){
        if(J.empty2(json)) return null;
        try {


            // This branch takes input that is nothing but a <pre> block with surrounding
            // whitespace. The inner HTML of the first body child is parsed, and it must be a JSON
            // object.
            if(json.matches("(?s)^[\\n|\\s]*<pre.*?</pre>[\\n|\\s]*$")){
                Document d1 = Jsoup.parse(json);
                json = d1.body().child(0).html();
                JSONObject object = new JSONObject(json);

                return pJsonObject(null,object);
            }

            // nextValue may return a JSONObject, a JSONArray or a primitive. A primitive fails the
            // cast in pJsonObject and gives null.
            Object obj = new JSONTokener(json).nextValue();

            if(obj==null) return null;

            return pJsonObject(null,obj);
        }catch (JSONException e){e.printStackTrace();}
        return null;
    }

    /**
     * 解析元素对象
     */
    public static  List<CodeFormatListNode> pHtmlObj(CodeFormatListNode parent, Element e){

        // Each child gets the given parent. Children for which pHtmlObj2 returns null, such as
        // doctypes or blank text, are left out.
        if(e==null) return null;

        List<CodeFormatListNode> lists = new ArrayList<>();

        for (Node c : e.childNodes()) {
            CodeFormatListNode node = pHtmlObj2(parent,c);
            if(node!=null)  lists.add(node);
        }
        return lists;
    }

    private static ForegroundColorSpan getColor(String cs){
        return new ForegroundColorSpan(Color.parseColor(cs));
    }

    /**
     * A null string adds nothing. The span covers only the newly appended range.
     */
    private static void append(SpannableStringBuilder builder, String str, String cs){

        if(str==null) return;

        int index = builder.length();
        builder.append(str);
        builder.setSpan(getColor(cs),index,builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }


    private static SpannableString getText(String str,String cs){
        SpannableString builder = new SpannableString(str);
        builder.setSpan(getColor(cs),0,str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }
    /**
     * 解析节点对象
     */
    @Nullable
    private static CodeFormatListNode pHtmlObj2(CodeFormatListNode patent, Node node){

        // The parent is set before the checks below, which may still return null for this node.
        CodeFormatListNode item = new CodeFormatListNode();

        if(patent!=null) item.patent = patent;

        // Doctype nodes produce no row.
        if(node.nodeName().equals("#doctype")){
            return null;
        }




        // A comment becomes a single row wrapped in <!-- --> and coloured MSG.
        if(node.nodeName().equals("#comment")){
            item.text = getText("<!--"+node.attr("#comment")+"-->",MSG);
            return item;
        }


        // Data nodes are shown as uncoloured plain text.
        if(node.nodeName().equals("#data")){
            item.text = new SpannableString(node.attr("#data"));
            return item;
        }

        SpannableStringBuilder builder = null;

        // outerHtml gives a text node's text in HTML-escaped form.
        if(node.nodeName().equals("#text")){
            item.text = new SpannableString(node.outerHtml());
        }else {

            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#FFA416"));
            builder = new SpannableStringBuilder();

            append(builder,"<"+node.nodeName(),NAME);

            for (Attribute s: node.attributes()) {

                builder.append(" ");
                append(builder,s.getKey(),TAG);
                builder.append("=\"");
                append(builder,s.getValue(), TEXT);
                builder.append("\"");

            }
        }

        if(node.childNodeSize()>0){

            // An element whose only child is text stays one leaf-less line, for example <a
            // href="x">link</a>.
            if(builder != null && node.childNodeSize()==1 && node.childNode(0).nodeName().equals("#text")){
                builder.append(">");
                builder.append(node.childNode(0).outerHtml());
                append(builder,"</"+node.nodeName()+">",NAME);
            }else {
                // Otherwise the tag line ends in ">", the closing tag becomes endText, and each
                // child is parsed with this item as its parent.
                if(builder!=null) append(builder,">",NAME);
                item.endText = getText("</"+node.nodeName()+">",NAME);

                item.leaf = new ArrayList<>();

                for (Node c :node.childNodes() ) {
                    CodeFormatListNode $node = pHtmlObj2(item,c);
                    if($node!=null) item.leaf.add($node);
                }
            }

        }else {
            // Childless elements get "/>" when the tag is self-closing, as with <br>. Others get
            // an empty pair, such as <div></div>.
            if(builder!=null){
                if(node instanceof Element && ((Element) node).tag().isSelfClosing()){
                    append(builder,"/>",NAME);
                }else {
                    append(builder,"></"+node.nodeName()+">",NAME);
                }
            }

        }

        if(builder!=null){
            item.text = new SpannableString(builder);
        }


        // Whitespace-only text, such as newlines between tags, is dropped so no blank rows appear.
        if(item.text!=null && J.empty(item.text.toString().trim())){
            return null;
        }

        return item;

    }


    /**
     * Array items are keyed by their index. Object entries are keyed by name, and null results are
     * skipped. Any exception, including a failed cast, makes the whole list null.
     */
    private static List<CodeFormatListNode> pJsonObject(CodeFormatListNode cl,Object obj){

        try {
            List<CodeFormatListNode> messages = new ArrayList<>();

            if( obj instanceof JSONArray){
                JSONArray array = (JSONArray) obj;
                for (int i = 0;i<array.length();i++){
                    CodeFormatListNode item = pJsonObject2(cl,""+i,array.get(i),true);
                    messages.add(item);
                }
            }else  {
                JSONObject object = (JSONObject) obj;

                Iterator<String> keys = object.keys();

                while (keys.hasNext()){
                    String key = keys.next();

                    CodeFormatListNode item = pJsonObject2(cl,key,object.get(key),false);
                    if(item!=null) messages.add(item);
                }
            }

            return messages;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * isList means key is an array index and is shown bare. Otherwise it is a property name: it is
     * shown quoted and stored in a.
     */
    private static CodeFormatListNode pJsonObject2(CodeFormatListNode cl,String key,Object value,boolean isList){

        try {
            if (value instanceof JSONObject) {
                CodeFormatListNode node = new CodeFormatListNode();
                if(isList){
                    node.text = getText(key,NAME);
                }else {
                    node.a = key;
                    node.text = getText("\""+key+"\"",NAME);
                }

                node.patent = cl;
                // Object and array nodes get children but no endText, so the list view shows them
                // with no "..." form and no closing row.
                node.leaf = pJsonObject(node,(JSONObject) value);
                return node;
            }

            if(value instanceof JSONArray){
                JSONArray array = (JSONArray) value;
                CodeFormatListNode node = new CodeFormatListNode();
                if(isList){
                    node.text = getText(key,NAME);
                }else {
                    node.a = key;
                    node.text = getText("\""+key+"\"",NAME);
                }
                // An array node stores its key in a even when it is an element of another array.
                node.a = key;
                node.patent = cl;
                node.leaf = new ArrayList<>();
                for (int i = 0;i<array.length();i++){
                    CodeFormatListNode item = pJsonObject2(node,""+i,array.get(i),true);
                    if(item!=null){
                        node.leaf.add(item);
                    }
                }
                return node;
            }

            // String, Number and Boolean values are coloured by type. Other values, such as
            // JSONObject.NULL, are shown as their text.
            CodeFormatListNode node = new CodeFormatListNode();
            SpannableStringBuilder s = new SpannableStringBuilder();
            // For example, key "n" with value 3 gives "n"：3, with 3 in INT_COLOR.
            append(s,"\""+key+"\"", NAME);

            s.append("：");

            if(value instanceof String){
                append(s,"\""+value+"\"",TEXT);
            }else if( value instanceof Number ){
                append(s,value.toString(),INT_COLOR);
            }else if( value instanceof java.lang.Boolean ){
                append(s,value.toString(), Boolean);
            }else {
                append(s,String.valueOf(value), Boolean);
            }

            node.text = new SpannableString(s);

            node.a = key;
            node.v = value;
            node.patent = cl;

            return node;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
