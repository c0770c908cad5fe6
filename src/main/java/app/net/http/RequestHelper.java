/*
 * Sends one HTTP request described by a RequestParams, either through Jsoup in fetchDocument or
 * through a shared OkHttp client in sendHttpRequest, and hands the response text or the exception
 * text to a ResponseCallback. Both senders treat a postData map whose only key is "@" with
 * non-empty text as a raw body, treat any other non-null map as form fields, and send a GET when
 * postData is null. When expSeconds is positive, both write the text to the "net" disk cache under
 * the URL before reporting. reportResult formats the same parameters into a readable entry for a
 * StateRecorder, tagged with the attempt index and outcome.
 */
package app.net.http;

import cn.wellalix.config.AppInfo;
import cn.wellalix.utils.net.NetUtils;

import app.touch.DiskCache;
import app.net.util.StateRecorder;
import app.net.state.StateEntry;
import app.ui.AppUtils2;
import app.util.text.StringHelper;
import app.util.text.StringHelperKt;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * 发送网络请求并报告请求结果
 */
public final class RequestHelper {
    public static final RequestHelper INSTANCE = new RequestHelper();

    /**
     * 报告请求的结果
     * @param
     * idx 表示执行的次序
     * data 请求使用的数据
     * code 请求得到的代码
     * ok  表示是否请求成功
     * stateRecorder 记录结果的对象，为 null 时不报告
     *
     * **/
    public static final void reportResult(RequestHelper helper, int idx, final RequestParams data,
                                                final String code, final boolean ok,
                                                final StateRecorder stateRecorder) {
        //没有记录对象时不报告结果
        if (stateRecorder == null) {
            // With no recorder, nothing is built, so callers pass null to turn reporting off.
            return;
        }
        String msg = StringHelperKt.concatStrings("","\n\n地址：")
                .append(data.url).toString();
        msg = StringHelperKt.concatStrings(msg,"\n\n提交转码：")
                .append(data.encoding).toString();
        // The URL and request encoding are always listed, and the response encoding only when it
        // is non-empty. Only a null header or post map skips its section; an empty map still adds
        // the section title with no " >> key = value" lines under it.
        if (data.responseEncoding.length() > 0) {
            msg =  StringHelperKt.concatStrings(msg,"\n\n解析转码：")
                    .append(data.responseEncoding).toString();
        }
        if (data.headers != null) {
            msg = StringHelper.concatTwoStrings(msg,"\n\n协议头：");
            for (Map.Entry<String,String> item : data.headers.entrySet()) {
                msg =  StringHelperKt.concatStrings(msg,"\n >> ")
                        .append(item.getKey()).append(" = ").append(item.getValue()).toString();
            }
        }
        if (data.postData != null) {
            msg = StringHelper.concatTwoStrings(msg,"\n\npost：");
            for(Map.Entry<String,String> item : data.postData.entrySet()) {
                msg =  StringHelperKt.concatStrings(msg,"\n >> ")
                        .append(item.getKey()).append(" = ").append(item.getValue()).toString();
            }
        }
        // The entry title starts from the attempt index, and the URL plus a success or failure
        // word is appended to it.
        StringBuilder builder =  StringHelper.buildTextWithInt("读取（",idx,"）：") ;
        if (ok) {
            // A success is stored as a full StateEntry that carries the returned code as
            // targetCode; a failure goes through addRecord with the same code and message.
            StateEntry entry = new StateEntry();
            entry.setName(builder.append(data.url).append(" 成功").toString());
            entry.setMessage(msg);
            entry.targetCode = code;
            stateRecorder.appendEntry(entry);
        }
        else {
            stateRecorder.addRecord(
                    StringHelper.appendTwoStrings(builder,data.url," 失败"),
                    code,msg);
        }
    }

