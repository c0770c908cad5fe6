/*
 * Turns HTML parsed by Jsoup, or JSON parsed by org.json, into trees of TipNode rows whose text
 * carries ForegroundColorSpan colors. HTML goes through htmlChildren and the recursive
 * buildHtmlNode. JSON goes through parseJsonChildren and buildJsonNode, which call each other for
 * nested objects and arrays. Each node gets its display text, a children list when it can fold,
 * and a parent link when a parent is passed in. Nodes that fail to build or are blank come back as
 * null, and every caller skips them.
 */
package app.fileselect.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import app.ui.AppUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node

object JsonHighlighter {

    /**
     * The builder length is recorded before appending, so the span colors only this segment and
     * leaves earlier text untouched; a null string adds nothing.
     */
    private fun appendColored(builder: SpannableStringBuilder,s: String?,cc: String) {
        if (s == null) return

        val start = builder.length
        builder.append(s)
        val end = builder.length

        builder.setSpan(
            ForegroundColorSpan(Color.parseColor(cc)),
            start,
            end,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    private fun coloredText(text: String, colorStr: String): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(Color.parseColor(colorStr)),
            0,
            text.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Returns null for a doctype, and for text that is blank after trimming, such as newlines
     * between tags. Comment and data nodes take their content from the "#comment" and "#data"
     * attributes and skip the blank check.
     */
    private fun buildHtmlNode(parent: TipNode?, node: Node): TipNode? {
        val tip = TipNode()
        parent?.let {
            tip.parent = it
        }
        if (node.nodeName() == "#doctype")
            return null

        if (node.nodeName() == "#comment") {
            tip.spanText = coloredText("<!--" + node.attr("#comment") + "-->", "#87d1ff")
        } else if (node.nodeName() == "#data") {
            tip.spanText = SpannableString(node.attr("#data"))
        } else {
            val builder: SpannableStringBuilder?
            if (node.nodeName() == "#text"){
                tip.spanText = SpannableString(node.outerHtml())
                builder = null
            } else {
                ForegroundColorSpan(Color.parseColor("#FFA416"))
                builder = SpannableStringBuilder()
                // 构建head
                appendColored(builder, "<" + node.nodeName(), "#9128AB")
                for (attr in node.attributes()) {
                    val key = attr.key
                    val value = attr.value
                    builder.append(" ")
                    appendColored(builder, key, "#98440f")
                    builder.append("=\"")
                    appendColored(builder, value, "#3EB599")
                    builder.append("\"")
                }
            }

            // hint
            if (node.childNodeSize() > 0) {
                // A lone text child is inlined, so <b>hi</b> stays one leaf row. Any other content
                // leaves an open tag here, puts the closing tag in spanHint, and recurses with
                // this node as parent.
                if (builder != null && node.childNodeSize() == 1 && node.childNode(0).nodeName() == "#text"){
                    builder.append(">")
                    builder.append(node.childNode(0).outerHtml())
                    appendColored(builder, "</" + node.nodeName() + ">", "#9128AB")
                }else{
                    if (builder != null) {
                        appendColored(builder, ">", "#9128AB")
                    }
                    tip.spanHint = coloredText("</" + node.nodeName() + ">", "#9128AB")
                    tip.children = mutableListOf()
                    // 遍历子节点递归地构建可折叠节点
                    for (childNode in node.childNodes()) {
                        buildHtmlNode(tip, childNode)?.let {
                            tip.children!!.add(it)
                        }
                    }
                }

            } else if (builder != null) {
                // A childless element closes as "/>" when Jsoup marks its tag self-closing, as in
                // <br/>. Otherwise it closes as an empty pair, such as <div></div>.
                val str = if (node is Element && node.tag().isSelfClosing) {
                    "/>"
                } else {
                    "></" + node.nodeName() + ">"
                }
                appendColored(builder, str, "#9128AB")
            }
            if (builder != null) {
                tip.spanText = SpannableString(builder)
            }

            tip.spanText?.let {
                val txt = it.toString()
                // 去除空格行
                var start = 0
                var end = txt.length - 1
                var appendable = false
                while (start <= end){
                    val index = if (appendable){
                        end
                    }else{
                        start
                    }
                    if (txt[index] <= ' '){
                        if (appendable)
                            end --
                        else
                            start ++
                    }else{
                        if (appendable)
                            break
                        else
                            appendable = true
                    }
                }
                val textTrim = txt.subSequence(start, end + 1).toString()

                if (AppUtils2.isEmpty(textTrim))
                    return null
            }

        }
        return tip
    }

    /**
     * readAble is true for array members and shows the key bare, so items read as 0, 1, 2, while
     * object members get quoted keys. Objects and arrays get children and can fold; anything else
     * becomes a leaf "key"：value with the value kept in data. Any exception is printed and the
     * node is dropped.
     */
    private fun buildJsonNode(parent: TipNode?, key: String, value: Any?, readAble: Boolean): TipNode? {
        try {
            val tip = TipNode()
            // 生成节点
            if (value is JSONObject){
                // 对象区块
                if (readAble) {
                    tip.spanText = coloredText(key, "#9128AB")
                } else {
                    tip.key = key
                    tip.spanText = coloredText("\"$key\"", "#9128AB")
                }
                parent?.let {
                    tip.parent = it
                }
                tip.children = parseJsonChildren(tip,value)
            }else if (value is JSONArray){
                tip.spanText = if (readAble) coloredText(key, "#9128AB") else coloredText("\"$key\"", "#9128AB")
                tip.key = key
                parent?.let {
                    tip.parent = it
                }
                tip.children = mutableListOf()
                // 构建数组成员
                var i = 0
                while (i < value.length()){
                    buildJsonNode(tip,"$i",value[i],true)?.let {
                        tip.children!!.add(it)
                    }
                    i ++
                }
            }else{
                // 成员行
                val builder = SpannableStringBuilder()
                appendColored(builder, "\"$key\"", "#9128AB")
                builder.append("：")
                // Only String, Int and Boolean values get colored text. Others, such as Long,
                // Double or JSONObject.NULL, show the key and colon alone.
                when (value) {
                    is String -> {
                        appendColored(builder, "\"" + value.toString() + "\"", "#3EB599")
                    }
                    is Int -> {
                        appendColored(builder, value.toString(), "#48D1CC")
                    }
                    is Boolean -> {
                        appendColored(builder, value.toString(), "#EF578F")
                    }
                }
                tip.spanText = SpannableString(builder)
                tip.key = key
                tip.data = value
                parent?.let {
                    tip.parent = it
                }
            }
            return tip
        }catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    // 创建html树
    fun parseHtml(text: String?): MutableList<TipNode>?{
        if (AppUtils2.isEmptyOrNull(text))
            return null

        // Jsoup always builds a head and a body. The whole document is used only when head has
        // content, so "<p>x</p>" yields one node taken from body, while a page with a title yields
        // a single html row holding head and body.
        val doc = Jsoup.parse(text)
        var element: Element = doc.body()
        if (doc.head() != null && doc.head().childNodeSize() > 0){
            element = doc
        }
        return htmlChildren(null,element)
    }

    /**
     * Top-level nodes are built with a null parent. A null element gives null, and an element
     * whose children are all dropped gives an empty list.
     */
    fun htmlChildren(parent: TipNode?,element: Element?): MutableList<TipNode>?{
        element ?: return null

        val list = mutableListOf<TipNode>()
        for (node in element.childNodes()){
            buildHtmlNode(null,node)?.let {
                list.add(it)
            }
        }
        return list
    }

    // 创建json树
    fun parseJson(code: String): MutableList<TipNode>?{
        if (AppUtils2.isEmptyOrNull(code)){
            return null
        }
        try {
            return when {
                // Text that is a single <pre> block with only whitespace around it is unwrapped.
                // The inner HTML of body's first child is then parsed, and it must be a JSON
                // object.
                Regex("(?s)^[\\n|\\s]*<pre.*?</pre>[\\n|\\s]*$").matches(code) -> {
                    val text = Jsoup.parse(code).body().child(0).html()
                    parseJsonChildren(null,JSONObject(text))
                }
                else -> {
                    // Otherwise nextValue reads one value of any kind. A bare number or string
                    // then fails the object cast in parseJsonChildren, which returns null. Only
                    // JSONException is caught here.
                    val value: Any = JSONTokener(code).nextValue()?:return null
                    parseJsonChildren(null,value)
                }
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return null

    }

    private fun parseJsonChildren(parent: TipNode?,value: Any?): MutableList<TipNode>?{
        try {
            val list = mutableListOf<TipNode>()
            if (value is JSONArray){
                var i = 0
                while (i < value.length()){
                    buildJsonNode(parent,i.toString(),value[i],true)?.let {
                        list.add(it)
                    }
                    i ++
                }
            }else{
                val jsonObject = value as JSONObject
                val iterator = jsonObject.keys()
                while (iterator.hasNext()){
                    val rawKey = iterator.next() as String
                    // Keys are trimmed for display, but the value is read with the raw key. So a
                    // key " id " still finds its value and shows as "id".
                    val key = rawKey.trim { it <= ' ' }
                    buildJsonNode(parent,key,jsonObject[rawKey],false)?.let {
                        list.add(it)
                    }
                }
            }
            return list
        }catch (e: Exception){
            e.printStackTrace()
        }
        return null
    }
}
