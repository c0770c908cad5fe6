/*
 * Fetches text and bytes over HTTP with one shared OkHttp client, using a 15 s connect timeout and
 * a 20 s read timeout. The getHttp methods block the calling thread and turn any failure into
 * null, getByte adds an optional file cache, and getCodeX runs a request described by a Netbug on
 * a new thread with an optional time-limited cache. Every text request goes through request, which
 * builds headers, the form body and decoding.
 */
package cn.nr19.mbrowser.fun.net;

import android.content.Context;

import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.net.nex.NetUtils;
import cn.nr19.u.utils.J;

import java.io.File;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/*
    网络请求 (OkHttp)
    getHttp 同步取文本，getCodeX 按 Netbug 配置在后台线程取源码
*/
public class Net {

    public interface OnGetListener {
        void complete(String code);
        void error(String msg);
    }

    public interface OnErrorListener {
        void error(String msg);
    }

    private static final OkHttpClient nClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    // 取网页文本，失败返回 null
    public static String getHttp(String url){
        return getHttp(url, (OnErrorListener) null);
    }

    public static String getHttp(String url, OnErrorListener listener){
        try {
            return request(url, null, null, null, null, null);
        } catch (Exception e) {
            // The listener gets the exception's toString, for example "java.lang.Exception: HTTP
            // 404".
            if (listener != null) listener.error(e.toString());
            return null;
        }
    }

    // post 不为空时以表单提交
    public static String getHttp(String url, String post, String cookie){
        try {
            return request(url, post, cookie, null, null, null);
        } catch (Exception e) {
            // Unlike the two-argument form, this gives no way to learn why it failed.
            return null;
        }
    }

    /**
     * 取文件内容，cacheDir 不为空时先读写该目录中的缓存
     */
    public static byte[] getByte(File cacheDir, String url){
        File cache = null;
        if (cacheDir != null) {
            cacheDir.mkdirs();
            // The cache file is named by getMD5 of the url, so each url maps to one file and a
            // repeat fetch reads it instead of the network.
            cache = new File(cacheDir, cn.m.cn.Fun.getMD5(url));
            if (cache.exists()) {
                try (java.io.FileInputStream in = new java.io.FileInputStream(cache)) {
                    byte[] b = new byte[(int) cache.length()];
                    // read may return fewer bytes than asked, so the loop continues until the
                    // array is full or the stream ends.
                    int off = 0, n;
                    while (off < b.length && (n = in.read(b, off, b.length - off)) != -1) off += n;
                    return b;
                } catch (Exception ignored) {}
            }
        }
        // Reached on a cache miss, with no cache dir, or when reading the cache threw.
        try (Response res = nClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = res.body();
            // A non-2xx status or a missing body gives null, and nothing is cached.
            if (!res.isSuccessful() || body == null) return null;
            byte[] b = body.bytes();
            if (cache != null) {
                try (java.io.FileOutputStream out = new java.io.FileOutputStream(cache)) {
                    // A failed cache write is ignored; the bytes are still returned.
                    out.write(b);
                } catch (Exception ignored) {}
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public static void getCodeX(Context ctx, Netbug net, OnGetListener listener){
        getCodeX(ctx, 0, net, listener);
    }

    /**
     * @param cacheTime 缓存秒数，大于 0 时先读缓存，取到后写入缓存
     */
    public static void getCodeX(Context ctx, int cacheTime, Netbug net, OnGetListener listener){
        // The listener methods run on this new thread, not the caller's, so UI work in them must
        // be posted to the main thread.
        new Thread(() -> {
            if (cacheTime > 0) {
                String code = NetUtils.getCacheCode(net);
                // A cached code passing the J.empty check is returned without any network request.
                if (!J.empty(code)) {
                    listener.complete(code);
                    return;
                }
            }
            try {
                String code = request(net.url, net.post, net.cookie, net.ua, net.head, net.code);
                // Only successful fetches are cached, for cacheTime seconds.
                if (cacheTime > 0 && code != null) NetUtils.addCache(net, code, cacheTime);
                listener.complete(code);
            } catch (Exception e) {
                listener.error(e.toString());
            }
        }).start();
    }

    /**
     * head 每行一个 "名称: 值"，不含冒号的行作为 Referer
     * charset 为空时按响应声明的编码解码
     */
    private static String request(String url, String post, String cookie, String ua, String head, String charset) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        if (!J.empty(cookie)) b.header("Cookie", cookie);
        if (!J.empty(ua)) b.header("User-Agent", ua);
        if (!J.empty(head)) {
            for (String line : head.split("\n")) {
                line = line.trim();
                if (line.isEmpty()) continue;
                int i = line.indexOf(':');
                if (i > 0 && !line.startsWith("http")) b.header(line.substring(0, i).trim(), line.substring(i + 1).trim());
                else b.header("Referer", line);
            }
        }
        if (!J.empty(post)) {
            // Adding a body makes the request a POST with a form content type.
            b.post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), post));
        }
        try (Response res = nClient.newCall(b.build()).execute()) {
            ResponseBody body = res.body();
            // A failure status is thrown as "HTTP " plus the code, for example "HTTP 404", and
            // reaches callers as an error.
            if (!res.isSuccessful() || body == null) throw new Exception("HTTP " + res.code());
            // body.string decodes with the Content-Type charset, or UTF-8 if none is given; a
            // named charset overrides that, and Charset.forName throws on an unknown name.
            if (J.empty(charset)) return body.string();
            return new String(body.bytes(), Charset.forName(charset));
        }
    }
}
