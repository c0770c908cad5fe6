/*
 * Runs an extraction rule over a piece of text and returns the resulting strings. applyRule picks
 * the path from the rule's form. ".all()" and ".q()" return the content unchanged. Any other rule
 * starting with "." goes to RuleRunner, which splits the rule into ".key(value)" steps with
 * RuleTokenizer and passes a working list of values through each step in order, gathering output
 * in a results list. A "js=" rule runs a script, and any other rule is returned as its own literal
 * text. RuleRunner's values, results, mode and stopped flag are cleared at the start of each
 * run().
 */
package app.rule

import app.codec.CodecUtils
import app.net.util.StateRecorder
import app.ui.AppUtils2
import app.ui.substringAfter
import app.ui.substringAfterLast
import app.ui.substringBefore
import app.ui.substringBeforeLast
import app.ui.toInt
import app.util.text.StringHelper
import cn.wellalix.utils.e2paresr.VarHelper
import cn.wellalix.utils.e2paresr.js.JsUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import org.jsoup.parser.XmlTreeBuilder
import org.jsoup.select.Elements

object RuleEngine {
    /**
     * Gives the first string of applyRule's list, or an empty string when that list is null or
     * empty.
     */
    fun applyRuleText(content: String, rule: String, helper: VarHelper?, errorListener: StateRecorder): String {
        val list = applyRule(content, rule, helper, errorListener)
        return if (list != null && list.size > 0) list[0] else ""
    }

    fun applyRule(
        content: String,
        rule: String,
        helper: VarHelper?,
        errorListener: StateRecorder
    ): List<String>? {
        // These two exact rules return the content untouched, without tokenizing or any step.
        if (rule == ".all()" || rule == ".q()") {
            return arrayListOf(content)
        }
        if (rule.startsWith(".")) {
            // Errors thrown while tokenizing or running steps are recorded along with the rule and
            // the content, and the caller gets null instead of an exception.
            try {
                return RuleRunner(content, rule, helper).run()
            } catch (ex: Exception) {
                errorListener.addRecord("解析E2出错", ex.toString(), "处理规则：" + rule + "\n\n欲处理内容：" + content)
            }
            return null
        }
        val list = ArrayList<String>()
        if (rule.startsWith("js=")) {
            // The script is the text after the three-character prefix, so "js=abc" runs "abc". A
            // null script result makes the whole call return null instead of an empty list.
            val result = JsUtils(content, helper, errorListener).runScript(rule.substring(3))
            if (result != null) {
                list.add(result)
            } else {
                return null
            }
        } else {
            // A rule that neither starts with "." nor "js=" is the value itself; for example, rule
            // "hello" yields ["hello"].
            list.add(rule)
        }
        return list
    }

    /**
     * The selector is either a range "start,end" or a single index; "##" and the full-width comma
     * also act as the separator. A range keeps indexes in [start, end), and an empty start means
     * 0. For example, with five items ",-1" gives end -1+5=4 and keeps items 0 to 3. A single
     * index of -1 picks the last item.
     */
    @Throws(Exception::class)
    private fun selectItems(list: List<String>, selector: String): List<String> {
        val text = selector.replace("##", ",").replace("，", ",")
        val result = ArrayList<String>()
        if (text.contains(",")) {
            val startText = substringBefore(text, ",")!!
            val endText = substringAfter(text, ",")!!
            val start = if (startText.isNotEmpty()) Integer.parseInt(startText) else 0
            var end = if (endText.isNotEmpty()) Integer.parseInt(endText) else 0
            // An end of 0 or below counts from the list end, so an empty end in "2," becomes the
            // list size and keeps items 2 to the last.
            if (end < 1) {
                end += list.size
            }
            Elements()
            list.forEachIndexed { index, item ->
                if (index >= start && index < end) {
                    result.add(item)
                }
            }
        } else {
            var index = toInt(text)
            if (index == -1) {
                index = list.size - 1
            }
            // An index beyond the size falls back to 0. An index equal to the size, or any
            // negative index other than -1, still reaches the throw below. With three items, "5"
            // selects item 0, but "3" throws.
            if (list.size < index) {
                index = 0
            }
            if (index >= list.size || index < 0) {
                throw Exception("[ .i($text) ] 欲取位置[$index]大于实际内容长度[${list.size}] ")
            }
            result.add(list[index])
        }
        return result
    }

