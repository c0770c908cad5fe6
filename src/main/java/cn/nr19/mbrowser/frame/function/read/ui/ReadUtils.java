/*
 * Static helpers for the reader. They extract chapter content from HTML either by CSS selectors or
 * by comma-joined E2 expressions, and they read or write reader settings (page animation,
 * background colour, named colours) through MSetupUtils. Both extractors try their rules in order
 * and stop at the first non-empty result.
 */
package cn.nr19.mbrowser.frame.function.read.ui;

import android.content.Context;
import android.graphics.Color;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.frame.function.read.nread.NReadAnimType;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

//常用方法
public class ReadUtils {

    //解析read内容
    public static String parseReadContent(String data, String read){
        // An empty rule means no extraction, so the input is returned whole, just as it is when no
        // selector matches.
        if( J.empty(read))
            return data;
        // read becomes a list of CSS selectors split on every comma, so a selector that itself
        // contains a comma is split as well.
        read = select( data, read.split(","));
        if( !J.empty(read)){
            return read;
        }else {
            return data;
        }
    }

    //解析e2的read内容
    public static String parseReadContentE2(String data, String read){


        if( J.empty(read) || J.empty(data))
            return data;
        // Expressions are split only at commas that the UText checks place between a ")" and a
        // following ".". Example: for ".aa(1),.bb(2)" the comma is at 6, so substring(0,6)
        // ".aa(1)" is evaluated first. If that yields empty text, spos becomes 7 and, with no
        // further comma, the loop ends. The tail ".bb(2)" is then evaluated and returned as is,
        // even when empty.
        int spos=0,epos = read.indexOf(",");
        String val;
        while ( epos > 0 && epos < read.length() ){
            //位置小于5时跳过
            if( epos < 5 ) {
                epos = read.indexOf(",",epos + 1);
                continue;
            }
            //左侧为右括号,右侧为英文句点" .",该位置为有效位置
            if(
                    UText.LeftGoEmpty(read,epos).equals(")")
                    && UText.RightGoEmpty(read,epos + 1).equals(".")
            ){
                val = E2ParserUtils.text(data, read.substring(spos,epos),true,null);
                if( !J.empty(val)) return val;
                spos = epos+1;
                epos = read.indexOf(",",epos + 1);
            }else{
                epos = read.indexOf(",", epos + 1);
            }
        }
        //最后的
        if( spos < read.length() && UText.RightGoEmpty(read,spos).equals(".")){
            return E2ParserUtils.text(data, read.substring(spos),true,null);
        }
        // Reached when no split segment gave text and the tail check fails, as for a rule with no
        // usable comma that does not pass the "." check.
        return null;
    }


    //解析jsoup代码
    private static String select(String data, String... read){
        // Returns null for empty data so that parseReadContent falls back to data. Each selector
        // parses data again, the first matching element's inner HTML wins, and blank entries from
        // doubled commas are skipped.
        if( J.empty(data)) return null;
        for( String r : read ){
            if( !J.empty(r)) {
                Element el = Jsoup.parse(data).selectFirst(r);
                if ( el != null ) {
                    return el.html();
                }
            }
        }
        return null;
    }

    //获得阅读动画类型
    public static NReadAnimType getRead1Anim(Context ctx){
        // The stored value is an enum constant name, as written by setNReadAnimType; any name that
        // valueOf rejects falls back to cover.
        String name = MSetupUtils.get(MSetupNames.book动画效果, "cover" );
        try {
            return NReadAnimType.valueOf(name);
        }catch (Exception e){
            e.printStackTrace();
            return NReadAnimType.cover;
        }

    }
    //设置阅读动画
    public static void setNReadAnimType(Context ctx, NReadAnimType type){
        MSetupUtils.set(MSetupNames.book动画效果, type.name());
    }

    //阅读器背景颜色id
    public static int getBackColorid(Context ctx){
        return MSetupUtils.get(MSetupNames.book背景颜色索引, 0);
    }

    //获得背景色
    public static int getBackColor(Context ctx){
        int i = MSetupUtils.get(MSetupNames.book背景颜色索引, 0);
        // Indexes 0 to 4 pick fixed resource colours, 5 and 7 the user colour under book自定义颜色
        // (white 0xffffffff if unset), and any other index the night colour.
        switch (i){
            case 0:
                return ctx.getResources().getColor(R.color.readback);
            case 1:
                return ctx.getResources().getColor(R.color.readback1);
            case 2:
                return ctx.getResources().getColor(R.color.readback2);
            case 3:
                return ctx.getResources().getColor(R.color.readback3);
            case 4:
                return ctx.getResources().getColor(R.color.readback4);
            case 5:
            case 7:
                return MSetupUtils.get(MSetupNames.book自定义颜色, 0xffffffff);
            default:
                return ctx.getResources().getColor(R.color.readback_night);
        }
    }

    //通过颜色名称取颜色
    public static int getSetupColor(String cname, String val){
        // The stored value is a hex string without "#". It is left-padded to six digits, so "ff"
        // becomes "#0000ff". Longer strings pass unpadded, and Color.parseColor throws
        // IllegalArgumentException on text it cannot parse.
        String col = MSetupUtils.get( cname, val );
        if( col.equals("0") ) col = "000000";
        while ( col.length() < 6 ){
            col = "0"+col;
        }
        return Color.parseColor("#"+col);
    }


}
