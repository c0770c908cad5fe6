/*
 * Helpers for the book reader that extract article text from fetched HTML and read or store reader
 * settings through MSetupUtils. Text is extracted either by CSS selectors with Jsoup or by E2 rule
 * expressions. The settings covered are the page-turn animation, the background colour index and
 * hex colour strings.
 */
package cn.nr19.mbrowser.fn.read.view_book;

import android.content.Context;
import android.graphics.Color;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.fn.read.NReadAnimType;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class BookUtils {

    /**
     * Tries each comma-separated CSS selector in custom in order and returns the first match's
     * inner HTML; an empty custom, or no match at all, returns the original text.
     */
    public static String parseReadContent(String text, String custom){
        if(J.empty(custom)){
            return text;
        }
        String v = select(text,custom.split(","));
        if(!J.empty(v)){
            return v;
        }
        return text;
    }
    //解析文章内容
    public static String parseReadContentE2(String text, String custom){
        // Walks the commas of custom, cutting a segment only at a comma at index 5 or later that
        // fits the ")" and "." rule noted below. Each segment is evaluated against text in order,
        // and the first non-empty result is returned. Commas that do not qualify stay inside the
        // segment.
        if(J.empty(custom) || J.empty(text)){
            return text;
        }
        int start=0;
        int j = custom.indexOf(",");
        while (j > 0 && j < custom.length()) {
            // 仅在 ")" 与 "." 之间的逗号处分段
            if (j >= 5 && UText.LeftGoEmpty(custom, j).equals(")")
                    && UText.RightGoEmpty(custom, j + 1).equals(".")) {
                String v = E2ParserUtils.text(text, custom.substring(start, j), true, null);
                j++;
                if (!J.empty(v)) {
                    return v;
                }
                int next = custom.indexOf(",", j);
                start = j;
                j = next;
                continue;
            }
            j++;
            j = custom.indexOf(",",j);
        }
        // The last segment is evaluated only if it begins with "."; otherwise the result is null,
        // not the input text as in parseReadContent.
        if(start < custom.length() && UText.RightGoEmpty(custom, start).equals(".")){
            return E2ParserUtils.text(text, custom.substring(start), true, null);
        }
        return null;
    }

    /**
     * Parses html again for every selector and skips blank selectors; returns null when html is
     * empty or nothing matches.
     */
    private static String select(String html,String... css){
        String v = null;
        if(J.empty(html))return null;
        for(String r : css){
            if(J.empty(r))continue;
            Element element = Jsoup.parse(html).selectFirst(r);
            if(element!=null) return element.html();
        }
        return v;
    }
    /**
     * valueOf throws on an unknown stored name, so any invalid value falls back to cover.
     */
    public static NReadAnimType getRead1Anim(Context context){
        String str = MSetupUtils.get(MSetupNames.book动画效果,"cover");
        try {
            return NReadAnimType.valueOf(str);
        }catch (Exception e){
            e.printStackTrace();
            return NReadAnimType.cover;
        }
    }
    public static void setAnim(Context context,NReadAnimType anim){
        MSetupUtils.set(MSetupNames.book动画效果,anim.name());
    }


    public static int getBackColorid(Context context){
        return MSetupUtils.get(MSetupNames.book背景颜色索引,0);
    }

    /**
     * Stored index 0 to 4 selects a built-in colour resource, and 5 or 7 selects the user's custom
     * colour, which defaults to -1. Any other index, such as 6, selects the night colour.
     */
    public static int getBackColor(Context context){
        int v = MSetupUtils.get(MSetupNames.book背景颜色索引,0);
        switch (v){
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
            case 7:{
                return MSetupUtils.get(MSetupNames.book自定义颜色,-1);
            }
        }
        return context.getResources().getColor(R.color.readback_night);
    }
    /**
     * Reads a hex colour stored without "#" and left-pads it to six digits before parsing, so "ff"
     * becomes "#0000ff". Longer strings pass through unchanged.
     */
    public static int getSetupColor(String key,String def){
        String color = MSetupUtils.get(key,def);
        if(color.equals("0")){
            color = "000000";
        }
        while (color.length()<6){
            color = "0"+color;
        }
        return Color.parseColor("#"+color);
    }
}