    /**
     * Finds every match of the pattern in value, using MULTILINE mode. Each match is recorded as
     * its whole text followed by its groups. With groupZero set, the result is the groups of the
     * first match, without the whole-match text. Otherwise it is the whole text of every match.
     * For example, with "(\d+)-(\d+)" on "1-2 3-4", groupZero gives ["1","2"] and otherwise
     * ["1-2","3-4"]. Null is returned when the pattern is null, when value or pattern is empty, or
     * when nothing matched.
     */
    private fun matchGroups(
        value: String,
        regText: String?,
        groupZero: Boolean
    ): List<String>? {
        if (regText != null) {
            // Escaped backslashes and parentheses are swapped for markers and then restored
            val reg = regText.replace("\\\\", "qosdfweix8").replace("\\(", "uu89xsdlow")
                .replace("\\)", "oo00pxsfwe").replace("qosdfweix8" + Regex("uu89xsdlow"), "uu89xsdlow")
                .replace("qosdfweix8" + Regex("oo00pxsfwe"), "oo00pxsfwe").replace("oo00pxsfwe", "\\)")
                .replace("uu89xsdlow", "\\(").replace("qosdfweix8", "\\\\")
            val arrayList = ArrayList<String>()
            val arrayList2 = ArrayList<ArrayList<String>>()
            if (!StringHelper.isEmptyText(value) && !StringHelper.isEmptyText(reg)) {
                val m = Pattern.compile(reg, Pattern.MULTILINE).matcher(value)
                // A group that did not take part in a match (null) ends the whole search. That
                // match is dropped, and only the matches recorded before it are kept.
                outer@ while (m.find()) {
                    val groups = ArrayList<String>()
                    groups.add(m.group())
                    var i = 0
                    val c = m.groupCount()
                    while (i < c) {
                        i++
                        groups.add(m.group(i) ?: break@outer)
                    }
                    arrayList2.add(groups)
                }
            }
            if (arrayList2.size == 0) {
                return null
            }
            if (groupZero) {
                arrayList.addAll(arrayList2[0])
                if (arrayList.size > 0) {
                    // Removes the whole-match entry so that only the capture groups remain.
                    arrayList.removeAt(0)
                }
            } else {
                val it = arrayList2.iterator()
                while (it.hasNext()) {
                    val next = it.next()
                    if (next.size >= 1) {
                        arrayList.add(next[0])
                    }
                }
            }
            return arrayList
        }
        return null
    }

    /**
     * Holds the state of one rule evaluation. "values" is the working list that each step reads
     * and replaces; it starts as the content. "results" gathers the output. "mode" is set to 1 by
     * ix/xu and to 2 by c/tx; it only matters at the end of run(), where mode 1 adds the final
     * values as separate items. "stopped" is set by .or() to skip the remaining steps.
     */
    class RuleRunner(val content: String, val rule: String, val helper: VarHelper?) {
        var stopped: Boolean = false
        var mode: Int = 0
        val results: java.util.ArrayList<String> = java.util.ArrayList<String>()
        val values: java.util.ArrayList<String> = java.util.ArrayList<String>()

