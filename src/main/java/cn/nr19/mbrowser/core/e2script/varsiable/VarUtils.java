/*
 * Fills #name# placeholders in text from a name/value result list, and produces the values of
 * built-in variables. Names starting with SS give random numbers, and names starting with TIME
 * give timestamps or formatted date parts. pNz picks the branch by prefix and returns null for any
 * other name, and VarHelper.getVar relies on that null as its fallback.
 */
package cn.nr19.mbrowser.core.e2script.varsiable;

import cn.nr19.u.item.OItem;
import cn.nr19.u.item.OItemUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import java.util.Calendar;
import java.util.List;

public class VarUtils {

    /**
     * 处理内置变量（SS 随机数、TIME 时间）
     * @param key 需要处理的变量名称
     * */
    public static String pNz(String key){
        /*
        传入内容 大于两位
         */
        String nat = null;
        // Names shorter than two characters cannot carry either prefix.
        if( key.length() < 2){
            return null;
        }
        if( key.substring(0,2).equals("SS") ){
            /*
            随机数
             */
            nat = randomNumber(key);
        }else if( key.length() >= 4 && key.startsWith("TIME") ){
            /*
            时间处理
             */
            nat = pTime(key);
        }else{
            nat = null;
        }
        return nat;
    }

    /**
     * 处理随机数
     * */
    private static String randomNumber(String s){
        // Forms: SS gives 1 to 10, SS_50 gives 1 to 50 and SS_5_9 gives 5 to 9 inclusive; anything
        // else gives null. Example SS_5_9: low is 5 and top is 9, Math.random() * 5 lies in [0,5),
        // and adding 5 then truncating gives 5 to 9.
        String xx = s.substring(2);
        if(J.empty(xx)){
            /*
            直接1-10随机数
             */
            return UText.to((int)(Math.random() * 10 + 1));
        }else if(xx.substring(0,1).equals("_")){
            String CS = xx.substring(1);
            if(CS.matches("^\\d*$")){
                int low = 1;
                int top = UText.toInt(CS);
                /*
                1 到 top 的随机数
                 */
                return UText.to((int)(Math.random() * (top-low+1)+low));
            }else{
                /*
                随机数范围
                 */
                List<String> ss = UText.eqs2(CS,"^(\\d*)_(\\d*)$");
                // Only a list of exactly three items is used, with items 1 and 2 read as the lower
                // and upper bound.
                if( ss != null && ss.size() == 3){
                    int low = UText.toInt(ss.get(1));
                    int top = UText.toInt(ss.get(2));
                    return UText.to((int)(low + Math.random() * (top-low+1)));
                }else{
                    return null;
                }
            }
        }else{
            return null;
        }

    }

    /**
     * 处理时间变量
     * */
    private static String pTime(String s){
        // Forms: TIME gives the current epoch time in milliseconds, TIME_ gives it in seconds, and
        // TIME_ followed by digits gives a random number from 1 to that value, as SS_ does. Any
        // other text after TIME_ is treated as a date pattern.
        String xx = s.substring(4);
        if(J.empty(xx)){
            /*
            获取当前时间戳 毫秒数
             */
            return UText.to(System.currentTimeMillis());
        }else if(xx.substring(0,1).equals("_")){

            /*
            时间截取模式 自定义时间格式
             */
            String CS = xx.substring(1);
            if(J.empty(CS)){
                /*
                直接获取秒时间
                 */
                return UText.to(System.currentTimeMillis() / 1000);
            }else if(CS.matches("\\d*")){
                int low = 1;
                int top = UText.toInt(CS);
                /*
                1 到 top 的随机数
                 */
                return UText.to((int)(Math.random() * (top-low+1)+low));
            }else{
                // Pattern letters are replaced in a fixed order: Y year, M month (Calendar months
                // start at 0, hence the + 1), Dn day of month, h hour from Calendar.HOUR (12-hour
                // clock, 0 to 11), m minute, s second. Matching is case-sensitive, so M and m stay
                // distinct, and a lone D is left as it is. Example: TIME_h:m gives the hour and
                // the minute joined by a colon.
                Calendar calendar     = Calendar.getInstance();
                if(CS.contains("Y")){
                    /*
                    更新年
                     */
                    CS = CS.replace("Y",UText.to(Integer.valueOf(calendar.get(Calendar.YEAR))));
                }
                if(CS.contains("M")){
                    /*
                    更新月
                     */
                    CS = CS.replace("M",UText.to(Integer.valueOf(calendar.get(Calendar.MONTH) + 1)));
                }
                if(CS.contains("Dn")){
                    /*
                    更新天
                     */
                    CS = CS.replace("Dn",UText.to(Integer.valueOf(calendar.get(Calendar.DAY_OF_MONTH))));
                }
                if(CS.contains("h")){
                    /*
                    更新时
                     */
                    CS = CS.replace("h",UText.to(Integer.valueOf(calendar.get(Calendar.HOUR))));
                }
                if(CS.contains("m")){
                    /*
                    更新分
                     */
                    CS = CS.replace("m",UText.to(Integer.valueOf(calendar.get(Calendar.MINUTE))));
                }
                if(CS.contains("s")){
                    /*
                    更新秒
                     */
                    CS = CS.replace("s",UText.to(Integer.valueOf(calendar.get(Calendar.SECOND))));
                }
                return CS;
            }
        }else{
            return null;
        }
    }

    /**
     * 填充内容中的变量
     * */
    public static String parserContent(String content,List<OItem> results){
        // Content shorter than 3 characters cannot hold #x#, the smallest placeholder, so it is
        // returned unchanged.
        if(J.empty2(content) || content.length() < 3){
            return content;
        }
        StringBuilder sb = new StringBuilder();
        int l = 0;
        while(true){
            /*
            开头变量
             */
            int lf = UText.getNextWordPosition(content,"#",l);
            if( lf == -1 || lf >= content.length() ){
                break;
            }
            if( l < lf){
                sb.append(content,l,lf);
            }
            /*
           当前处理的是一个变量
            */
            lf = lf + 1;
            int lr = UText.getNextWordPosition(content,"#",lf);
            if( lr == -1 ){
                // No closing '#': l moves back to the opening one, so the tail, '#' included, is
                // copied unchanged.
                l = lf - 1;
                break;
            }
            String xx = content.substring(lf,lr);
            // A name containing any of these symbols is not a placeholder, so only the opening '#'
            // is written and scanning restarts right after it, which lets its closing '#' open the
            // next placeholder. Example: "#a.b#c#" with c=1 gives "#a.b1".
            String[] rs = new String[]{".","*","(",")","@","#","$","%","^","&","!","{","}","\\","|","。","，"};
            boolean cx = false;
            for(String ds :rs){
                if(xx.contains(ds)){
                    cx = true;
                    break;
                }
            }
            if( cx) {
                sb.append("#");
                l = lf;
                continue;
            }
            String need = OItemUtils.getValue(results,xx);
            // When getValue returns null the placeholder is dropped together with both '#', e.g.
            // "x#y#z" with no y gives "xz".
            if( need != null ){
                sb.append(need);
            }

            l = lr + 1;
        }
        // Copy whatever follows the last placeholder handled.
        if( l < content.length() ){
            if( l == -1 ){
                return content;
            }
            sb.append(content.substring(l));
        }


        return sb.toString();
    }
}
