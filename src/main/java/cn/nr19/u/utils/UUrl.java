package cn.nr19.u.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLDecoder;
import java.net.URLEncoder;

import app.ui.UrlParser;

/**
 * 网址工具的旧叫法，多数交给 app.ui.UrlParser。
 */
public class UUrl {

    public static boolean isUrl(String url) {
        return UrlParser.INSTANCE.isUrl(url);
    }

    // 相对地址按 baseUrl 补全
    public static String newUrl(String url, String baseUrl) {
        if (url == null) return null;
        return UrlParser.INSTANCE.resolveUrl(url, baseUrl);
    }

    public static String newUrl(String url) {
        return newUrl(url, null);
    }

    // 扩展名，没有时为 null
    public static String getFileExt(String url) {
        return UrlParser.getExtension(url);
    }

    // 链接最后一段（不含参数）
    public static String getFileName(String url) {
        if (url == null) return null;
        return UrlParser.INSTANCE.getLastPathSegment(url);
    }

    // 协议段，如 http、rtmp；没有时为空文本
    public static String getType(String url) {
        return UrlParser.INSTANCE.getLeadingSegment(url);
    }

    // 主域名
    public static String getDomainName(String url) {
        return UrlParser.INSTANCE.extractDomain(url);
    }

    // 去掉协议头、路径与端口后的完整主机名
    public static String getSonDomain(String url) {
        if (url == null) return null;
        return UrlParser.INSTANCE.stripScheme(url);
    }

    // 域名后缀（含前导点），如 .com；二级后缀如 .com.cn 整体返回；没有时为空文本
    public static String getDomainExt(String domain) {
        if (domain == null) return "";
        String host = getSonDomain(domain);
        if (host == null) host = domain;
        String[] ds = host.split("[.]");
        if (ds.length < 2) return "";
        String last = ds[ds.length - 1];
        String second = ds[ds.length - 2];
        if (ds.length > 2 && last.length() == 2
                && second.matches("com|net|org|gov|edu|co|ac")) {
            return "." + second + "." + last;
        }
        return "." + last;
    }

    public static String getHost(String url) {
        return getSonDomain(url);
    }

    public static String getUrlHost(String url) {
        return getSonDomain(url);
    }

    // 协议与主机部分，如 https://a.com
    public static String getWebsiteUrl(String url) {
        if (url == null) return null;
        try {
            Uri uri = Uri.parse(url);
            if (uri.getScheme() == null || uri.getHost() == null) return url;
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
        } catch (Exception e) {
            return url;
        }
    }

    public static boolean isVideoHz(String ext) {
        return UrlParser.INSTANCE.isVideoExtension(ext);
    }

    public static boolean isImage后缀(String ext) {
        return ext != null && UrlParser.INSTANCE.isImageExtension(ext);
    }

    public static boolean isM3U8(String ext) {
        return ext != null && ext.equalsIgnoreCase("m3u8");
    }

    public static boolean isVideo(String url) {
        return UrlParser.INSTANCE.isStreamLink(url);
    }

    public static String encodeUrl(String text, String charset) {
        if (text == null) return null;
        try {
            return URLEncoder.encode(text, charset == null || charset.isEmpty() ? "utf-8" : charset);
        } catch (Exception e) {
            return text;
        }
    }

    public static String dncodeUrl(String text, String charset) {
        if (text == null) return null;
        try {
            return URLDecoder.decode(text, charset == null || charset.isEmpty() ? "utf-8" : charset);
        } catch (Exception e) {
            return text;
        }
    }

    // 以其它软件打开网址
    public static boolean open(Context ctx, String url) {
        if (ctx == null || url == null) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean open2(Context ctx, String url) {
        return open(ctx, url);
    }

    // 文本中的视频地址 (http/https 开头，含 .m3u8 .mp4 .flv 之一)
    public static java.util.List<String> getVideoUrlReg(String text) {
        java.util.List<String> list = new java.util.ArrayList<>();
        if (text == null) return list;
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("https?://[^\\s'\"<>]+?\\.(m3u8|mp4|flv)[^\\s'\"<>&]*").matcher(text);
        while (m.find()) list.add(m.group());
        return list;
    }

    // 按扩展正则取文本中的视频地址；正则为空时同 getVideoUrlReg(text)
    public static java.util.List<String> getVideoUrlReg(String text, String regex) {
        if (regex == null || regex.isEmpty()) return getVideoUrlReg(text);
        java.util.List<String> list = new java.util.ArrayList<>();
        if (text == null) return list;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(text);
        while (m.find()) list.add(m.group());
        return list;
    }

    // 是否流媒体协议头 (rtmp、rtsp、mms 等)
    public static boolean isVideoQZ(String type) {
        if (type == null) return false;
        switch (type.toLowerCase()) {
            case "rtmp": case "rtmps": case "rtsp": case "rtp": case "mms": case "mmsh": case "mmst":
                return true;
        }
        return false;
    }

    // 去掉播放器前缀，如 "https://jx.example/?url=https://a.b/c.m3u8" 得 "https://a.b/c.m3u8"
    public static String delPlayerUrl(String url) {
        if (url == null) return null;
        int i = url.indexOf("=http");
        return i == -1 ? url : url.substring(i + 1);
    }
}