        @Throws(Exception::class)
        fun run(): List<String>? {
            // A blank rule gives null, not an empty list.
            if (StringHelper.isBlankText(this.rule)) {
                return null
            }
            // Counts the steps read so far; the jz family uses it to tell whether it is the first
            // step.
            var i = 0
            this.stopped = false
            this.results.clear()
            this.values.clear()
            this.values.add(this.content)
            val tokenizer = RuleTokenizer(this.rule)
            while (true) {
                val rule = tokenizer.nextRule()
                if (rule == null) {
                    break
                }
                i++
                if (this.stopped) {
                    break
                }
                try {
                    val key = rule.getKey()
                    when (key) {
                        "ix", "xu" -> {
                            // Moves every current value into results as its own item and starts
                            // again from the original content; mode 1 makes the final values
                            // separate items too.
                            this.mode = 1
                            this.results.addAll(this.values)
                            this.values.clear()
                            this.values.add(this.content)
                        }
                        "jz", "jz2", "get0", "get1" -> {
                            // As the first step, the step's value is the URL. Later, a non-empty
                            // value is the URL, and the current first value is joined onto the
                            // results first. An empty value takes the current first value as the
                            // URL. An empty values list makes get(0) throw, which the catch below
                            // handles.
                            if (i == 1) {
                                this.values.clear()
                            } else if (rule.getValue() != "") {
                                appendToResults(this.values.get(0))
                            } else {
                                rule.setValue(this.values.get(0))
                            }
                            this.values.clear()
                            // A failed fetch throws, so the step either ends the run or, if
                            // ".or()" follows, falls through to the alternative.
                            val html = fetchHtml(rule.getValue()) ?: throw Exception("无法加载网络内容，目标地址：" + rule.getValue())
                            this.values.add(html)
                        }
                        "or" -> {
                            // A non-empty first value means this branch succeeded, so later steps
                            // are skipped. Otherwise the values reset to the content and the steps
                            // after .or() run. For ".css(a).or().css(b)", css(b) runs only when
                            // css(a) left an empty first value.
                            if (this.values.size >= 1 && this.values.get(0) != "") {
                                this.stopped = true
                            } else {
                                this.stopped = false
                                this.values.clear()
                                this.values.add(this.content)
                            }
                        }
                        "st", "it" -> {
                            // Appends the step's value to each item and joins all items into one.
                            // For example, ["a","b"] with ".st(,)" becomes ["a,b,"].
                            val combined = this.values.joinToString("") { it + rule.getValue() }
                            this.values.clear()
                            this.values.add(combined)
                        }
                        "var", "vx" -> {
                            mergeFirstValue()
                            this.values.clear()
                            // When there is no helper, or it returns null, the value becomes an
                            // empty string.
                            this.values.add(this.helper?.getVar(rule.getValue()) ?: "")
                        }
                        "c", "tx" -> {
                            this.mode = 2
                            // The pending first value and the step's literal text are both joined
                            // onto the last result, so ".css(x).tx(-)" adds the css output
                            // followed by "-". Values then restart from the content for the next
                            // part.
                            mergeFirstValue()
                            if (rule.getValue() != "") {
                                appendToResults(rule.getValue())
                            }
                            this.values.clear()
                            this.values.add(this.content)
                        }
                        "i" -> {
                            val selected = selectItems(this.values, rule.getValue())
                            this.values.clear()
                            this.values.addAll(selected)
                        }
                        "ij" -> { this.values.add(rule.getValue()) }
                        "il" -> {
                            // Regex.matches needs the whole item to match, not a part of it. "il"
                            // keeps the items that match, and "is" below drops them.
                            val filtered = this.values.filter { Regex(rule.getValue()).matches(it) }
                            this.values.clear()
                            this.values.addAll(filtered)
                        }
                        "is" -> {
                            val filtered = this.values.filter { !Regex(rule.getValue()).matches(it) }
                            this.values.clear()
                            this.values.addAll(filtered)
                        }
                        else -> {
                            // Any other key works on the current first value, except dx, which
                            // uses all values. A null or empty result becomes [""], so later steps
                            // always find an item at index 0.
                            val result = applyFunction(rule)
                            this.values.clear()
                            if (result != null) {
                                this.values.addAll(result)
                            }
                            if (this.values.size == 0) {
                                this.values.add("")
                            }
                        }
                    }
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    // The tokenizer has already moved past the failing step, so this checks only
                    // the text after it. If ".or()" comes later, the failure is ignored and values
                    // become [""], which makes that .or() fall back to the content. Otherwise the
                    // error is thrown again, carrying the original exception's text as its
                    // message.
                    if (!tokenizer.remaining.contains(".or()")) {
                        throw Exception(e2.toString())
                    }
                    this.values.clear()
                    this.values.add("")
                }
            }
            // With mode other than 1, only the first remaining value is joined onto the last
            // result and any other values are dropped. With no results yet, the whole value list
            // is returned. In mode 1, every value is appended as its own item. Values still
            // holding just the untouched content add nothing.
            if (this.mode != 1) {
                if (this.results.size == 0) {
                    return this.values
                }
                // For example, results ["A"] and values ["B"] end as ["AB"].
                if (this.values.size > 0 && this.values[0] != this.content) {
                    val last = this.results.size - 1
                    val existing = this.results[last]
                    val addition = this.values[0]
                    this.results[last] = existing + addition
                }
            } else if (!(this.values.size == 1 && this.values[0] == this.content)) {
                this.results.addAll(this.values)
            }
            return this.results
        }

