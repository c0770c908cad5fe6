/*
 * Integer codes for the parameter kinds met while matching a rule's URI. sorts to dv2 take 1–6,
 * the http and https codes take 7 and 8, and uri_start takes 9. The uri_or group takes 11–13, and
 * no constant takes 10.
 */
package cn.nr19.mbrowser.core.adg.type;

/**
 * ADG过滤过程中的参数响应
 */
public interface AdgUriPvType {


    public static final int sorts = 0x1;

    public static final int sorts2 = 0x2;

    public static final int port = 0x3;

    public static final int port2 = 0x4;

    public static final int dv = 0x5;

    public static final int dv2 = 0x6;

    /**
     * http 请求参数
     */
    public static final int uri_http = 0x7;

    /**
     * https 请求参数
     */
    public static final int uri_https = 0x8;

    public static final int uri_start = 0x9;

    public static final int uri_or = 11;

    public static final int uri_or_v = 12;

    public static final int uri_or_ = 13;

}
