/*
 * Helpers for the reader. They pull chapter content out of fetched text using either
 * comma-separated CSS selectors (via Jsoup) or comma-separated E2 rules. They also read and write
 * reader settings through MSetupUtils: page-turn animation, background colour index and hex colour
 * strings.
 */
package cn.nr19.mbrowser.fun.read.ui;

import android.content.Context;
import android.graphics.Color;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.read.nread.NReadAnimType;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ReadUtils {

    /**
     * 解析小说阅读数据
     * @param text 需要解析的文本
     * @param readContentJs css 选择器，多个以逗号分隔
     */
    public static String parseReadContent(String text, String readContentJs) {
        // No selectors means nothing to extract. When no selector matches, the method also falls
        // back to the original text, so callers always get a string back.
        if(J.empty(readContentJs)) return text;
        // Selectors are tried in order; for "#a,#b", #b is used only when #a finds no element.
        String[] jss = readContentJs.split(",");
        String  h = select(text,jss);
        if(!J.empty(h)) return h;
        return text;
    }

    /**
     * E2 规则解析，多条规则以逗号分隔，返回第一个非空结果
     */
    public static String parseReadContentE2(String text, String readContentJs) {
        // Unlike the loop below, empty input returns the input itself rather than null.
        if(J.empty(readContentJs) || J.empty(text)) return text;
        int start = 0;
        // The loop ends when no comma remains (-1) or a comma sits at index 0.
        int min = readContentJs.indexOf(",");

        while (min > 0 && min < readContentJs.length()) {
            // A comma counts as a rule separator only when LeftGoEmpty gives ")" before it and
            // RightGoEmpty gives "." after it; other commas, such as those inside arguments, are
            // skipped. For ".a(x),.b(y)" the comma at index 5 qualifies, so ".a(x)" runs first; if
            // its result is empty, start moves to 6 and the tail ".b(y)" runs below.
            if(min >= 5) {
                String left = UText.LeftGoEmpty(readContentJs,min);
                if(left.equals(")")) {
                    String right = UText.RightGoEmpty(readContentJs,min + 1);
                    if(right.equals(".")){
                        String code = readContentJs.substring(start,min);
                        String r = E2ParserUtils.text(text,code,true);
                        min = min+1;
                        if(!J.empty(r)) return r;
                        start = min;
                        min = readContentJs.indexOf(",",min);
                        continue;
                    }
                }
            }
            min = min+1;
            min = readContentJs.indexOf(",",min);
        }

        // The last rule runs only when the remaining text starts with "."; its result is returned
        // even if empty.
        if(start < readContentJs.length()) {
            if(UText.RightGoEmpty(readContentJs,start).equals("."))
                return E2ParserUtils.text(text,readContentJs.substring(start),true);
        }

        // Null, not the input text, when no rule produced a result.
        return null;
    }

    /**
     * Returns the inner HTML of the first element matched by the first selector that finds
     * anything. The HTML is reparsed for each selector, and empty selectors are skipped.
     */
    private static String select(String html,String... cssStr) {
        if(J.empty(html)) return null;
        for (String s : cssStr) {
            if(J.empty(s)) continue;
            Document document = Jsoup.parse(html);
            Element e = document.selectFirst(s);
            if(e != null) {
                return e.html();
            }
        }
        return null;
    }

    /**
     * Any stored name that is not an NReadAnimType constant falls back to cover.
     */
    public static NReadAnimType getRead1Anim(Context context) {
        String type = MSetupUtils.get(MSetupKeys.book动画效果,"cover");
        try {
            return NReadAnimType.valueOf(type);
        } catch (Exception e) {
            e.printStackTrace();
            return NReadAnimType.cover;
        }
    }

    public static void setNReadAnimType(Context context,NReadAnimType type) {
        MSetupUtils.set(MSetupKeys.book动画效果,type.name());
    }

    public static int getBackColorid(Context context) {
        return MSetupUtils.get(MSetupKeys.book背景颜色索引,0);
    }

    /**
     * Indexes 0 to 5 pick readback through readback5; any other index, for example 6 or -1, gives
     * the night colour.
     */
    public static int getBackColor(Context context) {
        int cid = MSetupUtils.get(MSetupKeys.book背景颜色索引,0);
        switch (cid) {
            case 0:
                return context.getResources().getColor(R.color.readback);
            case 1:
                return context.getResources().getColor(R.color.readback1);
            case 2:
                return context.getResources().getColor(R.color.readback2);
            case 3:
                return context.getResources().getColor(R.color.readback3);
            case 4:
                return context.getResources().getColor(R.color.readback4);
            case 5:
                return context.getResources().getColor(R.color.readback5);
            default:
                return context.getResources().getColor(R.color.readback_night);
        }
    }

    /**
     * The setting holds hex digits without "#". Short values are left-padded to six digits, so
     * "ff" becomes #0000ff and "0" becomes #000000. Longer values, such as eight-digit ARGB, are
     * passed to Color.parseColor unchanged.
     */
    public static int getSetupColor(String setup_key,String defaulte) {
        String col = MSetupUtils.get(setup_key,defaulte);
        if(col.equals("0")) col = "000000";
        while (col.length()<6) col = "0"+col;
        return Color.parseColor("#"+col);
    }

}
