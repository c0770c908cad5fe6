/*
 * Applies E2 rules, which are chains of dot-prefixed calls such as .css(...).t(), to text and
 * returns a list of strings. list routes a rule three ways: literal text, a js= script, or a chain
 * handed to E2Parser. E2Parser.start reads tokens one at a time from E2TokenPraser and keeps two
 * lists: pC holds the pieces being worked on and oC holds the finished output. Selection calls
 * replace pC, every function in applyFunction reads only pC's first piece, and calls like .c(),
 * .ix() and .var() move pC into oC and reset pC to the original content. Failures in a chain are
 * reported to the ErrorListener inside list, which then returns null.
 */
package cn.wellalix.utils.e2paresr

import android.util.Base64

import cn.wellalix.config.App
import cn.wellalix.config.ErrorListener
import cn.wellalix.utils.AppUtils
import cn.wellalix.utils.net.NetUtils
import cn.nr19.u.utils.Fun
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import cn.nr19.u.utils.UUrl

import org.json.JSONArray
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import org.jsoup.parser.XmlTreeBuilder
import org.jsoup.select.Elements

/**
 * Stateless helper; the state of a chain lives in the E2Parser that list creates for each call.
 */
object E2ParserUtils {

    /**
     * 返回E2处理后的一条结果，若结果包含多条，只返回第一条
     */
    fun text(content: String, reg: String, varManager: VarHelper?, errorListener: ErrorListener): String {
        // Example: if list gives ["a","b"], the result is "a". A null or empty list, from a parser
        // error or an empty content or rule, gives "".
        val list = list(content, reg,varManager, errorListener)
        return if (list!=null && list.size >0)list[0] else ""
    }

    fun list(content: String, reg: String, varManager:VarHelper?,errorListener: ErrorListener): List<String>?{
        // Exactly ".all()" returns the unchanged content without a parser. A rule not starting
        // with a dot is a value, not a chain: "js=" runs the rest as script against the content,
        // and anything else is returned literally, so an empty rule gives [""].
        return if (reg == ".all()"){
            val list = ArrayList<String>()
            list.add(content)
            list
        } else if (!reg.startsWith(".")){
            val list = ArrayList<String>()
            if (reg.startsWith("js=")){
                list.add(AppUtils.evaluateJs(content,reg.substring(3),varManager,errorListener))
            }else{
                list.add(reg)
            }
            list
        }else {
            // Exceptions from token syntax, or from calls with no .or() ahead of them, land here;
            // they are reported with the rule and content and mapped to null.
            try {
                E2Parser(content, reg,varManager).start()
            } catch (ee: Exception){
                errorListener.onFial("解析E2出错",ee.toString(),"处理规则："+reg+"\n\n欲处理内容："+content)
                null
            }
        }
    }

    fun isE2Code(code:String):Boolean{
        // Empty input is rejected before Fun.equals tests the pattern, which requires a leading
        // dot.
        return if (J.empty(code))false else Fun.equals(code,"\\..{1,4}(.*?).*?")
    }

    /**
     * An empty selector returns the input as one entry; otherwise each match becomes its outer
     * HTML. Any failure, such as a selector Jsoup cannot parse, is printed and gives null, which
     * start turns into [""].
     */
    private fun parseCss(code:String,parameter:String?):List<String>?{
        return try {
            val list = ArrayList<String>()
            if (J.empty(parameter)){
                list.add(code)
                return list
            }
            val root = Jsoup.parse(code)
            val array = root.select(parameter)
            for (item in array){
                list.add(item.toString())
            }
            list
        } catch (e :Exception){
            e.printStackTrace()
            null
        }
    }

    /**
     * Like parseCss but uses Jsoup's XML tree builder, so no html/body skeleton is added;
     * exceptions are not caught here and reach start.
     */
    private fun parseXml(code:String,parameter:String?):List<String>{
        val list = ArrayList<String>()
        if (J.empty(parameter)){
            list.add(code)
            return list
        }
        App.log("cl",parameter)
        App.log("code",code)
        val root = Jsoup.parse(code,"", Parser(XmlTreeBuilder()))
        val array = root.select(parameter)
        for (item in array){
            list.add(item.outerHtml())
        }
        return list
    }

