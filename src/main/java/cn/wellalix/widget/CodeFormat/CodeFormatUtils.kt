/*
 * Turns HTML or JSON source text into a tree of CodeFormatListNode entries whose text is a
 * coloured SpannableString. HTML is parsed with Jsoup: pHtml or pHtmlBody picks the root, pHtmlObj
 * walks its child nodes, and pHtmlObj2 recurses through them. Each element node holds its opening
 * tag in text, its closing tag in endText and its children in leaf, and each child points back to
 * it through patent. JSON is read with JSONTokener, or first taken out of a single pre element,
 * and pJsonObject and pJsonObject2 call each other to make one node per key or array index. Parse
 * errors are caught and become a null result instead of an exception.
 */
package cn.wellalix.widget.CodeFormat

import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import cn.nr19.u.utils.J

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node

object CodeFormatUtils {

    /**
     * Hex colours parsed by Color.parseColor for every span. NAME colours tag names and JSON keys,
     * TAG attribute names, TEXT attribute and string values, MSG comments, and Boolean colours
     * booleans and any other leaf value.
     */
    private const val TAG = "#98440f";
    private const val TEXT = "#3EB599";
    private const val NAME = "#9128AB";
    private const val INT_COLOR = "#48D1CC"
    private const val Boolean = "#EF578F";
    private const val MSG = "#87d1ff";

    /**
     * When the head has child nodes, the whole Document is passed, so its top level is the doctype
     * (dropped later) and the html element holding head and body; otherwise only the body's
     * children are listed.
     */
    fun pHtml( code: String? ): List<CodeFormatListNode>? {
        if( J.empty2( code )) return null;
        val doc = Jsoup.parse( code );
        return if( doc.head() != null && doc.head().childNodeSize() > 0 ) {
            pHtmlObj( null ,doc )
        } else {
            pHtmlObj( null ,doc.body() )
        }
    }

    /**
     * Always lists only the body's children, whatever the head holds.
     */
    fun pHtmlBody( code: String? ): List<CodeFormatListNode>? {
        if( J.empty2( code )) return null;
        return pHtmlObj( null ,Jsoup.parse( code ).body() )
    }

