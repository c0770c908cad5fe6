/*
 * Turns ad-filter rule text into numeric codes. Every encoder starts with a two-digit kind code:
 * 10 for IPs, 11 for domains, 12 to 15 chosen by the caller, and 21 to 23 for URL prefixes. It
 * then appends two-digit codes from encodeChar and encodeLength. encodeWord is the shared core: it
 * builds 12 digits from a word's length and a few characters near its end and middle, so different
 * words can share a code. extractDomain and extractRuleTokens cut substrings out of rule text. The
 * object holds no state, so calls can come in any order.
 */
package app.ad.filter

import app.ui.StringUtils as StringUtil
import java.util.regex.Pattern

object UrlHashEncoder {
    /**
     * 十进制编码 URL 规则。
     * 开头 2 位代表规则前缀类型（||、http://、https://），其后为特征词的编码。
     * 特征词过短或包含通配符时返回 null。
     */
    @JvmStatic
    fun encodeUrlPattern(text: String) : String? {
        // The feature is the text before the first '.'. When that lookup yields null, it falls
        // back to the text before '^'.
        val domain = StringUtil.substringBefore(text, ".") ?: StringUtil.substringBefore(text, "^") ?: return null
        val sb = StringBuilder()
        val type: Int
        val feature: String
        if (domain.startsWith("||")) {
            type = 21
            feature = domain.substring(2)
        } else {
            val domain1 = if (domain.startsWith("|"))
                domain.substring(1)
            else
                domain
            if (domain1.startsWith("http://") || domain1.startsWith("|http://")) {
                type = 23
                feature = domain1.substring(7)
            } else if (domain1.startsWith("https://") || domain1.startsWith("|https://")) {
                type = 22
                feature = domain1.substring(8)
            } else {
                return null
            }
        }
        //种类
        sb.append(type)
        // This guard is required because encodeWord throws on words shorter than two characters.
        // For example, "||ads.example.com" gives feature "ads", and the result is "21" +
        // "032813131028".
        if (feature.length < 2 || feature.contains("*") || feature.contains("^")) return null
        //特征词
        sb.append(encodeWord(feature))
        return sb.toString()
    }

    /**
     * encodeCode12 to encodeCode15 differ only in the kind prefix placed before the 12-digit
     * encodeWord result. The text needs at least two characters.
     */
    @JvmStatic
    fun encodeCode12(text: String) : String {
        return ("12" + encodeWord(text))
    }

    @JvmStatic
    fun encodeCode13(text: String) : String {
        return ("13" + encodeWord(text))
    }

    @JvmStatic
    fun encodeCode14(text: String) : String {
        return ("14" + encodeWord(text))
    }

    @JvmStatic
    fun encodeCode15(text: String) : String {
        return ("15" + encodeWord(text))
    }