        /**
         * Reads the rule one ".key(value)" step at a time from "remaining", which shrinks after
         * each step. Only the whole rule is trimmed, so each later step must begin right after the
         * previous ")" with a ".".
         */
        class RuleTokenizer(private val original: String) {
            private var position = 0
            var remaining: String = original.trim()

            @Throws(Exception::class)
            fun nextRule(): TemplateRule? {
                if (this.remaining.isEmpty()) {
                    return null
                }
                val rule = TemplateRule()
                if (this.remaining.substring(0, 1) != ".") {
                    throw Exception("未发现函数起始符 [ . ] ： " + this.remaining + '\n')
                }
                val parenIndex = this.remaining.indexOf("(")
                if (parenIndex == -1) {
                    throw Exception("代码无法识别 [ " + this.remaining + " ] ")
                }
                rule.setKey(this.remaining.substring(1, parenIndex))
                this.position += parenIndex + 1
                this.remaining = this.remaining.substring(parenIndex + 1)
                // A value written as "@@...@@)" may contain unescaped ")" characters:
                // ".css(@@a:has(b)@@)" gives the value "a:has(b)". This needs more than five
                // characters after "(", such as "@@x@@)". If no closing "@@)" is found, plain
                // scanning follows and the "@@" stays in the value.
                if (this.remaining.length > 5 && this.remaining.substring(0, 2) == "@@") {
                    var atIndex = 2
                    var closeIndex = -1
                    while (true) {
                        atIndex = this.remaining.indexOf("@@)", atIndex)
                        if (atIndex == -1) {
                            break
                        }
                        if (!isEscaped(this.remaining, atIndex)) {
                            closeIndex = atIndex
                            break
                        }
                        // Steps past an escaped "@@)" so the search can find a later one.
                        atIndex++
                    }
                    if (closeIndex != -1) {
                        rule.setValue(this.remaining.substring(2, closeIndex))
                        this.position = closeIndex + 3
                        this.remaining = this.remaining.substring(closeIndex + 3)
                        return rule
                    }
                }
                var scanIndex = 0
                while (true) {
                    scanIndex = this.remaining.indexOf(")", scanIndex)
                    if (scanIndex == -1) {
                        break
                    }
                    if (!isEscaped(this.remaining, scanIndex)) {
                        break
                    }
                    scanIndex++
                }
                if (scanIndex == -1) {
                    throw Exception("找不到结束符 [ ) ] " + this.remaining)
                }
                rule.setValue(this.remaining.substring(0, scanIndex))
                this.position = scanIndex + 1
                this.remaining = this.remaining.substring(scanIndex + 1)
                return rule
            }