    fun pJson( code: String ): List<CodeFormatListNode>? {
        if( J.empty2( code )) return null;
        try {

            // Matches input that is one pre element with only whitespace (or '|') around it. The
            // pre's inner HTML is then parsed as a JSONObject, so a top-level array inside pre
            // throws JSONException and yields null.
            if( code.matches( "(?s)^[\\n|\\s]*<pre.*?</pre>[\\n|\\s]*$".toRegex() ) ){
                val txt = Jsoup.parse( code ).body().child(0).html();
                return pJsonObject( null , JSONObject( txt )) ;
            }else{
                val token = JSONTokener( code )
                // nextValue reads only the first value, so trailing text is ignored; a top-level
                // primitive such as 5 reaches pJsonObject, whose cast to JSONObject fails and
                // returns null.
                val o = token.nextValue()?:return null;
                return pJsonObject( null ,o  );
            }

        }catch ( e: JSONException ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for a null element, an empty list for a childless one, and skips children for
     * which pHtmlObj2 returns null.
     */
    fun pHtmlObj(patent: CodeFormatListNode?, e: Element? ): List<CodeFormatListNode>? {
        if( e == null ) return null;
        val ns = ArrayList<CodeFormatListNode>();
        for( n in e.childNodes() ) {
            val t = pHtmlObj2( patent ,n );
            if( t != null ) ns.add( t );
        }
        return ns;
    }

    private fun getColor( t: String ): ForegroundColorSpan {
        return ForegroundColorSpan( Color.parseColor( t ));
    }

    /**
     * The span covers only the text just appended; with SPAN_INCLUSIVE_EXCLUSIVE, text later
     * inserted at its start takes the colour, text at its end does not.
     */
    private fun append( sb: SpannableStringBuilder, text: String?, format: String ) {
        if( text == null ) return;
        val start = sb.length;
        sb.append(text);
        sb.setSpan( getColor( format), start, sb.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    private fun getText( text: String ,format: String ): SpannableString {
        val s = SpannableString( text );
        s.setSpan( getColor( format ), 0, text.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE )
        return s;
    }

    private fun pHtmlObj2(patent: CodeFormatListNode?, n: Node ): CodeFormatListNode? {
        val list = CodeFormatListNode();

        if( patent != null ) list.patent = patent

        // stays null for text nodes, which get their plain text instead of a tag
        var sb: SpannableStringBuilder? = null

        // Doctype nodes are dropped. Comment and data nodes return early, so they skip the
        // blank-text check at the end and are kept even when empty.
        if( n.nodeName() == "#doctype" ) {
            return null;
        } else if( n.nodeName() == "#comment" ) {
            // Jsoup leaf nodes expose their content through an attribute keyed by their node name,
            // here the comment body.
            list.text = getText( "<!--" + n.attr("#comment") + "-->" ,MSG );
            return list;
        }else if( n.nodeName() == "#data" ) {
            list.text = SpannableString( n.attr("#data") );
            return list;
        }else if( n.nodeName() == "#text" ) {
            // Text nodes have no children and sb stays null, so only the blank check below can
            // drop them.
            list.text = SpannableString( n.outerHtml() );
        } else {
            val sbt = ForegroundColorSpan( Color.parseColor( "#FFA416" ) );
            sb = SpannableStringBuilder();

            // Builds '<name key="value"' without the closing '>', because how the tag ends depends
            // on its children.
            append( sb ,"<" + n.nodeName(), NAME )

            val iterator = n.attributes().iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                val key = item.key
                val value = item.value

                sb.append( " " )
                append( sb, key, TAG );
                sb.append( "=\"" )
                append( sb, value, TEXT );
                sb.append( "\"" )

            }
        }

        if( n.childNodeSize() > 0 ) {
            // A lone text child is folded into one line, e.g. <b>hi</b> becomes a single node with
            // no leaf; the inner text is appended uncoloured.
            if( sb != null && n.childNodeSize() == 1 && n.childNode(0).nodeName() == "#text" ) {
                sb.append( ">" )
                sb.append( n.childNode(0).outerHtml() );
                append( sb, "</" + n.nodeName() + ">" ,NAME )
            } else {
                // Otherwise the node shows '<div>', endText holds '</div>', and children recurse
                // with this node as patent, e.g. <div><p>a</p></div> gives div with leaf
                // [<p>a</p>].
                if( sb != null ) append( sb,">" ,NAME )
                list.endText = getText( "</" + n.nodeName() + ">" ,NAME )
                list.leaf = ArrayList<CodeFormatListNode>()
                for( nd in n.childNodes() ) {
                    val t = pHtmlObj2( list ,nd );
                    if( t != null ) list.leaf!!.add( t );
                }

            }

        } else if( sb != null ) {
            // Childless elements end as '/>' when Jsoup marks the tag self-closing (e.g. br), else
            // as '></name>', e.g. '<div></div>'.
            if( n is Element && n.tag().isSelfClosing ) {
                append( sb,"/>" ,NAME )
            }else{
                append( sb , "></" + n.nodeName() + ">" ,NAME );
            }

        }
        if( sb != null ) list.text = SpannableString( sb );
        // Passes the text, trimmed of characters up to space, to J.empty and drops the node when
        // that returns true.
        if( list.text != null && J.empty( list.text.toString().trim { it <= ' ' } )) return null;
        return list;
    }

    /**
     * Array children are labelled by their index as a string, object children by key. Any other
     * input fails the JSONObject cast; that exception is caught and null is returned.
     */
    private fun pJsonObject( patent: CodeFormatListNode? ,jso: Any? ): MutableList<CodeFormatListNode>? {
        try {
            val ns = ArrayList<CodeFormatListNode>();
            if( jso is JSONArray ) {
                val jsa = jso;
                for (i in 0 until jsa.length()) {
                    val next2: String = "" + i;
                    val obj = jsa.get( i);
                    val re = pJsonObject2( patent,next2,obj ,true );
                    if (re != null) ns.add(re)
                }
            }else{
                val jsobj = jso as JSONObject;
                val ite = jsobj.keys();
                while (ite.hasNext()) {
                    val next = ite.next()
                    val next2 = next
                    val obj = jsobj.get( next )
                    val re = pJsonObject2( patent,next2,obj ,false );
                    if (re != null) ns.add(re)
                }
            }
            return ns;
        }catch ( e:Exception ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Array elements are labelled without quotes, while object keys are quoted. Leaf values show
     * their text, coloured by type, and keep the value in v.
     */
    private fun pJsonObject2( patent: CodeFormatListNode?,txt: String , jso: Any?, isArrar: Boolean): CodeFormatListNode? {
        try {
            // Objects and arrays become expandable nodes; a is set from txt only for object keys
            // here, and the children come from pJsonObject.
            if( jso is JSONObject )  {
                val node = CodeFormatListNode();
                if( isArrar ) {
                    node.text = getText( txt ,NAME );
                }else{
                    node.a = txt;
                    node.text = getText( "\"" + txt + "\"" ,NAME );
                }
                node.patent = patent;
                node.leaf = pJsonObject( node,jso)
                return node;
            }else if( jso is JSONArray ) {
                val node = CodeFormatListNode();
                if( isArrar ) {
                    node.text = getText( txt ,NAME );
                }else{
                    node.a = txt;
                    node.text = getText( "\"" + txt + "\"" ,NAME );
                }
                // For arrays, a holds txt even when the node is labelled by index. The elements
                // are recursed directly, each labelled by its index.
                node.a = txt;
                node.patent = patent;
                node.leaf = ArrayList<CodeFormatListNode>()

                for (i in 0 until jso.length()) {
                    val next2: String = "" + i;
                    val obj = jso.get( i);

                    val re = pJsonObject2( node,next2,obj ,true );
                    if (re != null) node.leaf!!.add(re)
                }
                return node;
            }else{
                val node = CodeFormatListNode();
                val sb = SpannableStringBuilder();

                // Leaf labels are always quoted, even array indices, and joined with a full-width
                // colon, e.g. index 0 holding 5 shows "0"：5.
                append( sb ,"\"" + txt + "\"" ,NAME );
                sb.append( "：" )

                if( jso is String ) {
                    append( sb,"\"" + jso.toString() + "\"" ,TEXT );
                }else if( jso is Number ) {
                    append( sb,jso.toString() ,INT_COLOR );
                }else if( jso is Boolean ) {
                    append( sb,jso.toString() ,Boolean );
                }else{
                    // Any other value, such as JSONObject.NULL, is shown through toString in the
                    // Boolean colour.
                    append( sb,jso.toString() ,Boolean );
                }
                node.text = SpannableString( sb );
                node.a = txt ;
                node.v = jso;
                node.patent = patent;
                return node;
            }

        }catch ( e:Exception ) {
            e.printStackTrace();
            return null;
        }
    }

}
