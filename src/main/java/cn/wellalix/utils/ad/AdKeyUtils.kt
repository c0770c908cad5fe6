/*
 * Pulls tokens out of filter-rule text marked with ||, | and ^ (IPs, domains, ports,
 * separator-bounded keywords, slash fragments and http/https/|| prefixes), using regular
 * expressions and character scans, and turns each into a key made only of digits. Each key starts
 * with a two-digit kind prefix from the Int constants, then adds two-digit codes from
 * getLengthSign and getWordSign for a length and chosen characters. getTextKey is the shared
 * feature builder behind the port, keyword, slash and start keys, while getIpKey and getYuMingKey
 * use their own layouts and parse to Long. The object holds no state, and each method compiles its
 * Pattern on every call.
 */
package cn.wellalix.utils.ad

import cn.nr19.u.utils.UText
import java.util.regex.Pattern

object AdKeyUtils {

    const val TYPE_R = 0

    const val TYPE_WR = 1

    const val TYPE_E = 2

    const val TYPE_WE = 3

    //普通脚本文件
    const val TYPE_S_SCRIPT = "1"

    //第三方脚本文件
    const val TYPE_S_SCRIPT_F = "2"

    //普通图片文件
    const val TYPE_S_IMAGE = "3"

    //第三方图片文件
    const val TYPE_S_IMAGE_F = "4"

    //普通样式文件
    const val TYPE_S_STYLESHEET = "5"

    //第三方样式文件
    const val TYPE_S_STYLESHEET_F = "6"

    //普通xml类型
    const val TYPE_S_XMLHTTPREQUEST = "7"

    //第三方xml类型
    const val TYPE_S_XMLHTTPREQUEST_F = "8"

    //普通多媒体类型
    const val TYPE_S_OBJECT = "9"

    //第三方多媒体类型
    const val TYPE_S_OBJECT_F = "A"

    //普通子文档类型
    const val TYPE_S_SUBDOCUMENT = "B"

    //第三方子文档类型
    const val TYPE_S_SUBDOCUMENT_F = "C"

    //普通多媒体类型
    const val TYPE_S_MEDIA = "D"

    //第三方多媒体类型
    const val TYPE_S_MEDIA_F = "E"

    const val TYPE_S_THIRD = "F"

    const val TYPE_S_THIRD_F = "G"//第三方

    /**
     * Two-digit kind prefixes that lead each key: 10 IP, 11 domain, 12 port, 13 keyword, 14 and 15
     * slash fragments, 21 to 23 start keys.
     */
    const val DUANKOU = 12

    const val HTTP = 23

    const val HTTPS = 22

    const val HTTPX = 21//前缀没有http 或https

    const val IP = 10

    const val JIE = 13

    const val YUMING = 11

    const val ZUOXIEXIAN = 14

    const val YOUXIEXIAN = 15