            // A character is escaped when an odd number of backslashes precede it
            private fun isEscaped(code: String, index: Int): Boolean {
                var backslashIndex = index - 1
                var backslashes = 0
                // For example, in "a\\)" two backslashes come before ")", an even count, so the
                // ")" closes the value.
                while (backslashIndex >= 0 && code.substring(backslashIndex, backslashIndex + 1) == "\\") {
                    backslashes++
                    backslashIndex--
                }
                return backslashes % 2 == 1
            }
        }

        /**
         * Parses the text as HTML and reads an attribute of the first element in the body. For key
         * "a" the step's value names the attribute; for "href" and "src" the key itself is the
         * attribute and the value is ignored. A missing or empty attribute gives null.
         */
        private fun attrOf(html: String, rule: TemplateRule): List<String>? {
            val document = Jsoup.parse(html).body()
            if (document.children().size != 0) {
                val attr = if (rule.getKey() == "a") rule.getValue() else rule.getKey()
                val value = document.child(0).attr(attr)
                if (!StringHelper.isEmptyText(value)) {
                    return ArrayList<String>().apply { add(value) }
                }
            }
            return null
        }

        @Throws(Exception::class)
        private fun transformText(input: String, rule: TemplateRule): List<String>? {
            var content: String = input
            val valueText = rule.getValue()
            when (rule.getKey()) {
                "n" -> content = ""
                "t" -> content = content.replace("<(/|)\\w+[^>]*>".toRegex(), "")
                "ct", "tj" -> content = content + valueText
                "dn" -> {
                    var handled: Boolean = false
                    if (!valueText.contains(",")) {
                        if (valueText == "md5") {
                            content = AppUtils2.md5(content)
                            handled = true
                        } else if (valueText == "base64" || valueText == "64") {
                            content = String(android.util.Base64.decode(content.toByteArray(charset("UTF-8")), 0), charset("UTF-8"))
                            handled = true
                        }
                    } else {
                        val method = substringBefore(valueText, ",")
                        val parts = valueText.split(",")
                        if (parts.size == 6) {
                            val charset = if (parts[3].isNotEmpty()) parts[3] else "utf-8"
                            if (method == "3des") {
                                cipherOp(content, parts, "DESede", charset, parts[4] == "hex", false)
                            } else if (method == "des") {
                                cipherOp(content, parts, "DES", charset, parts[4] == "hex", false)
                            } else if (method == "aes") {
                                cipherOp(content, parts, "AES", charset, parts[4] == "hex", false)
                            }
                        }
                    }
                    // An unknown charset name is printed and the text is left unchanged.
                    // URLDecoder throws IllegalArgumentException for bad "%" escapes; that is not
                    // caught here and reaches run().
                    if (!handled && !StringHelper.isEmptyText(content)) {
                        try {
                            content = URLDecoder.decode(content, valueText)
                        } catch (ex: UnsupportedEncodingException) {
                            ex.printStackTrace()
                        }
                    }
                }
                "en" -> {
                    var handled: Boolean = false
                    if (!valueText.contains(",")) {
                        if (valueText == "md5") {
                            content = AppUtils2.md5(content)
                            handled = true
                        } else if (valueText == "base64" || valueText == "64") {
                            content = String(android.util.Base64.encode(content.toByteArray(charset("UTF-8")), 0), charset("UTF-8"))
                            handled = true
                        }
                    } else {
                        val index = substringBefore(valueText, ",")
                        val parts = valueText.split(",")
                        if (parts.size == 6) {
                            val charset = if (parts[3].isNotEmpty()) parts[3] else "utf-8"
                            if (index == "3des") {
                                cipherOp(content, parts, "DESede", charset, parts[4] == "hex", true)
                            } else if (index == "des") {
                                cipherOp(content, parts, "DES", charset, parts[4] == "hex", true)
                            } else if (index == "aes") {
                                cipherOp(content, parts, "AES", charset, parts[4] == "hex", true)
                            }
                        }
                    }
                    // Any URL-encoding failure, such as an unknown charset, is ignored and the
                    // text is kept. For example, ".en(utf-8)" turns "a b" into "a+b".
                    if (!handled) {
                        try {
                            content = URLEncoder.encode(content, valueText)
                        } catch (ignored: Exception) {}
                    }
                }
                "ty" -> content = substringAfter(content, valueText) ?: ""
                "tz" -> content = substringBefore(content, valueText) ?: ""
                "ty2" -> content = substringAfterLast(content, valueText) ?: ""
                "tz2" -> content = substringBeforeLast(content, valueText) ?: ""
                "tzc" -> {
                    // Keeps the first n characters, so "abcdef" with ".tzc(3)" gives "abc" and
                    // ".tzc2(3)" gives "def". A length of 0, or a text that is not longer than n,
                    // leaves it unchanged.
                    val length = toInt(valueText)
                    if (length != 0 && content.length > length) {
                        content = content.substring(0, length)
                    }
                }
                "tzc2" -> {
                    val length = toInt(valueText)
                    if (length != 0 && content.length > length) {
                        content = content.substring(content.length - length)
                    }
                }
                "th", "th2" -> {
                    // The value is split at its first "##" that is not escaped by an odd number of
                    // backslashes. The left part is replaced by the right part, as plain text, not
                    // a regex, so ".th(foo##bar)" turns "foo1" into "bar1". Without such a "##",
                    // every occurrence of the whole value is removed.
                    var trimStart = -1
                    var start = 0
                    while (true) {
                        start = valueText.indexOf("##", start)
                        if (start == -1) {
                            break
                        }
                        var backslashes = 0
                        var backslashIndex = start - 1
                        while ((if (backslashIndex >= 0) valueText.substring(backslashIndex, backslashIndex + 1) else "") == "\\") {
                            ++backslashes
                            --backslashIndex
                        }
                        if (backslashes % 2 != 1) {
                            trimStart = start
                            break
                        }
                        ++start
                    }
                    if (trimStart == -1) {
                        content = content.replace(valueText, "")
                    } else {
                        val leftTrim = valueText.substring(0, trimStart)
                        val rightTrim = valueText.substring(trimStart + 2)
                        content = content.replace(leftTrim, rightTrim)
                    }
                }
                "tsk" -> content = content.trim()
                "md5" -> content = AppUtils2.md5(content)
                "dn64" -> content = String(android.util.Base64.decode(content.toByteArray(charset("UTF-8")), 0), charset("UTF-8"))
                "en64" -> content = String(android.util.Base64.encode(content.toByteArray(charset("UTF-8")), 0), charset("UTF-8"))
                "html" -> {
                }
                "time" -> {
                    // An empty value gives the current time in milliseconds, "13" does too, and
                    // "10" gives seconds. Any other value is a SimpleDateFormat pattern. A 10- or
                    // 13-character text is read as epoch seconds or milliseconds; 10 digits are
                    // multiplied by 1000, and non-digits throw. Any other text formats the current
                    // time.
                    content = if (valueText.isEmpty() || (valueText.length == 2 && (valueText == "13" || valueText == "10"))) {
                        var timeMs = System.currentTimeMillis()
                        if (valueText == "10") timeMs /= 1000
                        timeMs.toString()
                    } else if (content.length == 10 || content.length == 13) {
                        var numericTime = content.toLong()
                        if (content.length == 10) numericTime *= 1000
                        SimpleDateFormat(valueText).format(Date(numericTime))
                    } else {
                        SimpleDateFormat(valueText).format(Date(System.currentTimeMillis()))
                    }
                }
                "vj", "invar" -> content = content + (helper?.getVar(valueText) ?: "")
                else -> content = ""
            }
            // Trimming comes after every branch, so ".n()" and unknown keys always end as null.
            content = content.trim()
            return if (content.isEmpty()) {
                null
            } else {
                ArrayList<String>().apply { add(content) }
            }
        }

