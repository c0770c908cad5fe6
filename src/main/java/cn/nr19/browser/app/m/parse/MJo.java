/*
 * Classifies link strings by scheme. isUrl and getMagnet pass through to utility classes.
 * getLinkType maps a trimmed, lowercase prefix to a category label, and getLinkType2 returns the
 * bare scheme.
 */
package cn.nr19.browser.app.m.parse;

import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

/*
    链接判断与提取
*/
public class MJo {

    public static boolean isUrl(String url){
        return UUrl.isUrl(url);
    }

    // 从文本中提取磁力链接，没有时返回空文本
    public static String getMagnet(String str){
        return UText.getMagnet(str);
    }

    /**
     * 链接类型：网页 (http/https/file/about/javascript)、内部 (m:)、磁力、电驴、迅雷，其他为 应用
     */
    public static String getLinkType(String url){
        // Null becomes empty text and falls through to "应用"; "  MAGNET:?x" becomes "magnet:?x" and
        // gives "磁力".
        String lower = url == null ? "" : url.trim().toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("about:") || lower.startsWith("javascript:")) return "网页";
        if (lower.startsWith("m:")) return "内部";
        if (lower.startsWith("magnet:")) return "磁力";
        if (lower.startsWith("ed2k:")) return "电驴";
        if (lower.startsWith("thunder:")) return "迅雷";
        return "应用";
    }

    /**
     * 链接的协议名 (冒号之前的部分，小写)，如 "m"、"http"；没有协议时返回空文本
     */
    public static String getLinkType2(String url){
        if (url == null) return "";
        int i = url.indexOf(':');
        if (i <= 0) return "";
        return url.substring(0, i).trim().toLowerCase();
    }
}