    /**
     * 使用 Jsoup 发送一个 Get/Post 请求，通过回调返回页面源码
     * @param data 发送的数据
     * @param expSeconds 缓存的时长，大于 0 时写入缓存
     * @param complete 请求完成后回调的对象
     */
    public static final void fetchDocument(RequestHelper helper, final RequestParams data,final long expSeconds,final ResponseCallback complete)
    {
        //表示请求的结果
        String result = "";
        Connection sender = null;
        try {
            // Any exception while creating the connection is reported through onError and returns,
            // rather than being thrown to the caller.
            sender =  Jsoup.connect(data.url).timeout(10000);//超时 10 秒
            if (sender == null) {
                return;
            }
        } catch(Exception e) {
            result = e.toString();
            //通知异常
            complete.onError(result);
            return;
        }
        sender.sslSocketFactory(AppUtils2.getSslSocketFactory());

        // headers must be non-null here. ignoreContentType lets Jsoup accept non-HTML replies such
        // as JSON instead of rejecting them by MIME type.
        sender.headers(data.headers);//设置头信息
        sender.ignoreContentType(true);
        //表示返回的文档
        Document doc = null;
        //尝试提交请求并获取返回值
        try {
            if (data.postData != null) {
                // A lone "@" key with non-empty text is posted as the raw request body. For
                // example, {"@": "{\"a\":1}"} posts that JSON text, while {"@": ""} leaves doc
                // null and falls through to a form post with one empty "@" field.
                if (data.postData.keySet().size() == 1) {
                    for (String item : data.postData.keySet()) {
                        if ("@".equals(item)) {
                            String raw = data.postData.get(item);
                            if (!AppUtils2.isNullOrEmpty(raw)) {
                                sender.requestBody(raw);
                                doc =  sender.post();
                            }
                        }
                    }
                }
                //没有以原始内容提交时，按表单提交
                if (doc == null) {
                    sender.data(data.postData);
                    doc = sender.post();
                }
            }
            else {
                doc = sender.get();
            }
            // With caching, the page HTML is stored under the URL for expSeconds and the current
            // time in milliseconds is passed as the timestamp. The cache directory is created
            // first if it is missing.
            if (expSeconds > 0) {
                result = doc.html();
                //确保缓存目录存在
                File cacheDir = new File(AppInfo.cachePath);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                new DiskCache("net").writeCache(data.url,expSeconds,result);
                //投递时间
                long time = System.currentTimeMillis();
                complete.onSuccess(result,time,null);
                return;
            }
            //不需要缓存的版本
            String code = doc.html();
            complete.onSuccess(code,0,null);
        } catch (Exception e) {
            // Any request, parse or cache failure ends here and reaches the callback as the
            // exception's toString text.
            e.printStackTrace();
            result = e.toString();
            complete.onError(result);
        }
    }