    @JvmStatic
    fun extractDomain(text: String) : String? {
        // Group 2 is a label, an optional .com/.cn/.org, then a letter suffix. It must be preceded
        // by the start, '.', '/' or "||", and followed by the end, '/', '^', ':' or '%'. For
        // "||ads.example.com^", the first attempt fails at the '.' after "example", so the result
        // is "example.com".
        val pattern = Pattern.compile("(^|\\.|/|\\|\\|)([a-zA-Z-0-9]+(\\.(com|cn|org))?\\.[a-z]+)($|/|\\^|:|%)", Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(text)
        if (matcher.find()) {
            return matcher.group(2)
        }
        return null
    }

    @JvmStatic
    fun ipAddressToLong(ip: String) : Long {
        val parts = ip.split(".")
        val sb = StringBuilder()
        //种类
        sb.append("10")
        //四段的首字符编码 + 前三段的末字符编码
        sb.append(encodeChar(parts[0].substring(0, 1)))
        sb.append(encodeChar(parts[1].substring(0, 1)))
        sb.append(encodeChar(parts[2].substring(0, 1)))
        sb.append(encodeChar(parts[3].substring(0, 1)))
        sb.append(encodeChar(parts[0].substring(parts[0].length - 1, parts[0].length)))
        sb.append(encodeChar(parts[1].substring(parts[1].length - 1, parts[1].length)))
        sb.append(encodeChar(parts[2].substring(parts[2].length - 1, parts[2].length)))
        return sb.toString().toLong()
    }

    @JvmStatic
    fun domainToLong(domain: String) : Long {
        val sb = StringBuilder()
        // Only the first two parts are read; more parts only switch the type code to "01". An
        // empty first part throws. For example, "example.com" becomes 1100070314221422.
        val ip = domain.split(".")
        //种类
        sb.append("11")
        //域名类型
        sb.append(if (ip.size == 2) "00" else "01")
        //第一部分长度
        sb.append(encodeLength(ip[0]))
        //第二部分长度
        sb.append(encodeLength(if (ip.size > 1) ip[1] else ip[0]))
        //第一部分首部
        sb.append(encodeChar(ip[0].substring(0, 1)))
        //第一部分中部
        sb.append(encodeChar(ip[0].substring(ip[0].length / 2, ip[0].length / 2 + 1)))
        //第一部分尾部
        sb.append(encodeChar(ip[0].substring(ip[0].length - 1, ip[0].length)))
        //第二部分尾部，没有第二部分时使用第一部分长度
        if (ip.size > 1) {
            sb.append(encodeChar(ip[1].substring(ip[1].length - 1, ip[1].length)))
        }else{
            // With no second part, the first part's length fills this slot so the result stays 16
            // digits.
            sb.append(encodeLength(ip[0]))
        }
        return sb.toString().toLong()
    }

    /**
     * 将单个字符编码为两位数字，未知字符编码为 43
     */
    private fun encodeChar(char: String): String {
        // Matching is case-sensitive, so uppercase letters and any unlisted character fall to
        // "43". Every result has exactly two digits.
        return when (char) {
            "0", "1", "2", "3", "4", "5", "7", "8", "9" -> ("0" + char)
            "a" -> "10"
            "b" -> "11"
            "c" -> "12"
            "d" -> "13"
            "e" -> "14"
            "f" -> "15"
            "g" -> "16"
            "h" -> "17"
            "i" -> "18"
            "j" -> "19"
            "k" -> "20"
            "l" -> "21"
            "m" -> "22"
            "n" -> "23"
            "o" -> "24"
            "p" -> "25"
            "q" -> "26"
            "r" -> "27"
            "s" -> "28"
            "t" -> "29"
            "u" -> "30"
            "v" -> "31"
            "w" -> "32"
            "x" -> "33"
            "y" -> "34"
            "z" -> "35"
            "+" -> "36"
            "-" -> "37"
            ":" -> "38"
            "!" -> "39"
            "&" -> "40"
            "_" -> "41"
            "=" -> "42"
            else -> "43"
        }
    }

    /**
     * 两位数的长度编码
     */
    private fun encodeLength(str: String) : String {
        val length = str.length
        // Lengths 0 to 9 are zero-padded, and anything above 99 is capped at "99", so the output
        // is always two digits.
        return if (length < 10) {
            "0" + length
        } else if (length > 99) {
            "99"
        } else {
            length.toString()
        }
    }

    /**
     * 基于字符串长度及尾部、中部的字符编码单词，编码后为 12 个字符。
     * 编码后将失去词语本来的顺序、内容
     */
    @JvmStatic
    fun encodeWord(word: String): String {
        val sb = StringBuilder()
        sb.append(encodeLength(word))
        // The code is made of length, last char, second-to-last char, middle char, char before the
        // middle, and char after the middle. That is six two-digit codes, 12 digits in total.
        sb.append(encodeChar(word.substring(word. length -1)))
        sb.append(encodeChar(word.substring(word. length -2, word. length -1)))
        var mid = word.length / 2
        var part = encodeChar(word.substring(mid, mid + 1))
        sb.append(part)
        var prev = if (mid == 0) word.substring(mid, mid + 1) else word.substring(mid - 1, mid)
        sb.append(encodeChar(prev))
        // This holds only for two-character words (mid = 1), where mid + 1 would run past the end.
        // The second-to-last char is used instead.
        if (mid == word.length - 1) {
            part = word.substring(word.length - 2, word.length - 1)
            sb.append(encodeChar(part))
        } else {
            part = word.substring(mid + 1, mid + 2)
            sb.append(encodeChar(part))
        }
        return sb.toString()
    }

    /**
     * 按分隔符将规则分割为词组，词组长度至少是 3 个字符。
     */
    @JvmStatic
    fun extractRuleTokens(rule: String): MutableList<String> {
        val result: MutableList<String> = ArrayList()
        val splitter = arrayOf("?", "=", "!", "/", "_", "&", "(")

        // Tokens are grouped by splitter order, not by position in the rule, and the same
        // substring may be added more than once.
        for (char0 in splitter) {
            //从 0 开始，查找符号的位置
            var left = 0
            left = rule.indexOf(char0, left)
            while (left != -1) {

                var work0 = left + 1
                work@ while (work0 < rule.length) {
                    val char1 = rule.substring(work0, work0 + 1)

                    var char0c = false
                    for (char2 in splitter) {
                        if (char1 == char2) {
                            char0c = ( work0- left>2 || char1 == char0 && work0-left==1)
                            break
                        }
                    }
                    // Only a splitter at least three positions after left closes a token, and both
                    // splitters are included. For example, "/ad/banner?x" yields "/ad/" and
                    // "/banner?". The trailing "?x" has no closing splitter and is dropped.
                    if (char0c && work0 + 1 - left > 2) {
                        result.add(rule.substring(left, work0 + 1))
                        break@work
                    }

                    work0++
                }

                //查找下一个
                left = rule.indexOf(char0, left + 1)
            }
        }
        // 过滤不合格的词，只保留长度至少为 3 且不含通配符的词
        var i = 0
        // The index advances only when the token is kept, because removeAt shifts the next token
        // into slot i.
        while (result.size > i) {
            if (result[i].length >= 3 && !result[i].contains("*")
                && !result[i].contains("^") && !result[i].contains("\\")) {
                i++
            } else {
                result.removeAt(i)
            }
        }
        return result
    }
}
