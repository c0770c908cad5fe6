/*
 * Expands #NAME# placeholders in a string. Where the character after a '#' is an uppercase letter
 * and a closing '#' follows, the name is resolved through CodeVarsUtils.parser and the result is
 * spliced in. All other text, including placeholders that do not resolve, is copied through
 * unchanged. An empty vars list returns value as given.
 */
package cn.nr19.browser.app.util.code;

import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.List;

public class CodeUtils {

    /**
     * 解析值
     * */
    public static String pVar(String value, List<OItem> vars){
        if( vars.size() == 0 ){
            return value;
        }
        StringBuilder result = new StringBuilder();
        int point = UText.getNextWordPosition(value, "#", 0);
        int hashlast = 0;
        while ( true ){
            //下标为-1或者下标不小于值的长度-3时结束
            if( point == -1 || point + 3 >= value.length() ){
                point = hashlast;
                break;
            }
            //还未写入的内容先写入
            if( hashlast < point ){
                result.append(value, hashlast, point);
            }
            int start = point + 1;
            int nextPoint;
            if( !value.substring(start, start+1).matches("^[A-Z]") ){
                //如果不是变量，跳过一次
                nextPoint = UText.getNextWordPosition(value, "#", start);
            }else{
                int end = UText.getNextWordPosition(value, "#", start);
                if( end == -1 ){
                    break;
                }
                //两个#之间为变量名
                String k = value.substring(start, end);
                // Example with a non-empty vars: a#SS_5#b becomes a, then a number from 1 to 5,
                // then b. Names of 30 or more characters are never resolved.
                if( k.length() < 30 && k.matches("^[A-Z]+[A-Za-z0-9_]*$")){
                    try{
                        String tmpv = CodeVarsUtils.parser(k,vars);
                        if( !J.empty(tmpv) ){
                            result.append(tmpv);
                            hashlast = end+1;
                            point = UText.getNextWordPosition(value, "#", hashlast);
                            continue;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                nextPoint = UText.getNextWordPosition(value, "#", end);
            }
            hashlast = point;
            point = nextPoint;
        }
        //剩余内容
        if( point < value.length() ){
            result.append(value.substring(point));
        }
        //截取后内容再将 \# 转#
        return result.toString().replace("\\#","#");
    }
}