    /**
     * 使用 OkHttp 发送一个 Get/Post 请求，通过回调返回响应内容
     */
    public static final void sendHttpRequest(RequestHelper helper, final RequestParams data,final long expSeconds,final ResponseCallback complete)
            throws UnsupportedEncodingException {
        // The request is built first and then run synchronously through call.execute, so this
        // method blocks its calling thread until the response is read.
        Request.Builder builder = new Request.Builder();

        builder.url(data.url);

        // isForm starts true, so any postData that is not a lone non-empty "@" value becomes a
        // form body. For example, {"@": ""} and {"q": "1"} both post as forms.
        boolean isForm = true;
        //参数设置部分
        if (data.postData != null) {
            if (data.postData.size() == 1) {
                if (data.postData.get("@") == null
                        || data.postData.get("@").length() == 0) { //普通表单提交的配置
                    isForm = true;
                }
                else { //JSON 提交的配置
                    isForm = false;
                    // Because this literal already names utf-8, typeCharset is UTF-8 and the body
                    // is encoded in UTF-8. The re-parse branch runs only for a media type with no
                    // charset.
                    MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                    String content = data.postData.get("@");
                    Charset charset = kotlin.text.Charsets.UTF_8;
                    //媒体类型未指定字符集时补上 utf-8
                    if (mediaType != null) {
                        Charset typeCharset = mediaType.charset(null);
                        if (typeCharset == null) {
                            mediaType = MediaType.parse(mediaType + "; charset=utf-8");
                        }
                        else {
                            charset = typeCharset;
                        }
                    }
                    byte[] bytes = content.getBytes(charset);
                    int length = bytes.length;
                    builder.post(RequestBody.create(mediaType, bytes, 0, length));
                }
            }
            if (isForm) {
                FormBody.Builder form = new FormBody.Builder();
                //对数据执行编码操作
                if (data.encoding.length() > 0) {
                    for (Map.Entry<String, String> item : data.postData.entrySet()) {
                        String name = item.getKey();
                        String value = URLEncoder.encode(item.getValue(), data.encoding);
                        form.addEncoded(name, value);
                    }
                }
                else { //否则原样输出
                    // Without an encoding, values go to addEncoded unchanged, so they must already
                    // be percent-encoded by the caller.
                    for (Map.Entry<String, String> item : data.postData.entrySet()) {
                        String name = item.getKey();
                        String value = item.getValue();
                        form.addEncoded(name, value);
                    }
                }
                builder.post(form.build());
            }
        }

        //设置请求头，对数据执行编码操作
        if (data.encoding.length() > 0) {
            // Header values get the same URL encoding whenever an encoding is set, so "a b" is
            // sent as "a+b". headers must be non-null, because it is iterated without a check.
            for (Map.Entry<String, String> item : data.headers.entrySet()) {
                builder.addHeader(item.getKey(),
                        URLEncoder.encode(item.getValue(), data.encoding));
            }
        }
        else { //否则原样输出
            for (Map.Entry<String, String> item : data.headers.entrySet()) {
                builder.addHeader(item.getKey(),
                        item.getValue());
            }
        }

        Call call;
        try {
            //首次使用时创建共享的客户端
            if (NetUtils.getHttpClient() == null) {
                com.zhy.http.okhttp.https.HttpsUtils.SSLParams sslParams = com.zhy.http.okhttp.https.HttpsUtils.getSslSocketFactory(null, null, null);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
                clientBuilder.readTimeout(20L, TimeUnit.SECONDS);
                clientBuilder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
                clientBuilder.followSslRedirects(true);
                clientBuilder.hostnameVerifier(AllowAllHostnameVerifier.INSTANCE);
                NetUtils.setHttpClient(clientBuilder.build());
            }
            call = NetUtils.getHttpClient().newCall(builder.build());
        } catch (Exception e) {
            // Errors while building the client or the call go to onError and return, so execute
            // never runs.
            e.printStackTrace();
            String res =   e.toString();
            complete.onError(res);
            return;
        }

        try {
            ResponseBody body = call.execute().body();
            // throw null raises a NullPointerException, so a missing body is reported through the
            // catch below like any other failure.
            if (body == null) {
                throw null;
            }
            String json;
            // A set responseEncoding decodes the raw bytes in that charset, for example GBK for a
            // GBK page. An unknown name makes Charset.forName throw, which also ends in onError.
            // Otherwise body.string() takes the charset from the response Content-Type and falls
            // back to UTF-8.
            if (!AppUtils2.isNullOrEmpty(data.responseEncoding)) {
                byte[] bytes = body.bytes();
                Charset charset = Charset.forName(data.responseEncoding);
                json = new String(bytes, charset);
            } else {
                json = body.string();
            }
            //如果需要缓存
            if (expSeconds > 0) {
                //确保缓存目录存在
                File cacheDir = new File(AppInfo.cachePath);
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // Caching works as in fetchDocument: the decoded text is stored under the URL for
                // expSeconds, and the current time in milliseconds becomes the reported timestamp.
                new DiskCache("net").writeCache(data.url,expSeconds,json);
                long time = System.currentTimeMillis();
                complete.onSuccess(json,time,null);
            }
            else {
                complete.onSuccess(json,0,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String json = e.toString();
            complete.onError(json);
        }
    }

    /**
     * 请求参数项
     */
    public static final class RequestParams {

        /** 表示请求的地址 */
        @NotNull
        public String url = "";
        /** 请求发送的编码（如果有指定的编码则使用该编码编码） */
        @NotNull
        public String encoding = "";
        /** 请求相应解析所使用的编码（如果有） */
        @NotNull
        public String responseEncoding = "";

        /** 请求头 */
        @NotNull
        public Map<String,String> headers = new HashMap<>();

        /** POST 数据，仅有键 "@" 时以其值作为原始内容提交 */
        @Nullable
        public Map<String,String> postData;

        /**
         * The URL is stored exactly as given; nothing trims or checks it before the senders use
         * it.
         */
        public final void setUrl(@NotNull String url) {
            this.url = url;
        }
    }
}
