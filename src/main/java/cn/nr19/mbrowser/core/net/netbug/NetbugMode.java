/*
 * Converts between the three fetch-mode int constants and their display names.
 */
package cn.nr19.mbrowser.core.net.netbug;

/**
 * 获取网络模式
 *
 * @see NetbugMode#jsoup
 * @see NetbugMode#okhttp
 * @see NetbugMode#web
 */

public class NetbugMode {

    public static final int jsoup = 0;
    public static final int okhttp = 1;
    public static final int web = 2;

    public static String[] getModes(){
        return new String[]{"Jsoup","OkHttp","Web"};
    }

    /**
     * Matching ignores case, and an unknown name falls back to jsoup (0). A null s throws
     * NullPointerException from toUpperCase.
     */
    public static int valueOf(String s){
        switch (s.toUpperCase()){
            case "JSOUP": return jsoup;
            case "OKHTTP": return okhttp;
            case "WEB": return web;
        }
        return jsoup;
    }

    /**
     * Unknown numbers fall back to "Jsoup", so valueOf(7) gives "Jsoup".
     */
    public static String valueOf(int i){
        switch (i){
            case jsoup:return "Jsoup";
            case okhttp:return "OkHttp";
            case web:return "Web";
        }
        return "Jsoup";
    }

}