        // The cipher result is not kept; the text still goes through URL coding afterwards
        private fun cipherOp(content: String, parts: List<String>, transform: String, charsetName: String, isHex: Boolean, isEncrypt: Boolean) {
            // The comma value is laid out as method, cipher mode string, IV, charset, "hex" or
            // not, and key. The IV and key are the UTF-8 bytes of their texts, and the charset
            // applies only to the content.
            val encoding = parts[1]
            val ivStr = parts[2]
            val iv = ivStr.toByteArray(charset("UTF-8"))
            val keyStr = parts[5]
            val key = keyStr.toByteArray(charset("UTF-8"))
            if (isEncrypt) {
                val encrypted = StringHelper.cipher(
                    content.toByteArray(Charset.forName(charsetName)),
                    iv,
                    transform,
                    encoding,
                    key,
                    true
                )
                if (isHex) CodecUtils.bytesToHexString(encrypted) else CodecUtils.bytesToBase64(encrypted).toString()
            } else if (isHex) {
                StringHelper.cipher(CodecUtils.hexToBytes(content), iv, transform, encoding, key, false).toString()
            } else {
                StringHelper.cipher(CodecUtils.bytesToHex(content.toByteArray(Charset.forName(charsetName))), iv, transform, encoding, key, false).toString()
            }
        }

