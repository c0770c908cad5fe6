/*
 * Two GET helpers on the shared OkHttpUtils client: get hands the request to a callback, and
 * getCode blocks and returns the body text.
 */
package cn.nr19.mbrowser.core.net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 简单的 GET 请求：get 异步回调，getCode 同步取文本（在后台线程调用）
 */
public class HttpUtils {

    public static void get(String url, Callback callback) {
        OkHttpUtils.get().url(url).build().execute(callback);
    }

    /** 取网页文本，失败返回 null */
    public static String getCode(String url) {
        // try-with-resources closes the response even if reading the body throws. A non-2xx page
        // still returns its text, and any exception gives null.
        try (Response res = OkHttpUtils.get().url(url).build().execute()) {
            ResponseBody body = res.body();
            return body == null ? null : body.string();
        } catch (Exception e) {
            return null;
        }
    }
}
