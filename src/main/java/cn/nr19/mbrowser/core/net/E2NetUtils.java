/*
 * Fetches page source for a request description on a background path, using one of three engines
 * chosen by mode: Jsoup (0), OkHttp (1), or the WebView-based Xweb (2). parserNet first turns the
 * NetItem into a SengData. That holds the URL percent-encoded in the send charset, a header map
 * with User-Agent, Cookie and custom lines, and a post map of either form fields or one raw body
 * under the key "@". When cacheTime is positive, the "net" cache is read before any request and
 * written after a success. Every network outcome is also logged through Out with a summary built
 * by getDataContent.
 */
package cn.nr19.mbrowser.core.net;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.cache.CacheUtils;
import cn.nr19.browser.app.m.Out;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.parser.Xweb;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class E2NetUtils {

    /**
     * Content type used by OkHttp when the post map carries a raw "@" body.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 最简单的网络请求
     */
    public static void seng(NetItem item, Net.OnCallBack back) {
        // A null item is rejected on the caller's own thread, before any work is handed to
        // App.thread2.
        if(item == null){
            back.error("解析参数为空");
            return;
        }
        // cacheTime 0 means the cache is neither read nor written.
        seng(0,item,back);
    }

    /**
     * 按 Netbug 取源码，结果交给 listener（不缓存）
     */
    public static void getCodeX(Context ctx, Netbug net, Net.OnGetListener listener) {
        getCodeX(ctx, 0, net, listener);
    }

    /**
     * 按 Netbug 取源码，cacheTime 为缓存时间（0 不缓存）
     */
    public static void getCodeX(Context ctx, int cacheTime, Netbug net, Net.OnGetListener listener) {
        // Only the fields copied here reach the request; anything else on the Netbug is ignored.
        NetItem item = new NetItem();
        item.url = net.url;
        item.post = net.post;
        item.ua = net.ua;
        item.cookie = net.cookie;
        item.head = net.head;
        item.code = net.code;
        item.pn_start = net.pn_start;
        item.pn_raise = net.pn_raise;
        item.mode = net.mode;
        // The time and headers passed to complete are dropped, because OnGetListener only receives
        // the content.
        seng(cacheTime, item, new Net.OnCallBack() {
            @Override
            public void complete(String content, long time, Map<String, String> headers) {
                listener.complete(content);
            }

            @Override
            public void error(String msg) {
                listener.error(msg);
            }
        });
    }

    /**
     * 最简单的网络请求,（提供缓存时间）
     */
    public static void seng(int cacheTime ,NetItem item, Net.OnCallBack back) {
        // A null map makes parserNet start from a fresh, empty header map.
        seng(cacheTime,null,item,back);
    }

    /**
     * 最简单的网络请求,（提供缓存时间）
     */
    public static void seng(int cacheTime , Map<String,String> map, NetItem net, final Net.OnCallBack listener) {
        // All checks, the cache lookup and the request start inside the Runnable given to
        // App.thread2, so callbacks are not made from the caller's stack.
        App.thread2(()->{
            // Empty URLs and URLs longer than 1000 characters fail before the cache or the network
            // is touched.
            if(J.empty(net.url) || net.url.length() > 1000){
                listener.error("网址有误");
                return;
            }
            if(cacheTime > 0 ) {
                // A hit returns the stored code with its cache time and null headers, makes no
                // request and writes no log.
                String code = CacheUtils.get("net").getCode(net.url);
                if(code != null){
                    listener.complete(code,CacheUtils.get("net").getCacheTime(net.url),null);
                    return;
                }
            }
            // A non-null map is used as the header map itself, so the entries parserNet adds are
            // written into the caller's map.
            final SengData data = parserNet(net,map);
            try{
                // A mode outside 0 to 2 matches no case, so neither complete nor error is called.
                switch (net.mode) {
                    case 0://JSOUP
                        getJsoup(data, new Net.OnCallBack() {
                            @Override
                            public void complete(String content,long tt,Map<String,String> kvs) {
                                // abc is the time reported to the caller: 0 when nothing was
                                // cached, otherwise the current time in milliseconds at the moment
                                // of storing. The time from getJsoup is ignored.
                                long abc = 0;
                                if (cacheTime > 0 ) {
                                    // The cache key is the raw net.url, not the encoded data.url,
                                    // so the lookup above uses the same key.
                                    CacheUtils.get("net").put(net.url, cacheTime, content);
                                    abc = System.currentTimeMillis();
                                }
                                listener.complete(content,abc,kvs);
                                Out.out(0,"取源码（Jsoup）成功",getDataContent(data),content);
                            }
                            @Override
                            public void error(String msg) {
                                Out.out(-1,"Jsoup-失败",getDataContent(data),msg);
                                listener.error(msg);
                            }
                        });
                        break;
                    case 1://OkHttp
                        getOkHttp(data, new Net.OnCallBack() {
                            @Override
                            public void complete(String content, long cacheTime1,Map<String,String> kvs) {
                                long abc = 0;
                                if (cacheTime > 0) {
                                    CacheUtils.get("net").put(net.url, cacheTime, content);
                                    abc = System.currentTimeMillis();
                                }
                                listener.complete(content,abc,kvs);
                                Out.out(0,"取源码（Okhttp）成功",getDataContent(data),content);
                            }
                            @Override
                            public void error(String msg) {
                                Out.out(-1,"OkHttp爬取失败",getDataContent(data),msg);
                                listener.error(msg);
                            }
                        });
                        break;
                    case 2://xweb
                        // Xweb is built with the activity that App.run passes in, and the load
                        // happens inside that callback.
                        App.run(activity -> {
                            Xweb xweb = new Xweb().inin(activity, new Xweb.OnListener() {
                                @Override
                                public void getHttpEnd(String content,  Map<String, String> kvs) {
                                    long abc = 0;
                                    if (cacheTime > 0) {
                                        CacheUtils.get("net").put(net.url, cacheTime, content);
                                        abc = System.currentTimeMillis();
                                    }
                                    listener.complete(content,abc,kvs);
                                    Out.out(0,"取源码（Webview）成功",getDataContent(data),content);
                                }
                                @Override
                                public void getHttpErr() {
                                    Out.out(-1,"Webview爬取失败",getDataContent(data),null);
                                    // getHttpErr carries no detail, so the caller gets a fixed
                                    // message.
                                    listener.error("未知错误");
                                }
                            });
                            // Only the UA and the encoded URL are handed to Xweb; the headers,
                            // cookie and post in data are not used in this mode.
                            xweb.setUa(net.ua);
                            xweb.load(data.url);
                        });
                        break;
                }
            }catch (Exception e){
                // This catches only exceptions thrown while a request is being set up; the
                // caller's message ends with the full request summary.
                Out.out(-1,"E2-访问失败",getDataContent(data),e.toString());
                listener.error(e.toString() + "\n\n" + getDataContent(data));
            }
        });
    }

    /**
     * Chooses the request type from data.post: a JSON body when the only key is "@" and its value
     * is non-empty, a form POST for any other non-empty map, and a GET when the map is null or
     * empty.
     */
    private static void getOkHttp(SengData data,Net.OnCallBack listener){
        if(data.head == null){
            data.head = new HashMap<>();
            data.head.put("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
            data.head.put("User-Agent", UaUtils.getSystemDefaultUa());
        }
        RequestCall builder = null;
        if(data.post != null && data.post.size() != 0){
            // Example: {"@":"{\"a\":1}"} is sent as a JSON body, while {"@":""} falls through to a
            // form POST with one empty field named "@".
            if(data.post.keySet().size() == 1){
                for (String key : data.post.keySet()){
                    if(key.equals("@")){
                        String value = data.post.get(key);
                        if(!J.empty(value)) {
                            builder = OkHttpUtils
                                    .postString()
                                    .url(data.url)
                                    .mediaType(JSON)
                                    .headers(data.head)
                                    .content(value)
                                    .build();
                        }
                    }
                }
            }
            if(builder == null) {
                builder = OkHttpUtils
                        .post()
                        .url(data.url)
                        .headers(data.head)
                        .params(data.post)
                        .build();
            }
        }else {
            builder = OkHttpUtils
                    .get()
                    .url(data.url)
                    .headers(data.head)
                    .build();
        }
        // The result is delivered from parseNetworkResponse; onResponse only receives the null
        // returned there, so it does nothing.
        builder.execute(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                if(response.body() == null){
                    listener.error("返回内容为空");
                }else {
                    String str = "";
                    // When a decode charset such as "gbk" was given after the comma in item.code,
                    // the raw bytes are decoded with it. Otherwise OkHttp's string() picks the
                    // charset from the response Content-Type, falling back to UTF-8.
                    if (!J.empty(data.contentDecode)) {
                        byte[] bbs = response.body().bytes();
                        str = new String(bbs, data.contentDecode);
                    } else {
                        str = response.body().string();
                    }
                    if (str != null) {
                        // Time 0 and null headers are passed here; seng substitutes its own cache
                        // time.
                        listener.complete(str,0,null);
                    } else {
                        listener.error("NULL");
                    }
                }
                return null;
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                listener.error(e.toString());
            }
            @Override
            public void onResponse(Object response, int id) {

            }
        });
    }

    /**
     * Uses the same "@" or form rule as getOkHttp, but any non-null post map, even an empty one,
     * makes this a POST. Requests time out after 10 seconds, and only the HTML of the body element
     * is returned, not the head.
     */
    private static void getJsoup (SengData data, Net.OnCallBack back) {
        Connection conn = null;
        try {
            conn = Jsoup.connect(data.url).timeout(10000);
        } catch (Exception e) {
            back.error(e.toString());
            return;
        }
        if(conn == null)
            return;
        //HEAD
        conn.headers(data.head);
        try {
            Document doc = null;
            //JSON
            if (data.post != null) {
                // The raw body is used only when "@" is the single key and its value is non-empty.
                if(data.post.keySet().size() == 1){
                    for (String key : data.post.keySet()){
                        if(key.equals("@")){
                            String value = data.post.get(key);
                            if(!J.empty(value)){
                                conn.requestBody(value);
                                doc = conn.post();
                            }
                        }
                    }
                }
                //FORM
                if(doc == null){
                    // Form fields are sent whenever no raw body was posted, including the case of
                    // an "@" key with an empty value.
                    conn.data(data.post);
                    doc = conn.post();
                }
            }else{
                doc = conn.get();
            }
            // Logs the final location after redirects; it does not change the result.
            App.log("location",doc.location());
            back.complete(doc.body().toString(),0,null);
        } catch (Exception e) {
            e.printStackTrace();
            back.error(e.toString());
        }
    }

    /**
     * Builds a multi-line summary used only in logs and error texts: the address, the encodings as
     * "send,decode", each header line, then the POST pairs. A missing contentDecode prints as
     * "null".
     */
    private static String getDataContent(SengData data){
        StringBuilder sb = new StringBuilder();
        sb.append("地址：");
        sb.append(data.url);
        sb.append("\n");
        sb.append("编码：");
        sb.append(data.sengEncode);
        sb.append(",");
        sb.append(data.contentDecode);
        sb.append("\n");
        if(data.head != null){
            Iterator<String> it = data.head.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                sb.append(key);
                sb.append("：");
                sb.append(data.head.get(key));
                sb.append("\n");
            }
        }
        if(data.post != null){
            sb.append("POST：");
            Iterator<String> it = data.post.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                sb.append("\n  >> ");
                sb.append(key);
                sb.append("=");
                sb.append(data.post.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Turns a NetItem into a SengData. For example, item.code "gbk,utf-8" gives sengEncode gbk and
     * contentDecode utf-8. A code without a comma is ignored, which leaves sengEncode as utf-8 and
     * no decode charset.
     */
    private static SengData parserNet(NetItem item, Map<String,String> head){
        SengData r = new SengData();
        r.head = new HashMap<>();
        if(head != null){
            r.head = head;
        }
        //编码
        r.sengEncode = "utf-8";
        if(item != null){
            if(!J.empty(item.code)){
                if(item.code.contains(",")) {
                    r.sengEncode = UText.Left(item.code, ",");
                    r.contentDecode = UText.Right(item.code, ",");
                }
            }
            if(!J.empty(r.sengEncode)){
                try {
                    // URLEncoderURI keeps letters, digits and ":/?;&=#", turns spaces into '+' and
                    // percent-encodes the bytes of anything else in the send charset. A non-ASCII
                    // keyword is therefore encoded while the URL structure stays intact. An
                    // unknown charset falls back to the raw URL.
                    r.url = URLEncoderURI.encode(item.url,r.sengEncode);
                } catch (UnsupportedEncodingException e) {
                    r.url = item.url;
                    e.printStackTrace();
                }
            }else {
                r.url = item.url;
            }
            // This overwrites any User-Agent in the caller's map, but a User-Agent line in
            // item.head, put later, overrides it in turn.
            r.head.put("User-Agent", UaUtils.getUa2(item.ua));
            if(item.cookie != null)
                r.head.put("Cookie",item.cookie);
            if(!J.empty(item.head)){
                String[] heads = item.head.replace("：",":").split("\n");
                for (String head2 : heads) {
                    String key = UText.Left(head2,":");
                    String value = UText.Right(head2,":");
                    if (!J.empty(key)) {
                        if(!J.empty(r.sengEncode)){
                            try {
                                value = URLEncoderURI.encode(value,r.sengEncode);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        r.head.put(key, value);
                    }
                }
            }else {
                // The default Accept header is added only when no custom header text is given.
                r.head.put("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
            }
            //Post
            if(!J.empty(item.post)){
                // A post that starts with "@" and is longer than one character is a raw body
                // stored under the single key "@", "@x" included.
                String str = new String(item.post);
                //JSON
                if(str.length() > 1 && str.substring(0,1).equals("@")){
                    r.post = new HashMap<>();
                    r.post.put("@",str.substring(1));
                }
                //FORM
                else {
                    //P = AAA=11&BBB=2
                    str = str.replace("\\&","##dg45EvAx8w#");
                    r.post = new HashMap<String,String>();
                    String[] items = str.split("&");
                    for(String value : items){
                        String key = UText.Left(value,"=");
                        value = UText.Right(value,"=");
                        // Pairs with an empty key are dropped; keys are never URL-decoded.
                        if(!J.empty(key)){
                            try {
                                value = value.replace("##dg45EvAx8w#","&");
                                // Values are decoded with the send charset, so "%E4%B8%AD" under
                                // utf-8 becomes one character and '+' becomes a space. If decoding
                                // fails, the value is kept with its marker already restored, and
                                // the error is logged.
                                value = URLDecoder.decode(value,r.sengEncode);
                            }catch (Exception e){
                                App.echo("转码错误，请进入MLog查看完整信息");
                                Out.out(-2,"转码发生错误",e.toString(),value);
                                e.printStackTrace();
                            }
                            r.post.put(key,value);
                        }
                    }
                }
            }
        }else {
            // With a null item, only a default User-Agent is set, and url and post stay null.
            r.head.put("User-Agent",UaUtils.getSystemDefaultUa());
        }
        return r;
    }


    /**
     * Carries a prepared request. url is already encoded, and a null post means no body.
     * sengEncode is the charset for encoding the URL and headers and for decoding form values, and
     * contentDecode is an optional charset for OkHttp response bytes.
     */
    public static class SengData{
        public Map<String,String> post,head;
        public String url, sengEncode,contentDecode;
    }


}