    private fun parseJson(json:String,parameter: String?):List<String>?{
        val list = ArrayList<String>()
        var ct = json
        //当前文本不是json，而是html，使用标签剔除
        if (ct.length >10 && ct.substring(0,1)=="<"){
            val s = UText.delHtmlCode(ct)
            if (s!=null) ct=s
        }

        // Without a key, the whole text must be a JSON array, otherwise the result is null. With a
        // key, the text must be an object or this throws, and a missing or JSON-null key gives
        // null.
        val array : JSONArray? = if (J.empty(parameter)){
            try{
                JSONArray(ct)
            }catch (e:Exception){
                return null
            }
        } else{
            val obj = try {
                JSONObject(ct)
            }catch (e:Exception){
                throw Exception("无法将其转换为JSON对象：$ct\n${e.toString()}")
            }
            if (obj.isNull(parameter))return null

            var json:JSONArray?
            /** 一般情况下此处会自动捕获错误，若返回不是JSON，返回正常内容，则还需要对单个内容处理 */
            try {
                json = obj.getJSONArray(parameter)
            } catch (e:Exception){
                json = null
            }


            //需要对单个内容处理
            if (json==null){
                // A value that is not an array is wrapped as a one-element array, so {"a":"x"}
                // with key a gives ["x"]; if it cannot be read as a string, the result is null.
                try{
                    json = JSONArray()
                    json.put(obj.getString(parameter))
                }catch (e:Exception){
                    return null
                }
            }
            json
        }
        try {
            var len = array!!.length()
            var index = 0;
            while (index<len){
                // Each element is turned into a string, so nested objects come back as JSON text:
                // {"a":[1,{"b":2}]} with key a gives "1" and {"b":2}.
                list.add(array[index].toString())
                index++
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
        return list
    }

    /**
     * Reads UText.eqs's result as rows of entries. With son, only the first row is used, minus its
     * first entry; without son, the first entry of each non-empty row is kept. No rows or a null
     * pattern give null; null input throws.
     */
    private fun parseRegexGroups(code:String?,parameter:String?,son:Boolean): List<String>?{
        if (parameter==null)return null
        val eReg = escapeRegex(parameter)
        val list = ArrayList<String>()
        if (code==null)throw NullPointerException()
        var result = UText.eqs(code, eReg)
        if (result.size==0)return null
        if (son){
            list.addAll(result[0])
            if (list.size>0) list.removeAt(0)
        }else{
            for (item in result){
                if (item.size <1)continue
                list.add(item[0])
            }
        }
        return list
    }

    /**
     * '##' and the full-width comma both work as range separators. A range is half-open [left,
     * right), an empty side counts as 0, and a right bound below 1 is offset by the list size.
     * With 5 items, "1," keeps indices 1..4 and "0,-1" keeps 0..3.
     */
    private fun selectByIndex(hosts: List<String>, parameter: String) : List<String>{
        var list = ArrayList<String>()
        val reg = parameter.replace("##",",").replace("，",",")
        if (reg.contains(",")){
            var left = UText.Left(reg,",")
            var right = UText.Right(reg,",")
            if (left==null) throw NullPointerException()
            var intLeft = if(left.isNotEmpty()) left.toInt() else 0;
            if (right==null) throw NullPointerException()
            var intRight = if(right.isNotEmpty()) right.toInt() else 0;
            if (intRight <1)intRight+= hosts.size
            var key = 0
            var result = Elements()
            for (it in hosts){
                if (key>=intLeft && key <intRight){
                    list.add(it)
                }
                key++
            }
        }else{
            // For a single index, -1 means the last item, and an index above the size falls back
            // to 0. With 3 items, "5" picks item 0, but "3" throws, as do other negatives and any
            // index on an empty list.
            var index = UText.toInt(reg)
            if (index==-1)index =hosts.size-1
            if (hosts.size<index)index=0
            if (index >=hosts.size || index <0)
                throw Exception("[ .i(${reg}) ] 欲取位置[${index}]大于实际内容长度[${hosts.size}] ")
            list.add(hosts.get(index))
        }
      return list
    }

    /**
     * Reads one attribute from the first element in the parsed body. For .a() the parameter names
     * the attribute; for .src() and .href() the call name is the attribute. An empty or absent
     * value gives null.
     */
    private fun parseAttr(con:String,token:E2Token): List<String>? {
        val doc = Jsoup.parse(con)
        val body = doc.body()
        if (body.children().size==0)return null
        val attr = if (token.name=="a")token.parameter else token.name
        val value = body.child(0).attr(attr)
        if (!J.empty(value)){
            val list = ArrayList<String>()
            list.add(value)
            return list
        }
        return null
    }

    /**
     * Keeps every element whose own text, not counting descendants, matches the parameter as a
     * regex, each rendered as outer HTML.
     */
    private fun parseOwnText(code:String,token:String):List<String>{
        val doc = Jsoup.parse(code)
        val body = doc.body()
        val array = body.getElementsMatchingOwnText(token)
        val list = ArrayList<String>()
        for (item in array){
            list.add(item.toString())
        }
        return list
    }

    /**正则转义*/
    private fun escapeRegex(reg:String):String{
        // Three temporary markers replace backslash, '(' and ')'. A backslash marker followed by a
        // paren marker collapses to the paren marker, and the markers are then restored; the
        // escaping in the replacement strings yields single characters. Traced, a\(b\) becomes
        // a(b), while other backslashes and bare parentheses come out unchanged.
        return reg.replace(
            Regex("\\\\"), "qosdfweix8")
            .replace(Regex("\\("), "uu89xsdlow")
            .replace(Regex("\\)"), "oo00pxsfwe")
            .replace("qosdfweix8"+Regex("uu89xsdlow"), "uu89xsdlow")
            .replace("qosdfweix8"+Regex("oo00pxsfwe"), "oo00pxsfwe")
            .replace(Regex("oo00pxsfwe"), "\\)")
            .replace(Regex("uu89xsdlow"), "\\(")
            .replace(Regex("qosdfweix8"), "\\\\");
    }


    class E2Parser(val content:String,val reg: String,val varManager: VarHelper?){

        /**
         * Set by a successful .or(); the loop then stops before applying the next token.
         */
        var endPraser = false;
        /**
         * 1 after .ix()/.xu() (the remaining pC items are added to the output as separate
         * entries); 2 after .c()/.tx(). At the end only 1 is checked, and any other value
         * concatenates. A pC still holding just the untouched content adds nothing.
         */
        var oL = 0;
        /**
         * Concatenating calls extend its last entry; .ix() and .xu() append new entries.
         */
        val oC = ArrayList<String>()
        // 待处理内容
        val pC = ArrayList<String>()

        fun start():List<String>?{
                // When J.empty2 flags either input, the result is null, which list passes on.
                if (J.empty2(content) || J.empty2(reg))return null
                this.endPraser = false
                this.oC.clear()
                this.pC.clear()
                this.pC.add(content)
                val praser = E2TokenPraser(reg)
                // Counts tokens read, so the first token has key 1; get0 and get1 depend on this.
                var key = 0
                while (true){
                    // next() runs outside the try below, so .or() cannot recover from a token
                    // syntax error.
                    val token = praser.next()?:break
                    key++;
                    // This check comes after next(), so the token after a successful .or() is read
                    // but never applied.
                    if (endPraser)break
                    try {
                        when (token.name) {
                            "i" -> {
                                val isList = selectByIndex(pC, token.parameter)
                                pC.clear()
                                if (isList != null) {
                                    pC.addAll(isList)
                                }
                            }
                            "il" -> {
                                val isList = ArrayList<String>()
                                for (it in pC) {
                                    // Regex.matches needs the whole piece to match, not a
                                    // substring; .is() below keeps the complement.
                                    if (Regex(token.parameter).matches(it)) {
                                        isList.add(it)
                                    }
                                }
                                pC.clear()
                                pC.addAll(isList)
                            }
                            "is" -> {
                                val isList = ArrayList<String>()
                                for (it in pC) {
                                    if (!Regex(token.parameter).matches(it)) {
                                        isList.add(it)
                                    }
                                }
                                pC.clear()
                                pC.addAll(isList)
                            }
                            "ij" -> pC.add(token.parameter)
                            "or" -> {
                                // Falls back only when pC is empty or its first piece is empty: pC
                                // restarts from the content while oC keeps its entries. Otherwise
                                // the chain ends here. In .css(a).or().css(b), a css(a) with no
                                // match leaves [""], so css(b) runs on the content.
                                if (pC.size < 1 || pC[0] == "") {
                                    this.endPraser = false
                                    this.pC.clear()
                                    this.pC.add(content)
                                } else {
                                    this.endPraser = true
                                }
                            }
                            "vx", "var" -> {
                                // The first piece is appended to the last output entry, or added
                                // as the first entry, unless it is empty or still the untouched
                                // content. The variable's value, or "" without a VarHelper, then
                                // becomes the only piece.
                                if (pC.size != 0) {
                                    val p = pC[0]
                                    if (p.isNotEmpty() && pC[0] != content) {
                                        if (oC.size < 1) {
                                            oC.add(pC[0])
                                        } else {
                                            oC[oC.size - 1] = oC[oC.size - 1] + pC[0]
                                        }
                                    }
                                }
                                pC.clear()
                                val v = this.varManager?.getVar(token.parameter) ?: ""
                                pC.add(v)
                            }
                            "c", "tx" -> {
                                // After the same flush, the parameter is appended as literal text
                                // and work restarts from the content. With content abc,
                                // .ct(1).c(-).ct(2) leaves oC ["abc1-"] here, and the final step
                                // makes it "abc1-abc2".
                                oL = 2;
                                if (pC.size != 0) {
                                    val p = pC[0]
                                    if (p.isNotEmpty() && pC[0] != content) {
                                        if (oC.size < 1) {
                                            oC.add(pC[0])
                                        } else {
                                            oC[oC.size - 1] = oC[oC.size - 1] + pC[0]
                                        }
                                    }
                                }
                                if (token.parameter != "") {
                                    if (oC.size < 1) {
                                        oC.add(token.parameter)
                                    } else {
                                        oC[oC.size - 1] = oC[oC.size - 1] + token.parameter
                                    }
                                }
                                pC.clear()
                                pC.add(content)
                            }
                            "ix", "xu" -> {
                                // Every working piece becomes its own output entry, and work
                                // restarts from the content.
                                oL = 1
                                oC.addAll(pC)
                                pC.clear()
                                pC.add(content)
                            }
                            "get0", "get1" -> {
                                //get0 第一次无token
                                if (key == 1) {
                                    pC.clear()
                                } else if (token.parameter != "") {
                                    if (oC.size < 1) {
                                        oC.add(pC[0])
                                    } else {
                                        oC[oC.size - 1] = oC[oC.size - 1] + pC[0]
                                    }
                                } else {
                                    token.parameter = pC[0]
                                }
                                pC.clear()
                                if (token.name == "get0") {
                                    // Both variants fetch the same way; a null response throws,
                                    // which an .or() later in the rule can absorb.
                                    val getJsoup = NetUtils.getCodeJsoup(token.parameter)
                                        ?: throw Exception("无法加载网络内容，目标地址：${token.parameter}")
                                    pC.add(getJsoup)
                                } else {
                                    val getJsoup = NetUtils.getCodeJsoup(token.parameter)
                                        ?: throw Exception("无法加载网络内容，目标地址：${token.parameter}")
                                    pC.add(getJsoup)
                                }
                            }
                            else -> {
                                // An empty or null result leaves [""], so later calls and .or()
                                // see an empty piece rather than no piece.
                                val rt = applyFunction(token)
                                pC.clear()
                                if (rt != null) {
                                    pC.addAll(rt)
                                }
                                if (pC.size == 0) pC.add("")
                            }
                        }
                    } catch (e:Exception){
                        e.printStackTrace()
                        // hasOr looks only at rule text not yet read, so an .or() earlier in the
                        // chain does not catch later failures. If one lies ahead, the piece
                        // becomes "" and that .or() restarts from the content.
                        if (!praser.hasOr()){
                            throw Exception(e.toString())
                        }
                        pC.clear()
                        pC.add("")
                    }
                }

                // List mode appends the remaining pieces unless pC is only the untouched content;
                // if there are no output entries at all, the working pieces are the result.
                if (oL==1){
                    if (!(pC.size==1 && pC[0]==content)) oC.addAll(pC)
                }else if (oC.size==0){
                    return pC
                }else{
                    // In concatenation mode the last working piece, unless it is still the
                    // untouched content, joins the last output entry; further pC items are dropped.
                    if (pC.size>0 && pC[0]!=content) oC[oC.size-1] = oC[oC.size-1] + pC[0]
                }

            return oC
        }

        /**
         * 寻找方法调用
         * @param token 某次匹配的 Token
         */
        private fun applyFunction(token:E2Token):List<String>?{
            // Only the first working piece is processed and any others are dropped; an empty pC
            // gives null.
            return if (pC.size>=1){
                val p = pC[0]
                when (token.name) {
                    "a", "src", "href" -> parseAttr(p, token)
                    "z", "zz" -> parseRegexGroups(p, token.parameter, false)
                    "z2", "zz2" -> parseRegexGroups(p, token.parameter, true)
                    "byt", "bytt" -> parseOwnText(p, token.parameter)
                    "css", "get" -> parseCss(p, token.parameter)
                    "xml" -> parseXml(p, token.parameter)
                    "json" -> parseJson(p, token.parameter)
                    "n", "t", "ct", "dn", "en","th","tj","ty","tz","vj","md5","th2",
                        "ty2","tz2","dn64","en64","html","invar" -> {
                        val rt = parseText(p, token)
                        // A "" result maps to null, which start turns back into [""], so .n()
                        // always blanks the piece.
                        if (rt.isEmpty()) null else {
                            val list = ArrayList<String>()
                            list.add(rt)
                            list
                        }
                    }
                    else -> throw Exception("未知的函数"+token.name)
                }
            }else null
        }


        /**
         * With parameter 64, .dn() and .en() use Base64 with DEFAULT flags, whose encoded output
         * contains line breaks; other parameters go to the UUrl codecs. Names not handled here
         * give "".
         */
        private fun parseText(con: String, token: E2Token): String{
            return when (token.name) {
                "n" -> ""
                "ct", "tj" -> con+token.parameter
                "dn" -> if (token.parameter=="64") Base64.decode(con.toByteArray(),Base64.DEFAULT).toString(
                    Charsets.UTF_8)else UUrl.dncodeUrl(con,token.parameter)
                "en" -> if (token.parameter=="64") Base64.encode(con.toByteArray(),Base64.DEFAULT).toString(Charsets.UTF_8) else UUrl.encodeUrl(con,token.parameter)
                "th" -> {
                    // The parameter is pattern##replacement, and without ## the result is "".
                    // Kotlin Regex.replace is used, so $1 references work: [0-9]+##N on a12b gives
                    // aNb.
                    val nextWordPosition = UText.getNextWordPosition(token.parameter, "##", 0)
                    if (nextWordPosition==-1)return ""
                    con.replace(
                        Regex(token.parameter.substring(0, nextWordPosition)),
                        token.parameter.substring(nextWordPosition + 2)
                    )
                }
                "ty" -> UText.Right(con, token.parameter)?:""
                "t" -> UText.delHtmlCode(con)?:""
                "tz" -> UText.Left(con, token.parameter)?:""
                "vj","invar" -> {
                  // Appends the variable's value, or nothing when there is no VarHelper or no
                  // value.
                  con+(this.varManager?.getVar(token.parameter) ?: "")
                }
                "md5" -> Fun.getMD5(con)
                "ty2" -> UText.Right2(con, token.parameter)?:""
                "tz2" -> UText.Left2(con, token.parameter)?:""
                "dn64" -> Base64.decode(con.toByteArray(),Base64.DEFAULT).toString(
                    Charsets.UTF_8)
                "en64" -> Base64.encode(con.toByteArray(),Base64.DEFAULT).toString(Charsets.UTF_8)
                "html" -> con
                else -> ""
            }
        }

        /**
         * E2Token解析器 .
         */
        class E2TokenPraser(val e2Reg:String){

            // 等待处理的代码
            var waitCode = e2Reg
            var readPosition = 0;

            /**
             * 分解下一个Token
             */
            fun next():E2Token?  {
                // An empty remainder ends the token stream; each call takes one .name(parameter)
                // off the front of waitCode.
                if (waitCode.length== 0)return null
                val rt = E2Token()
                //首先检查是有合法的 . 为开头
                val p0 = waitCode.substring(0, 1)
                if (p0 == ".") {
                    //获取函数名
                    val begi = waitCode.indexOf("(")
                    if (begi == -1)throw Exception("代码无法识别 [ ${waitCode} ] ") //找不到 ( 则说明格式不正确
                    // The name is everything between the leading dot and the first '('.
                    val name = waitCode.substring(1,begi);
                    rt.name = name;
                    readPosition += (begi+1)
                    waitCode = waitCode.substring(begi+1)
                    //匹配参数
                    var isParameter = false
                    //解析@@类型的参数
                    if (waitCode.length>5 && waitCode.substring(0,2)=="@@"){
                        val at = UText.getNextWordPosition(waitCode,"@@)",2)
                        if (at!=-1){
                            val param = waitCode.substring(2,at)
                            rt.parameter = param
                            isParameter = true;
                            readPosition = (at+3)
                            waitCode = waitCode.substring(at+3)
                        }
                    }
                    if (!isParameter){
                        //分解参数
                        val at = UText.getNextWordPosition(waitCode,")",0)
                        if (at==-1)throw Exception("找不到结束符 [ ) ] $waitCode")
                        val param = waitCode.substring(0,at)
                        rt.parameter = param
                        readPosition = (at+1)
                        waitCode = waitCode.substring(at+1)
                    }

                    return rt
                }else{
                    //代码没有以 . 为开头
                    throw Exception("未发现函数起始符 [ . ] ： "+waitCode+"\n");
                }


            }

            fun hasOr():Boolean{
                // A plain substring test on the unread remainder, used by start when a call fails.
                return waitCode.contains(".or()")
            }


        }
    }
}
