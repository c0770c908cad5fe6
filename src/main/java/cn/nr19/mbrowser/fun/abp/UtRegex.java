/*
 * Declares a list-of-lists field and a static con check that returns false.
 */
package cn.nr19.mbrowser.fun.abp;

import java.util.List;

/*
* 判断是否匹配正则
*
* */
public class UtRegex {

    private List<List<String>> nSign;

    public static boolean con(String urlcode, String rule) {


        return false;
    }

}
