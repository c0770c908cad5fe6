/*
 * Expands dynamic values and fills variable placeholders in text. pNz picks a handler by prefix:
 * "SS" codes go to parseRandomNumber for a random integer, and "TIME" codes go to parseTime for a
 * timestamp or formatted clock fields. Any other input yields null. parserContent works on its
 * own: it scans for pairs of '#' and replaces each enclosed name with its value from the given
 * OItem list.
 */
package cn.wellalix.utils.e2paresr

import cn.wellalix.config.item.OItem
import cn.wellalix.config.item.OItemUtils
import cn.nr19.u.utils.J
import cn.nr19.u.utils.UText
import java.util.Calendar

/**
 * 动态值处理
 * 动态值不属于变量，但有些值可能需要动态生成，如随机数、时间戳
 */
object VarUtils {

    /**
     * match text and return a dynamic type
     * if not find return null
     */
    fun pNz(text:String):String?{
        // The two-character check comes first, so a bare "SS" is accepted; TIME codes need four
        // characters, which is checked below.
        if(text.length< 2) return null;
        val p2 = text.substring(0,2);
        if(p2 == "SS"){
            return parseRandomNumber(text);
        }
        if(text.length<4){
            return null;
        }
        if(text.startsWith("TIME")){
            return parseTime(text);
        }
        return null;
    }

    /**
     * random SS
     * SS
     * SS_10
     * SS_1_10
     */
    private fun parseRandomNumber(text:String):String?{
        // A bare "SS" computes 1 + random*10 and truncates it, giving an integer from 1 to 10.
        val p3 = text.substring(2);
        if(J.empty(p3)){
            val r = (1+(Math.random()*(10-1+1)));
            return UText.to(r.toInt())
        }
        val logo = p3.substring(0,1);
        if(logo == "_"){
            val p4 = p3.substring(1);
            // SS_n gives an integer from 1 to n; for example, SS_5 gives 1 + [0,5), which
            // truncates to 1..5.
            if(Regex("^\\d*$").matches(p4)){
                val r = (1+(Math.random()*(UText.toInt(p4)-1+1)));
                return UText.to(r.toInt())
            }else{
                // Otherwise the code must be SS_a_b. When eqs2 returns three entries, entries 1
                // and 2 are the bounds, and a + random*(b-a+1) truncated gives a..b; for example,
                // SS_5_8 gives 5..8. Any other shape falls through to null.
                val lst = UText.eqs2(p4,"^(\\d*)_(\\d*)$");
                if(lst == null || lst.size !=3){

                }else{
                    val r = UText.toInt(lst[1]) +
                            (Math.random()*(UText.toInt (lst[2])-
                                    UText.toInt (lst[1])+1));
                    return UText.to(r.toInt())
                }
            }
        }else{
            return null;
        }
        return null;
    }

    /**
     * 解析时间类型 TIME
     */
    private fun parseTime(text:String):String?{
        // A bare TIME returns epoch milliseconds; TIME_ with nothing after it returns epoch
        // seconds.
        val p3 = text.substring(4);
        if(J.empty(p3)){
            val tm = System.currentTimeMillis();
            return UText.to(tm)
        }
        val logo = p3.substring(0,1);
        if(logo == "_"){
            var p4 = p3.substring(1);
            if(J.empty(p4)) {
                return UText.to (System.currentTimeMillis ()/1000);
            }
            // An all-digit suffix returns a random integer from 1 to n, the same as SS_n.
            if(Regex("\\d*").matches(p4)){
                val r = (1+(Math.random()*(UText.toInt(p4)-1+1)));
                return UText.to(r.toInt())
            }
            // Any other suffix is a pattern in which Y, M, Dn, h, m and s become year, month, day,
            // 12-hour hour, minute and second. Month gets +1 because Calendar months start at 0.
            // Replacement is case-sensitive and hits every occurrence, including letters inside
            // words.
            val time = Calendar.getInstance();
            if(p4.contains("Y")){
                p4 = p4.replace("Y",UText.to(time.get(Calendar.YEAR)));
            }
            if(p4.contains("M")){
                p4 = p4.replace("M",UText.to(time.get(Calendar.MONTH)+1));
            }
            if(p4.contains("Dn")){
                p4 = p4.replace("Dn",UText.to(time.get(Calendar.DATE)));
            }
            if(p4.contains("h")){
                p4 = p4.replace("h",UText.to(time.get(Calendar.HOUR)));
            }
            if(p4.contains("m")){
                p4 = p4.replace("m",UText.to(time.get(Calendar.MINUTE)));
            }
            if(p4.contains("s")){
                p4 = p4.replace("s",UText.to(time.get(Calendar.SECOND)));
            }
            return p4;


        }else{
            return null;
        }
        return null;
    }

    /**
     * 查找变量并填充
     * 示例: #h1p0l0#，这一串就是一个变量代码
     */
    fun parserContent(code:String,vars:List<OItem>):String{
        // Text shorter than three characters cannot hold #x#, so it is returned unchanged.
        if(J.empty2(code) || code.length <3) return code;
        var thisCode = StringBuilder();
        var index:Int= 0;

        while (true) {
            /**
             * 获取开始位置
             */
            val startIndex = UText.getNextWordPosition(code,"#",index);

            // Text between the last consumed position and the opening '#' is copied through as is.
            if(startIndex == -1 || startIndex >= code.length) break;
            if(index < startIndex){
                thisCode.append(code.substring(index,startIndex));
            }

            /**
             * 结束位置
             */
            index = UText.getNextWordPosition(code,"#",startIndex + 1);
            // With no closing '#', index goes back to the opening one, so the tail after the loop
            // is copied with that lone '#' kept.
            if(index == -1) {
                index = startIndex;
                break;
            }

            /**
             * 字符内容
             */
            val m = code.substring(startIndex+1,index);
            /**
             * 如果存在这些字符,则不是变量
             */
            if(m.contains(".") || m.contains("*") || m.contains("(") || m.contains(")") || m.contains("@")|| m.contains("#")|| m.contains("$")|| m.contains("%")|| m.contains("^")|| m.contains("&")|| m.contains("!")|| m.contains("{")|| m.contains("}")|| m.contains("\\")|| m.contains("|")|| m.contains("。")|| m.contains("，") ){
                // Content holding any of these characters is not a name. Only the opening '#' is
                // emitted, and scanning resumes just after it, so the old closing '#' can open the
                // next pair. For example, "#a.b#x#" with x=1 gives "#a.b1".
                thisCode.append("#");
                index = startIndex + 1;
                continue;
            }
            // A name not found in vars emits nothing, so the whole #name# is dropped from the
            // output.
            var vv = OItemUtils.getValue(vars,m);
            if(vv != null){
                thisCode.append( vv);
            }

            // This steps past the closing '#'.
            index++;
        }

        // Copies whatever follows the last consumed '#'.
        if(index < code.length) {
            /**
             * 说明这是最后一组
             */
            if (index != -1) {
                thisCode.append(code.substring(index));
            }else{
                return code;
            }
        }

        return thisCode.toString();

    }
}
