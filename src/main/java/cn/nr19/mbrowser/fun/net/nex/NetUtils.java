/*
 * Wraps page fetching in a disk cache. getCache keys raw page source by the MD5 of the address,
 * while getCacheCode and addCache keep results in a separate "net" cache keyed by a Netbug
 * signature.
 */
package cn.nr19.mbrowser.fun.net.nex;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.Out;
import cn.nr19.browser.widget.ACache;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.u.utils.J;

public class NetUtils {

    /**
     * 从缓存中获取网页源码，如果缓存为空，则返回getHttp内容
     */
    public static String getCache(String sUrl) {
        if(J.empty(sUrl)) {
            return null;
        }
        try {
            String key = Fun.getMD5(sUrl);// 用地址的MD5值做key
            String ca = ACache.get(MyApp.ctx).getAsString(key);
            if(J.empty(ca)) {
                ca = Net.getHttp(sUrl);
                // Kept for 60*60*24*3 = 259200 seconds, three days.
                ACache.get(MyApp.ctx).put(key,ca,60*60*24*3);
            }
            return ca;
        }catch (Exception e) {
            Out.out(0,"系统错误","无法生成缓存目录，则导致无法存储缓存数据，但不影响使用！","???");
            // Any failure in the cache path falls back to one direct fetch, and null is returned
            // if that also fails.
            try {
                return Net.getHttp(sUrl);
            } catch (Exception ex) {
                Out.out(0, "读取网页失败",
                        "无法访问：" + sUrl,
                        ex.toString());
                return null;
            }
        }
    }

    /**
     * 获取结果
     */
    public static String getCacheCode(Netbug netbug) {
        String md5 = getNetbugSign(netbug);
        return ACache.get(MyApp.ctx,"net").getAsString(md5);
    }

    /**
     * 缓存结果
     */
    public static void addCache(Netbug netbug,String code,int times) {
        String md5 = getNetbugSign(netbug);
        ACache.get(MyApp.ctx,"net").put(md5,code,times);
    }

    /**
     * 获取唯一标识
     */
    public static String getNetbugSign(Netbug netbug) {
        // Only url, head, cookie, post and ua form the key, so requests differing only in mode or
        // code share an entry; null fields join as the text "null".
        String sign = netbug.url + netbug.head + netbug.cookie + netbug.post + netbug.ua;
        return Fun.getMD5(sign);
    }

}