    /**
     * 从一个文本中获取第一个ip
     *
     */
    fun getIp(text:String):String?{
        val r = Pattern.compile("(^|\\.|/|\\|\\|)((\\d{1,3}\\.){3}\\d{1,3})($|/|\\^|:)",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        return if(m.find()) m.group(2) else null
    }

    fun getIps(text:String):List<String>{
        val r = Pattern.compile("(^|\\.|/|\\|\\|)((\\d{1,3}\\.){3}\\d{1,3})($|/|\\^|:)",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        val arr = ArrayList<String>()
        // Collects every match in order and returns an empty list when there is none.
        while (m.find()){
            m.group(2)?.let { arr.add(it) }
        }
        return arr
    }

    /**
     * 格式化为规则键
     */
    fun getIpKey(ip:String):Long{
        val key = StringBuilder()
        val ips = ip.split(".")
        key.append(IP)
        //首字符
        key.append(getWordSign(ips[0].substring(0,1)))
        key.append(getWordSign(ips[1].substring(0,1)))
        key.append(getWordSign(ips[2].substring(0,1)))
        key.append(getWordSign(ips[3].substring(0,1)))

        key.append(getWordSign(ips[0].substring(ips[0].length-1,ips[0].length)))
        key.append(getWordSign(ips[1].substring(ips[1].length-1,ips[1].length)))
        key.append(getWordSign(ips[2].substring(ips[2].length-1,ips[2].length)))
        return key.toString().toLong()
    }

    fun getYuMing(text:String):String?{
        // Because the pattern is case-insensitive, [a-z] also matches capitals; the optional
        // .com/.cn/.org lets "a.com.cn" stay whole. For "||ads.example.com^" no match ends at
        // ".example", so the result is "example.com".
        val r = Pattern.compile("(^|\\.|/|\\|\\|)([a-zA-Z-0-9]+(\\.(com|cn|org))?\\.[a-z]+)($|/|\\^|:|%)",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        return if(m.find()) m.group(2) else null
    }

    fun getYuMings(text:String):List<String>{
        val arr = ArrayList<String>()
        // Splitting on '/' first means each piece can only end a match at its end or at '^', ':'
        // or '%', and pieces with no dot are skipped.
        text.split("/").forEach {
            if(!it.contains(".")){
                return@forEach
            }
            val r = Pattern.compile("(^|\\.|/|\\|\\|)([a-zA-Z-0-9]+(\\.(com|cn|org))?\\.[a-z]+)($|/|\\^|:|%)",Pattern.CASE_INSENSITIVE)
            val m = r.matcher(it)
            while (m.find()){
                m.group(2)?.let { arr.add(it) }
            }
        }
        return arr
    }

    /**
     * 把域名转换为键
     */
    fun getYuMingKey(domain:String):Long{
        // "example.com" gives "11" + "00" (two parts) + lengths "07","03" + 'e' 14, middle index 3
        // 'm' 22, last 'e' 14 + last of "com" 22 = 1100070314221422. A single label writes "01"
        // and repeats its length, and an empty first label throws.
        val key = StringBuilder()
        val ips = domain.split(".")
        key.append(YUMING)
        when(ips.size){
            2->key.append("00")
            else->key.append("01")
        }
        key.append(getLengthSign(ips[0]))
        if(ips.size>1) {
            key.append(getLengthSign(ips[1]))
        }else{
            key.append(getLengthSign(ips[0]))
        }
        key.append(getWordSign(ips[0].substring(0,1)))
        key.append(getWordSign(ips[0].substring(ips[0].length/2,ips[0].length/2+1)))
        key.append(getWordSign(ips[0].substring(ips[0].length-1,ips[0].length)))
        if(ips.size>1) {
            key.append(getWordSign(ips[1].substring(ips[1].length-1,ips[1].length)))
        }else{
            key.append(getLengthSign(ips[0]))
        }
        return key.toString().toLong()
    }

    /**
     * 获取字符串端口
     */
    fun getDuanKou(text:String):String?{
        // Group 1 is 2-5 digits after a colon, ending at the end, '/', '^' or ':'; "a.com:8080/"
        // gives "8080".
        val r = Pattern.compile(":(\\d{2,5})($|/|\\^|:)",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        return if(m.find()) m.group(1) else null
    }

    /**
     * 获取所有端口字符串
     */
    fun getDuanKous(text:String):List<String>{
        val r = Pattern.compile(":(\\d{2,5})($|/|\\^|:)",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        val list = ArrayList<String>()
        while (m.find()){
            m.group(1)?.let { list.add(it) }
        }
        return list
    }

    /**
     * 提取端口键
     */
    fun getDuanKouKey(text:String):String{
        // getTextKey needs at least two characters, which a matched port always has; "8080" gives
        // "12040008080000".
        return "$DUANKOU${getTextKey(text)}"
    }

    /**
     * 获取规则中的一段关键字
     */
    fun getJie(rule:String):String?{
        val jie = getJieList(rule)
        // The longest keyword wins, and on a tie the earliest one in list order (by separator,
        // then position) is kept.
        if(jie.isEmpty())return null
        var s = jie[0]
        for(item in jie){
            if(item.length>s.length)s = item
        }
        return s
    }

    /**
     * 获取规则中的所有关键字
     */
    fun getJieList(rule:String):List<String>{
        // For each separator and each place it occurs, the scan goes forward to the first
        // separator at least three positions on and takes the segment including both ends. Closer
        // separators are passed over. "/ad/banner.js?x=1" yields "/ad/" and "/banner.js?", while
        // '?' and '=' find nothing further.
        val list = ArrayList<String>()
        val cs = arrayOf("?", "=", "!", "/", "_", "&", "(")
        cs.forEach { c ->
            var start = rule.indexOf(c,0)
            while (start!=-1){
                var next = start+1
                while (next<rule.length){
                    val current = rule.substring(next,next+1)
                    var rc = false
                    for(cc in cs){
                        if(current == cc){
                            rc = next-start > 2
                            if(!rc&&(current==c)&&next-start==1)rc = true
                            break
                        }
                    }
                    if(rc && next+1-start > 2){
                        list.add(rule.substring(start,next+1))
                        break
                    }
                    next++
                }
                start = rule.indexOf(c,start+1)
            }

        }
        //去掉过短或包含通配符号的关键字
        var i = 0
        // Removing at i without moving on keeps the next element from being skipped.
        while (list.size>i){
            if(list[i].length<3||list[i].contains("*")||list[i].contains("^")||list[i].contains("\\")){
                list.removeAt(i)
                continue
            }
            i++
        }
        return list
    }


    /**
     * 提取关键字键
     */
    fun getJieKey(text:String):String{
        return "$JIE${getTextKey(text)}"
    }

    /**
     * 提取开始键
     *
     */
    fun getKaishiKey(text:String):String?{
        // A null UText.Left result on '.' falls back to '^', and if both are null the method
        // returns null.
        var s = UText.Left(text,".")
        if(s==null)s = UText.Left(text,"^")
        if(s!=null){
            val s2:String
            val key = StringBuilder()
            if(s.startsWith("||")){
                s2 = s.substring(2)
                key.append(HTTPX)
            }else{
                if(s.startsWith("|"))s = s.substring(1)
                if(s.startsWith("http://")||s.startsWith("|http://")){
                    s2 = s.substring(7)
                    key.append(HTTP)
                }else if(s.startsWith("https://")||s.startsWith("|https://")){
                    s2 = s.substring(8)
                    key.append(HTTPS)
                }else{
                    return null
                }
            }
            // The tail must have two or more characters for getTextKey and no wildcard; a tail of
            // "ads" after "||" gives "21032813131028".
            if(s2.length<2)return null
            if(s2.contains("*")||s2.contains("^"))return null
            key.append(getTextKey(s2))
            return key.toString()
        }else{
            return null
        }
    }

    /**
     * 提取左斜线
     */
    fun getZuoXieXian(text: String):String?{
        // Matches '/' plus the next five characters from the class or '.'; "/banner/" gives
        // "/banne".
        val r = Pattern.compile("/([0-9a-z-_]|\\.){5}",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        return if(m.find()) m.group() else null
    }

    /**
     * 提取所有左斜线
     */
    fun getZuoXieXians(text: String):List<String>{
        val r = Pattern.compile("/([0-9a-z-_]|\\.){5}",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        val list = ArrayList<String>()
        while (m.find()){
            list.add(m.group())
        }
        return list
    }

    /**
     * 获取一个左斜线键
     */
    fun getZuoXieXianKey(text:String):String{
        return "$ZUOXIEXIAN${getTextKey(text)}"
    }

    /**
     * 提取右斜线
     */
    fun getYouXieXian(text:String):String?{
        // Matches five class characters directly before a '/'; "ads/banner/" gives "anner/", since
        // "ads/b" holds a slash.
        val r = Pattern.compile("([0-9a-z-_]|\\.){5}/",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        return if(m.find()) m.group() else null
    }

    /**
     * 提取所有右斜线
     */
    fun getYouXieXians(text:String):List<String>{
        val r = Pattern.compile("([0-9a-z-_]|\\.){5}/",Pattern.CASE_INSENSITIVE)
        val m = r.matcher(text)
        val list = ArrayList<String>()
        while (m.find()){
            list.add(m.group())
        }
        return list
    }

    /**
     * 获取一个右斜线键
     */
    fun getYouXieXianKey(text:String):String{
        return "$YOUXIEXIAN${getTextKey(text)}"
    }

    /**
     * 提取特征键
     */
    fun getTextKey(word:String):String{
        // Throws for words under two characters. The layout is length, last char, second-to-last,
        // middle (length/2), the one before the middle, and the one after it, or second-to-last
        // when the middle is last. "8080" gives 04,00,08,08,00,00.
        val key = StringBuilder()

        key.append(getLengthSign(word))
        key.append(getWordSign(word.substring(word.length-1)))
        key.append(getWordSign(word.substring(word.length-2,word.length-1)))

        var i = word.length/2
        key.append(getWordSign(word.substring(i,i+1)))
        if(i==0){
            key.append(getWordSign(word.substring(i,i+1)))
        }else{
            key.append(getWordSign(word.substring(i-1,i)))
        }
        if(i==word.length-1){
            key.append(getWordSign(word.substring(word.length-2,word.length-1)))
        }else{
            key.append(getWordSign(word.substring(i+1,i+2)))
        }

        return key.toString()
    }


    /**
     * 两位长度标记,最大99
     */
    private fun getLengthSign(text:String):String{
        // Pads to two digits and caps at 99: 7 gives "07" and 150 gives "99".
        val len = text.length
        if(len<10){
            return "0$len"
        }else if(len>99){
            return "99"
        }
        return len.toString()
    }

    /**
     * 0-9+a-z+:+_
     */
    private fun getWordSign(word:String):String{
        // Expects one character. It is case-sensitive, so capitals, longer strings and unlisted
        // symbols all give "43", and every result is exactly two digits.
        val k = when(word){
            "0" -> "00"
            "1" -> "01"
            "2" -> "02"
            "3" -> "03"
            "4" -> "04"
            "5" -> "05"
            "6" -> "06"
            "7" -> "07"
            "8" -> "08"
            "9" -> "09"
            ":" -> "38"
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
            "_" -> "41"
            "!" -> "39"
            "&" -> "40"
            "+" -> "36"
            "-" -> "37"
            "=" -> "42"
            //默认用于特殊符号
            else -> "43"
        }
        return k
    }
}
