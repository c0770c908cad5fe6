/*
 * Maps the three request modes between their int constants and display names. The constants 0, 1
 * and 2 match the order of getModes, so a picker index equals the mode value, and both valueOf
 * methods fall back to jsoup.
 */
package cn.nr19.mbrowser.fun.net.netbug;

public class NetbugMode {

    public static final int jsoup = 0;
    public static final int okhttp = 1;
    public static final int web = 2;

    public static String[] getModes() {
        return new String[] {
                "Jsoup",
                "OkHttp",
                "Web",
        };
    }

    public static String valueOf(int mod) {
        switch (mod) {
            case web:
                return "Web";
            case okhttp:
                return "OkHttp";
            default:
            case jsoup:
                return "Jsoup";
        }
    }

    public static int valueOf(String mod) {

        switch (mod.toUpperCase()) {
            default:
            case "JSOUP":
                return jsoup;
            case "OKHTTP":
                return okhttp;
            case "WEB":
                return web;
        }

    }

}
