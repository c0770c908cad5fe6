/*
 * Turns a placeholder name into text. Names beginning with SS give random integers, names
 * beginning with TIME give the current time or a random number, and any other name is looked up in
 * the OItem list. pNz returns null for names it does not handle, which sends parser to the list
 * lookup; a null list yields null.
 */
package cn.nr19.browser.app.util.code;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.Calendar;
import java.util.List;

public class CodeVarsUtils {

    /**
     * 解析方法参数
     * */
    public static String parser(String k,List<OItem> vars){
        String tp = pNz(k);
        if( tp != null ) return tp;
        return vars != null ? OItemUtils.getValue(vars,k) : null;
    }

    /**
     * 解析特殊变量
     * */
    public static String pNz(String k){

        // SS is tested before the four-character check, so a bare SS works, while other names of
        // two or three characters return null.
        if( k.length() < 2 ) return null;

        String headt = k.substring(0, 2);

        //解析随机数
        if( headt.equals("SS") ) return parseRandom(k);

        if( k.length() < 4 ) return null;

        headt = k.substring(0, 4);

        if( headt.equals("TIME") ){
            return pTime(k);
        }

        return null;
    }

    //解析随机数
    private static String parseRandom(String k){
        k = k.substring(2);
        if( J.empty(k) ){
            // Math.random stays below 1, so a bare SS yields 1 to 10 and SS_n yields 1 to n.
            return UText.to((int)(Math.random() * 10 + 1));
        }
        String ns = k.substring(0, 1);
        /// 形式 _1 或者 _10
        if(!ns.equals("_")) return null;
        k = k.substring(1);
        /// 形式 _10
        if( k.matches("^\\d*$") ){
            return UText.to((int)(Math.random() * (UText.toInt(k)-1+1) + 1));
            /// 形式 _3_10
        }else{
            List<String> ps = UText.eqs2(k, "^(\\d*)_(\\d*)$");
            if( ps == null || ps.size() != 3 ){
                return null;
            }
            int np = UText.toInt(ps.get(1));
            int rp = UText.toInt(ps.get(2));
            // SS_a_b yields a to b inclusive when a is not above b: for SS_3_10 the cast floors 3
            // plus a value below 8.
            return UText.to((int) (np + Math.random() * (rp - np + 1)));
        }
    }

    //解析时间
    private static String pTime(String k){
        k = k.substring(4);
        if( J.empty(k) ){
            // Bare TIME gives epoch milliseconds and TIME_ gives epoch seconds; TIME_ followed by
            // digits gives 1 to n, like SS_n.
            return UText.to(System.currentTimeMillis());
        }
        String ns = k.substring(0, 1);
        /// 形式 _1 或者 _10
        if(!ns.equals("_")) return null;
        k = k.substring(1);
        if( J.empty(k) ){
            return UText.to(System.currentTimeMillis() / 1000);
        }else{
            if( k.matches("\\d*") ){
                return UText.to((int) (1 + Math.random() * (UText.toInt(k) - 1 + 1)));
            }else{
                Calendar c = Calendar.getInstance();
                /// Y年    M月    Dn日  h时     m分    s秒
                if( k.contains("Y") ){
                    k = k.replace("Y", UText.to(Integer.valueOf(c.get(Calendar.YEAR))));
                }
                if( k.contains("M") ){
                    k = k.replace("M", UText.to(Integer.valueOf( c.get(Calendar.MONTH) + 1 )));
                }
                if( k.contains("Dn") ){
                    k = k.replace("Dn", UText.to(Integer.valueOf(c.get(Calendar.DAY_OF_MONTH))));
                }
                if( k.contains("h") ){
                    k = k.replace("h", UText.to(Integer.valueOf(c.get(Calendar.HOUR))));
                }
                if( k.contains("m") ){
                    k = k.replace("m", UText.to(Integer.valueOf(c.get(Calendar.MINUTE))));
                }
                if( k.contains("s") ){
                    k = k.replace("s", UText.to(Integer.valueOf(c.get(Calendar.SECOND))));
                }
                return k;
            }
        }
    }
}
