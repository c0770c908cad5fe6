/*
 * A blocking page fetch over one static OkHttpClient with a 15 s connect timeout and a 20 s read
 * timeout. Two callback interfaces are declared here for asynchronous results used elsewhere;
 * getHttp itself uses neither of them.
 */
package cn.nr19.mbrowser.core.net;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：getHttp 同步取网页文本（在后台线程调用）；回调接口供 E2NetUtils 等使用
 */
public class Net {

    /** 取源码的结果 */
    public interface OnGetListener {
        void complete(String code);
        void error(String msg);
    }

    /** 取源码的结果，带缓存时间与响应头 */
    public interface OnCallBack {
        void complete(String content, long time, Map<String, String> headers);
        void error(String msg);
    }

    /**
     * One client is shared by every getHttp call, so OkHttp pools connections across calls. The
     * timeouts apply to each call separately.
     */
    private static final OkHttpClient nClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /** 取网页文本，失败返回 null */
    public static String getHttp(String url) {
        // The status code is never checked, so a 404 or 500 page still returns its body. Only an
        // exception or a null body gives null.
        try (Response res = nClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = res.body();
            return body == null ? null : body.string();
        } catch (Exception e) {
            return null;
        }
    }
}