        /**
         * Sends a GET request with a 10-second timeout and accepts any content type, so non-HTML
         * replies are parsed too. It returns the document re-serialized as HTML. A bad URL or any
         * request failure gives null, which the jz steps turn into an exception.
         */
        private fun fetchHtml(url: String): String? {
            val connection: Connection
            try {
                connection = Jsoup.connect(url).timeout(10000)
            } catch (ignored: Exception) {
                return null
            }
            return try {
                connection.ignoreContentType(true)
                connection.get().html()
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
        }

        @Throws(Exception::class)
        private fun applyFunction(rule: TemplateRule): List<String>? {
            if (this.values.size < 1) {
                return null
            }
            val current = this.values[0]
            when (rule.getKey()) {
                "a", "href", "src" -> return attrOf(current, rule)
                "byt", "bytt" -> {
                    val matches = ArrayList<String>()
                    // Keeps, as outer HTML, each element in the body whose own text (not its
                    // children's) contains a match of the value's regex.
                    val elements = Jsoup.parse(current).body().getElementsMatchingOwnText(rule.getValue())
                    for (element in elements) {
                        matches.add(element.toString())
                    }
                    return matches
                }
                "css", "get" -> {
                    val selector = rule.getValue()
                    try {
                        val selected = ArrayList<String>()
                        // An empty selector passes the text through unchanged. A selector that
                        // fails to parse is printed and gives null, so values become [""].
                        if (StringHelper.isEmptyText(selector)) {
                            selected.add(current)
                        } else {
                            val elements = Jsoup.parse(current).select(selector)
                            for (element in elements) {
                                selected.add(element.toString())
                            }
                        }
                        return selected
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return null
                    }
                }
                "xml" -> {
                    val selector = rule.getValue()
                    try {
                        val elements = ArrayList<String>()
                        if (StringHelper.isEmptyText(selector)) {
                            elements.add(current)
                        } else {
                            // Uses the XML parser, so the tree is taken as written, without the
                            // HTML document structure added around it. The outer markup of each
                            // match is kept.
                            val iterator = Jsoup.parse(
                                current,
                                "",
                                Parser(XmlTreeBuilder())
                            ).select(selector).iterator()
                            while (iterator.hasNext()) {
                                elements.add(iterator.next().outerHtml())
                            }
                        }
                        return elements
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        return null
                    }
                }
                "json" -> {
                    val key = rule.getValue()
                    val results = ArrayList<String>()
                    var jsonSource = current
                    // Text over ten characters that starts with "<" has its tags stripped first,
                    // so JSON inside a markup wrapper can still be parsed.
                    if (current.length > 10) {
                        val first = current.substring(0, 1)
                        if (first == "<") {
                            jsonSource = current.replace("<(/|)\\w+[^>]*>".toRegex(), "")
                        }
                    }
                    val array: JSONArray
                    // With no key, the whole text must be a JSON array; if it is not, the result
                    // is null.
                    if (StringHelper.isEmptyText(key)) {
                        try {
                            array = JSONArray(jsonSource)
                        } catch (ex: Exception) {
                            return null
                        }
                    } else {
                        val obj: JSONObject
                        try {
                            // With a key, text that is not a JSON object throws, with the source
                            // in the message, instead of returning null.
                            obj = JSONObject(jsonSource)
                        } catch (ex: Exception) {
                            throw Exception("无法将其转换为JSON对象：$jsonSource\n$ex")
                        }
                        // A missing key, or a JSON null value, gives null.
                        if (obj.isNull(key)) {
                            return null
                        }
                        var jsonArray: JSONArray? = try {
                            obj.getJSONArray(key)
                        } catch (ignored: Exception) {
                            null
                        }
                        // A value that is not an array is read with getString as a single item; if
                        // that fails, the result is null. For example, {"a":[1,2]} gives ["1","2"]
                        // and {"a":"x"} gives ["x"].
                        if (jsonArray == null) {
                            jsonArray = try {
                                JSONArray().apply {
                                    put(obj.getString(key))
                                }
                            } catch (ex: Exception) {
                                return null
                            }
                        }
                        array = jsonArray!!
                    }
                    try {
                        val count = array.length()
                        var index = 0
                        while (index < count) {
                            results.add(array.get(index).toString())
                            index++
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    return results
                }
                "z", "zz" -> return matchGroups(current, rule.getValue(), false)
                "z2", "zz2" -> return matchGroups(current, rule.getValue(), true)
                "d", "e", "n", "t", "ct", "dn", "en", "th", "tj", "tv", "ty", "tz", "vj", "md5", "th2", "tsk", "ty2", "tz2", "tzc", "dn64", "en64", "html", "time", "tzc2", "invar" -> return transformText(current, rule)
                "dx" -> {
                    // The only function that works on the whole list, reversing the order of all
                    // values.
                    val reversed = this.values.reversed()
                    return ArrayList<String>().apply { addAll(reversed) }
                }
                "fg" -> {
                    val reg = rule.getValue()
                    // An empty value splits on newlines. Otherwise the value is a regex, and a
                    // limit of 0 means no limit, with trailing empty pieces kept. For example,
                    // "a,b," split on "," gives ["a","b",""].
                    return if (reg == "") {
                        ArrayList<String>().apply { addAll(current.split("\n")) }
                    } else ArrayList<String>().apply { addAll(Regex(reg).split(current, 0)) }
                }
                else -> throw Exception("未知的函数" + rule.getKey())
            }
        }

        /**
         * Joins the first value onto the results unless it is empty or still equal to the original
         * content, so a branch that changed nothing adds no copy of the input.
         */
        private fun mergeFirstValue() {
            if (this.values.size != 0) {
                val value = this.values[0]
                if (value.isNotEmpty() && value != this.content) {
                    appendToResults(value)
                }
            }
        }

        /**
         * Joins the value onto the last result instead of adding a new item; only an empty results
         * list gets a new entry. For example, ["a"] plus "b" becomes ["ab"], so only ix/xu create
         * extra items.
         */
        private fun appendToResults(value: String) {
            if (this.results.size >= 1) {
                val lastIndex = this.results.size - 1
                val existing = this.results[lastIndex]
                this.results[lastIndex] = existing + value
            } else {
                this.results.add(value)
            }
        }
    }
}
