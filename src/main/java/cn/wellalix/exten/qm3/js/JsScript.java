/*
 * Runs user JavaScript in the Rhino engine and exposes selected Java methods of this class to it
 * as global JS functions. At construction, reflection over every method tagged JsExport builds a
 * JS prelude. For each such method the prelude looks the method up by name and parameter types,
 * then defines a same-named wrapper that invokes it on the object bound as javaContext. A bundled
 * crypto script is appended after the prelude. runScript puts that prelude in front of the
 * caller's code, binds javaContext to this instance and javaLoader to its class loader, evaluates
 * the whole text and turns the result into a string. The exported helpers read and write the
 * shared VarStore, apply regex rules, notify through the listener or a dialog, and fetch URLs; JZ
 * builds an OkHttp request from a JSON description and follows page redirects recursively, using
 * redirectUrls to stop loops.
 */
package cn.wellalix.exten.qm3.js;

import android.text.TextUtils;

import cn.wellalix.config.App;
import cn.wellalix.config.AppInfo;
import cn.wellalix.utils.DiaUtils;
import cn.wellalix.utils.net.NetUtils;
import cn.nr19.mbrowser.R;

import engine.script.rule.core.listener.ScriptListener;
import engine.script.rule.core.regex.RegexParser;
import engine.script.rule.core.vars.VarNumber;
import engine.script.rule.core.vars.VarStore;
import engine.script.rule.core.vars.VarString;
import engine.script.rule.core.vars.VarValue;
import app.ui.FileUtils;
import engine.util.common.StrUtils;
import support.base.util.common.CommonUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * 提供 mbrowser script 脚本运行
 */
public final class JsScript implements Serializable {

    /**
     * JS prelude built once in the constructor and placed in front of every script passed to
     * runScript; it holds the wrapper functions plus the crypto asset text.
     */
    @NotNull
    private String allFunctions;

    @NotNull
    private final String _code;

    @NotNull
    private final VarStore _var;

    /**
     * URLs already fetched in the current JZ redirect chain; shared by the recursive JZ calls and
     * emptied by the call that added the first entry.
     */
    @NotNull
    private final Set<String> redirectUrls = new HashSet<>();

    public final ScriptListener get_listener() {
        return this._listener;
    }

    @NotNull
    private final ScriptListener _listener;

    /**
     * Used three ways: its name fills the prelude's Class.forName call, its class loader becomes
     * javaLoader, and its simple name is the source name Rhino reports in errors.
     */
    private final Class<?> clazz;

    /**
     * Holds "JS " plus the localized error string; it is only read through getERROR_TAG.
     */
    @NotNull
    private final String ERROR_TAG;

    /**
     * Exported with returnType 1, so the JS wrapper turns the Java string into a JS string.
     */
    @JsExport(
            returnType = 1
    )
    public final String getCode() {
        return this._code;
    }


    /**
     * 方法注解，定义需要映射到JS的 Java 方法，标记为JS中可调用
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    public @interface JsExport {
        /**
         * @return 数据类型，默认为 0，即什么都不过滤
         * 1-String
         * 2-json
         * 3-boolean
         */
        int returnType() default 0;
    }

    /**
     * js脚本执行器
     * @param _code 代码
     * @param _var 代码中变量共享
     */
    public JsScript(@NotNull String _code, @NotNull VarStore _var, @NotNull ScriptListener _listener) {
        super();
        this.allFunctions = "";
        this.clazz = JsScript.class;
        // After getAllFunctions has formatted each method entry, exactly one %s is left in the
        // template, the class name in the Class.forName call, and it is filled here; a literal %
        // in a generated method string would break this format call.
        String format = String.format(this.getAllFunctions(), Arrays.copyOf(new Object[]{clazz.getName()}, 1));
        this.allFunctions = format;
        // The crypto script comes after the wrappers, so its definitions are also global when the
        // user code runs.
        this.allFunctions += "\n\n" + FileUtils.readAsset(App.Companion.getContext(), "js/cryptojs.js");
        this.ERROR_TAG = "JS "+App.Companion.getString(R.string.err);
        this._code = _code;
        this._var = _var;
        this._listener = _listener;
    }

    /**
     * Writes into the shared VarStore, so other rules using the same store see the value; being
     * void with returnType 0, its JS wrapper returns undefined.
     */
    @JsExport
    public final void putVar(@NotNull String key, @NotNull String value) {
        this._var.put(key, value);
    }

    /**
     * 在js中可以使用函数获取变量值，如js中使用 var a = getVar("变量名")
     * @param key
     * @return
     */
    @JsExport(
            returnType = 1
    )
    @Nullable
    public final String getVar(@NotNull String key) {
        // Stays null when the key is missing; the JS wrapper (returnType 1) computes retStr + '',
        // so a missing variable reaches the script as the text "null", not as null.
        String result = null;
        VarValue varValue = VarStore.get(this._var, key, false, 2, null);
        if (varValue != null) {
            if (varValue instanceof VarString) {
                result = ((VarString) varValue).value;
            } else if (varValue instanceof VarNumber) {
                result = String.valueOf(((VarNumber) varValue).value);
            } else {
                // Other value types fall back to toString; text that starts with { or [ is kept
                // whole as JSON-like, otherwise only the part after "=" is kept, e.g. a toString
                // of "k=5" yields "5", and an empty string if substringAfter gives null.
                result = varValue.toString();
                if (!StringsKt.startsWith(result, "{", false) && !StringsKt.startsWith(result, "[", false)) {
                    result = StrUtils.substringAfter(varValue.toString(), "=");
                    if (result == null)
                        result = "";
                }
            }
        }
        return result;
    }

    /**
     * Builds one lookup line and one wrapper per exported method. For putVar(String,String) it
     * emits var method_putVar = ScriptAPI.getMethod("putVar",[java.lang.String,java.lang.String]);
     * followed by function putVar(param0,param1){
     * method_putVar.invoke(javaContext,param0,param1);}. Class.getMethod finds only public
     * methods, so an exported method must be public.
     */
    private String getAllFunctions() {
        String functions = " var ScriptAPI = java.lang.Class.forName(\"%s\", true, javaLoader);\n";
        Class<?> _this = JsScript.class;
        Method[] declaredMethods = _this.getDeclaredMethods();
        for(Method method: declaredMethods) {
            // Methods without JsExport, such as runScript and the getters, get no JS wrapper and
            // can't be called by name from scripts.
            JsScript.JsExport method_annotation = method.getAnnotation(JsScript.JsExport.class);
            if (method_annotation != null) {
                String methodName = method.getName();
                Class<?>[] methodParameterTypes = method.getParameterTypes();
                String parmTypeStr = "";
                String parmNameStr = "";
                String methodParamsStr = "";
                if (methodParameterTypes.length > 0) {
                    String[] classNameArray = new String[methodParameterTypes.length];
                    String[] parmNameArray = new String[methodParameterTypes.length];
                    int i = 0;

                    for(int length = methodParameterTypes.length; i < length; ++i) {
                        Class<?> parmCls = methodParameterTypes[i];
                        classNameArray[i] = parmCls.getName();
                        parmNameArray[i] = "param" + i;
                    }

                    // Parameter types become a JS array literal of Java class names, e.g.
                    // ",[java.lang.String]", which is appended to getMethod's arguments; a method
                    // with no parameters gets neither the array nor extra invoke arguments.
                    String format = String.format(",[%s]", Arrays.copyOf(new Object[]{TextUtils.join(",", classNameArray)}, 1));
                    parmTypeStr = format;
                    parmNameStr = TextUtils.join(",", parmNameArray);
                    methodParamsStr = "," + parmNameStr;
                }

                Class<?> methodReturnType = method.getReturnType();
                // Void methods get a wrapper without return, so the JS call yields undefined;
                // other methods without a returnType pass the Java value through unchanged.
                String returnStr = methodReturnType.getSimpleName().equals("void") ? "" : "return";
                String methodStr = String.format(" var method_%s = ScriptAPI.getMethod(\"%s\"%s);\n", Arrays.copyOf(new Object[]{methodName, methodName, parmTypeStr}, 3));
                String proxyFun;
                // returnType 1 coerces the result to a JS string, 2 parses the returned text with
                // JSON.parse into a JS object or array, and 3 yields a JS boolean that is true
                // only when the text is exactly "true".
                switch (method_annotation.returnType()) {
                    case 1:
                        proxyFun = String.format(" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '';}",
                                Arrays.copyOf(new Object[]{methodName, parmNameStr, methodName, methodParamsStr}, 4));
                        break;
                    case 2:
                        proxyFun = String.format(" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return JSON.parse(retStr);}",
                                Arrays.copyOf(new Object[]{methodName, parmNameStr, methodName, methodParamsStr}, 4));
                        break;
                    case 3:
                        proxyFun = String.format(" function %s(%s){var retStr = method_%s.invoke(javaContext%s);return retStr + '' == 'true';}",
                                Arrays.copyOf(new Object[]{methodName, parmNameStr, methodName, methodParamsStr}, 4));
                        break;
                    default:
                        proxyFun = String.format(" function %s(%s){%s method_%s.invoke(javaContext%s);}",
                                Arrays.copyOf(new Object[]{methodName, parmNameStr, returnStr, methodName, methodParamsStr}, 5));
                        break;
                }
                functions = functions + methodStr + proxyFun;
            }
        }
        return functions;
    }

    /**
     * 执整个JS脚本，使用runScript让js脚本返回内容
     * @param js 执行的脚本
     * @return 脚本由 return 返回的内容
     */
    @Nullable
    public final String runScript(@NotNull String js) throws Exception {
        // The prelude and user code are joined and then run through trimIndent, so the user code
        // shares one evaluation scope with all wrappers and crypto functions.
        String script = StringsKt.trimIndent(allFunctions + "\n\n " + js);
        Context rhino = Context.enter();
        // Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
        // Android's runtime can't load; 200 is Rhino's ES6 language-version constant.
        rhino.setOptimizationLevel(-1);
        rhino.setLanguageVersion(200);

        try {
            ScriptableObject scope = rhino.initStandardObjects();

            // Both names must be bound before evaluation, because the prelude's first line calls
            // Class.forName with javaLoader and every wrapper invokes on javaContext.
            ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
            ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(clazz.getClassLoader(), scope));

            // The value of the last evaluated statement is the result; line numbers in error
            // messages count from the start of the prelude, not from the user's code.
            Object result = rhino.evaluateString(scope, script, clazz.getSimpleName(), 1, null);
            if (result instanceof NativeJavaObject) {
                result = ((NativeJavaObject)result).unwrap();
            }

            // Strings, numbers and booleans become text via Context.toString, so a JS 3 gives "3";
            // undefined gives "undefined"; objects, arrays and null give null.
            return result instanceof CharSequence || result instanceof Number || result instanceof Boolean ? Context.toString(result) : (result instanceof Undefined?"undefined":null);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure message carries the exception text and the user's script without the
            // prelude; the finally block pairs Context.exit with the enter above on the same
            // thread.
            throw new Exception("执行JS脚本失败："+e.toString()+" \n\n "+js);
        } finally {
            Context.exit();
        }
    }

    /**
     * 向用户发出错误通知
     * @param msg 提示信息
     */
    @JsExport
    public final void BC(@NotNull String msg){
        this._listener.onMessage(-1,msg);
    }

    /**
     * 正则表达式
     * @param content 文本
     * @param reg 正则
     * @return 文本中符合正则表达式的第一行
     */
    @JsExport(
            returnType = 1
    )
    @NotNull
    public final String e2Rex(@NotNull String content, @NotNull String reg) {
        // The rule is applied with the shared var store and listener; a null or empty match list
        // yields "" rather than null.
        List<String> list = RegexParser.INSTANCE.parse(content, reg, this._var, this._listener);
        return list != null?(list.size() > 0?list.get(0):""):"";
    }


    /**
     * 正则表达式
     * @param content 文本
     * @param reg 正则
     * @return 文本中符合正则表达式的所有行
     */
    @JsExport(
            returnType = 2
    )
    @NotNull
    public final String e2Arr(@NotNull String content, @NotNull String reg){
        // The whole match list is serialized by Gson and, with returnType 2, parsed by the wrapper
        // back into a JS array; a null list becomes JSON null.
        return (new Gson()).toJson(
                RegexParser.INSTANCE.parse(content, reg, this._var, this._listener)
        );
    }

    /**
     * 根据规则从文本中提取数据
     * @param content 文本
     * @param rule 规则
     * @return 文本中符合规则的第一行
     */
    @JsExport(
            returnType = 1
    )
    @NotNull
    public final String E2(@NotNull String content, @NotNull String rule) {
        // Same result as e2Rex: the rule is handed to the regex parser unchanged.
        return this.e2Rex(content, rule);
    }

    /**
     * 弹出弹窗显示一段文本
     * @param msg 提示信息
     */
    @JsExport
    public final void alert(@NotNull String msg) {
        DiaUtils.showText(msg);
    }

    /**
     * 获取一个网址的文本
     * @param url 网址
     * @return 文本内容，若失败返回空
     */
    @JsExport(
            returnType = 1
    )
    @Nullable
    public final String get0(@Nullable String url) {
        String result = null;
        if(url!=null){
            Connection con;
            try {
                // Connect setup failures, such as a malformed URL, return null; reads time out
                // after 10000 ms.
                con = Jsoup.connect(url).timeout(10000);
                if(con == null)
                    return result;
            } catch (Exception exception) {
                return result;
            }

            try {
                con.sslSocketFactory(CommonUtils.getSslSocketFactory());
                // Without ignoreContentType, Jsoup rejects non-HTML responses; html() returns the
                // parsed document re-serialized, so the text may differ from the raw server
                // response.
                con.ignoreContentType(true);
                result = con.get().html();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        return result;
    }

    /**
     * 获取一个网址的文本
     * @param url 网址
     * @return 文本内容，若失败返回空
     */
    @JsExport(
            returnType = 1
    )
    @Nullable
    public final String get1(@Nullable String url) {
        try {
            Map<String,String> headers = new LinkedHashMap<>();
            headers.put("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
            headers.put("User-Agent", AppInfo.webviewUa);
            // Sends a GET with a browser-like Accept header and the WebView user agent; any
            // failure, including an empty body, returns null.
            com.zhy.http.okhttp.request.RequestCall _call = new com.zhy.http.okhttp.request.RequestCall(new com.zhy.http.okhttp.request.GetRequest(url,null,null,headers,0));
            _call.connTimeOut(15000L);
            ResponseBody body = _call.execute().body();
            if(body==null)
                throw null;
            return body.string();
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * 按网址、mdata 或请求 JSON 获取文本
     * @param httpObj 网址或请求 JSON
     * @return 文本内容
     */
    @JsExport(
            returnType = 1
    )
    @Nullable
    public final String getHttp(@NotNull String httpObj) {
        try {
            // Chosen by prefix: "http" (which also covers "https") means a plain GET, "mdata" is
            // handed to NetUtils, and anything else must be a JSON request object.
            if(StringsKt.startsWith(httpObj, "http", false)){
                try {
                    Map<String,String> headers = new LinkedHashMap<>();
                    headers.put("Accept","text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
                    headers.put("User-Agent", AppInfo.webviewUa);
                    com.zhy.http.okhttp.request.RequestCall _call = new com.zhy.http.okhttp.request.RequestCall(new com.zhy.http.okhttp.request.GetRequest(httpObj,null,null,headers,0));
                    _call.connTimeOut(15000L);
                    ResponseBody body = _call.execute().body();
                    if(body==null)
                        throw null;
                    return body.string();
                }catch (Exception ex){
                    // Unlike get1, failures are rethrown with the URL in the message, so the
                    // calling script sees an error instead of null.
                    throw new Exception("加载（"+httpObj+"）失败："+ex.toString());
                }
            }else if(StringsKt.startsWith(httpObj, "mdata", false)){
                return NetUtils.INSTANCE.getMData(httpObj);
            }else {
                HttpClass postObj;
                try {
                    // Only url, head and post of the JSON are used here; encode, decode and
                    // redirect are ignored by this method.
                    postObj = new Gson().fromJson(httpObj, HttpClass.class);
                    // The user agent is added only when no head is given; a supplied head map is
                    // sent exactly as written.
                    if(postObj.getHead()==null){
                        postObj.setHead(new HashMap<String, String>());
                        Map<String, String> head = postObj.getHead();
                        if(head==null)
                            throw null;
                        head.put("User-Agent", AppInfo.webviewUa);
                    }
                    App.Companion.log("requestCall", com.blankj.utilcode.util.GsonUtils.toJson(
                            postObj.getPost()
                    ));
                    com.zhy.http.okhttp.request.RequestCall _call;
                    // A non-null post map makes the request a form POST; otherwise it is a GET;
                    // both use a 10000 ms connect timeout.
                    if(postObj.getPost()!=null)
                        _call = new com.zhy.http.okhttp.request.RequestCall(new com.zhy.http.okhttp.request.PostFormRequest(postObj.getUrl(),null,postObj.getPost(),postObj.getHead(), new ArrayList<com.zhy.http.okhttp.builder.PostFormBuilder.FileInput>(), 0));
                    else
                        _call = new com.zhy.http.okhttp.request.RequestCall(new com.zhy.http.okhttp.request.GetRequest(postObj.getUrl(),null,null,postObj.getHead(), 0));
                    _call.connTimeOut(10000L);
                    ResponseBody body = _call.execute().body();
                    if(body!=null)
                        return body.string();
                    throw null;
                }catch (Exception ex){
                    ex.printStackTrace();
                    throw new Exception("加载（"+httpObj+"）失败："+ex.toString());
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow lets the checked Exception leave a method that declares none, so it
            // reaches the script as an error from the call.
            throw sneakyThrow(thrown);
        }
    }

    @JsExport(
            returnType = 2
    )
    @Nullable
    public final String 加载(@NotNull String obj) {
        // Same as JZ; the Chinese name gives scripts an alias that returns the same parsed JSON
        // result.
        return this.JZ(obj);
    }

    /**
     * 向用户发出错误通知
     * @param msg 提示信息
     */
    @JsExport
    public final void 报错(@NotNull  String msg) {
        // Same as BC; the Chinese name is an alias.
        this.BC(msg);
    }

    /**
     * 发起 HTTP 请求
     * @param obj 网址或请求 JSON
     * @return 包含状态、响应头与内容的 JSON
     */
    @JsExport(
            returnType = 2
    )
    @Nullable
    public final String JZ(@NotNull String obj){
        try {
            NetUtils netUtils = NetUtils.INSTANCE;
            HttpCallback r = new HttpCallback();
            HttpClass postObj = null;

            //尝试解析 json，失败就按URL直接
            try {
                // Text is treated as a request object only if it parses as JSON with a non-null
                // url; otherwise, including for non-JSON text, postObj ends up null and the
                // plain-URL path below is tried.
                JSONObject json = new JSONObject(obj);
                if(!json.isNull("url")){
                    postObj = new Gson().fromJson(obj, HttpClass.class);
                    //未指定 redirect 时默认为 true
                    try {
                        // An explicit default is set when the redirect key is absent or null in
                        // the JSON, so only an explicit false turns redirect handling off.
                        if(json.isNull("redirect"))
                            postObj.setRedirect(true);
                    }catch (Exception ignored){
                    }
                }
            }catch (Exception ignored){
                postObj = null;
            }

            if(postObj == null){
                // Bare text starting with "http" becomes a request with only a URL and redirect
                // left at its initializer value true; other text returns null, which the wrapper's
                // JSON.parse turns into JS null.
                if(StringsKt.startsWith(obj, "http", false)){
                    postObj = new HttpClass();
                    postObj.setUrl(obj);
                }else {
                    return null;
                }
            }

            Request.Builder builder = new Request.Builder();

            String url = postObj.getUrl();
            // The throw null checks in this method raise NullPointerException, which the outer
            // catch rethrows to the script, not the -1 result path below.
            if(url==null)
                throw null;
            builder.url(url);

            //提供ua
            if(postObj.getHead()==null){
                postObj.setHead(new HashMap<String, String>());
                Map<String, String> head = postObj.getHead();
                if(head==null)
                    throw null;
                head.put("User-Agent", AppInfo.webviewUa);
            }

            //添加头
            if(!TextUtils.isEmpty(postObj.getEncode())){
                Map<String,String> heads = postObj.getHead();
                if(heads==null)
                    throw null;
                for (Map.Entry<String, String> he : heads.entrySet()) {
                    builder.addHeader(
                            he.getKey(),
                            URLEncoder.encode(he.getValue(), postObj.getEncode())
                    );
                }
            }else {
                Map<String,String> heads = postObj.getHead();
                if(heads==null)
                    throw null;
                for (Map.Entry<String, String> he : heads.entrySet()) {
                    builder.addHeader(
                            he.getKey(),
                            he.getValue()
                    );
                }
            }

            Map<String, String> post = postObj.getPost();
            if(post != null){
                // A post map whose only entry is a non-empty "@" sends that text as a raw JSON
                // body, e.g. {"@":"{\"id\":1}"}; any other map is sent as a form.
                if(post.size()==1 && !TextUtils.isEmpty(post.get("@"))){
                    //正文方式提交
                    MediaType mediaType = MediaType.parse("application/json;charset=utf-8");
                    String content = post.get("@");
                    if(content==null)
                        throw null;
                    Charset charset = kotlin.text.Charsets.UTF_8;
                    // The parsed type already names utf-8, so its charset is used; the else branch
                    // only adds a charset when a type lacks one.
                    if(mediaType != null){
                        Charset mediaCharset = mediaType.charset(null);
                        if(mediaCharset == null){
                            mediaType = MediaType.parse(mediaType + "; charset=utf-8");
                        }else {
                            charset = mediaCharset;
                        }
                    }
                    byte[] bytes = content.getBytes(charset);
                    int length = bytes.length;
                    builder.post(RequestBody.create(mediaType, bytes, 0, length));
                }else {//表单方式提交

                    FormBody.Builder form = new FormBody.Builder();

                    // With encode set, values are URL-encoded in that charset and added as already
                    // encoded, so OkHttp does not encode them again; keys are added as given.
                    if(!TextUtils.isEmpty(postObj.getEncode())){
                        for (Map.Entry<String, String> he : post.entrySet()) {
                            String key = he.getKey();
                            String encode = postObj.getEncode();
                            if(encode==null)
                                throw null;
                            String value = URLEncoder.encode(he.getValue(), encode);
                            form.addEncoded(key, value);
                        }
                    }else {
                        // Without encode, values are still added through addEncoded, so the
                        // caller's text is treated as already encoded.
                        for (Map.Entry<String, String> he : post.entrySet()) {
                            String key = he.getKey();
                            String value = he.getValue();
                            form.addEncoded(key, value);
                        }
                    }

                    builder.post(form.build());
                }
            }

            try {
                // The client is picked by the redirect flag; the response is closed in the finally
                // below on every path, including the recursive return.
                Call _call = netUtils.getClient(postObj.getRedirect()).newCall(builder.build());
                Response res = _call.execute();
                try {

                // Each response header is stored twice: in headers as "name:value" keeping
                // duplicates and order, and in head, where a repeated name keeps only its last
                // value.
                for(int hi = 0; hi < res.headers().size(); hi++) {
                    r.getHeaders().add(res.headers().name(hi) + ":" + res.headers().value(hi));
                    r.getHead().put(res.headers().name(hi), res.headers().value(hi));
                }

                r.setState(res.code());
                // With decode set, the raw bytes are decoded in that charset; otherwise
                // body.string() picks the charset from Content-Type, falling back to UTF-8.
                if(!CommonUtils.isEmpty(postObj.getDecode())) {
                    ResponseBody body = res.body();
                    if(body==null)
                        throw null;
                    byte[] bts = body.bytes();
                    Charset charset = Charset.forName(postObj.getDecode());
                    r.setCode(new String(bts, charset));
                }else {
                    ResponseBody body = res.body();
                    if(body==null)
                        throw null;
                    r.setCode(body.string());
                }

                if(postObj.getRedirect()){
                    String currentUrl = postObj.getUrl();
                    if(currentUrl==null)
                        throw null;
                    // A page-level redirect is looked up from the request URL and the response
                    // body; when one is found, the next request carries the current URL as
                    // Referer.
                    if(netUtils.getRedirectUrl(currentUrl, r.getCode())!= null){

                        Map<String, String> head = postObj.getHead();
                        if (head == null)
                            throw null;
                        String referer = postObj.getUrl();
                        if(referer==null)
                            throw null;
                        head.put("Referer", referer);

                        String sourceUrl = postObj.getUrl();
                        if(sourceUrl==null)
                            throw null;

                        String returnUrl = netUtils.getRedirectUrl(sourceUrl, r.getCode());

                        // Only the call that starts a chain clears the set when it finishes. For A
                        // → B → A: A is added, B is fetched and added, and B's target A is already
                        // present, so B's result is returned instead of looping.
                        boolean firstRedirect = redirectUrls.isEmpty();
                        redirectUrls.add(sourceUrl);
                        try {
                            if(!redirectUrls.contains(returnUrl)){
                                postObj.setUrl(returnUrl);

                                // The updated request is serialized and passed back into JZ, so
                                // headers, post data, encode and decode carry over, and the final
                                // page's result replaces this one.
                                return JZ(com.blankj.utilcode.util.GsonUtils.toJson(postObj));
                            }
                        } finally {
                            if(firstRedirect)
                                redirectUrls.clear();
                        }
                    }
                }
                } finally {
                    res.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // Network and decoding failures give state -1 and the exception text in msg, plus
                // any headers already recorded, instead of throwing.
                r.setState(-1);
                r.setMsg(ex.toString());
                ex.printStackTrace();
            }

            // The script receives an object with keys state, msg, code, head and headers.
            return (new Gson()).toJson(r);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 不声明受检异常直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the RuntimeException
        // return type exists only so callers can write throw sneakyThrow(...), and the method
        // never returns.
        throw (T) thrown;
    }

    /**
     * Request description read from JSON by JZ and getHttp, with keys url, head, encode, decode,
     * post and redirect; it is an inner class, so new instances are created inside JsScript.
     */
    public final class HttpClass implements Serializable {

        @Nullable
        private String url;

        @Nullable
        private Map<String, String> head;

        /**
         * Charset name used by JZ to URL-encode header and form values; empty or null means values
         * are sent as given.
         */
        @Nullable
        private String encode;

        /**
         * Charset name used by JZ to decode the response bytes; empty or null falls back to the
         * charset OkHttp derives.
         */
        @Nullable
        private String decode;

        /**
         * Non-null means POST; a single "@" entry is sent as a raw JSON body, otherwise the
         * entries are form fields.
         */
        @Nullable
        private Map<String, String> post;

        /**
         * True unless the JSON sets it false; controls both the client chosen and whether page
         * redirects found in the body are followed.
         */
        private boolean redirect = true;

        @Nullable
        public final  String getUrl() {
            return url;
        }

        public final void setUrl(@Nullable String val) {
            this.url = val;
        }

        @Nullable
        public final  Map<String, String> getHead() {
            return head;
        }

        public final void setHead(@Nullable Map<String, String> val) {
            this.head = val;
        }

        @Nullable
        public final  String getEncode() {
            return encode;
        }

        public final void setEncode(@Nullable String val) {
            this.encode = val;
        }

        @Nullable
        public final  String getDecode() {
            return decode;
        }

        public final void setDecode(@Nullable String val) {
            this.decode = val;
        }

        @Nullable
        public final  Map<String, String> getPost() {
            return post;
        }

        public final void setPost(@Nullable Map<String, String> val) {
            this.post = val;
        }


        public final boolean getRedirect() {
            return redirect;
        }

        public final void setRedirect(boolean val) {
            this.redirect = val;
        }
    }

    /**
     * Result of JZ, serialized to JSON for the script: state is the HTTP status or -1, msg the
     * exception text on failure, code the body text, head and headers the response headers.
     */
    public static final class  HttpCallback implements Serializable {

        private  int state;

        @NotNull
        private String msg="";

        @NotNull
        private String code="";

        @NotNull
        private Map<String,String> head=new HashMap<>();

        @NotNull
        private ArrayList<String> headers=new ArrayList<>();

        public final int getState() {
            return this.state;
        }

        public final void setState(int state) {
            this.state = state;
        }

        @NotNull
        public final  String getMsg() {
            return this.msg;
        }

        public final void setMsg( @NotNull String  msg) {
            this.msg = msg;
        }

        @NotNull
        public final  String getCode() {
            return this.code;
        }

        public final void setCode(@NotNull String  code) {
            this.code = code;
        }

        @NotNull
        public final  Map<String,String> getHead() {
            return this.head;
        }

        public final void setHead( @NotNull Map<String, String> head) {
            this.head = head;
        }

        @NotNull
        public final  ArrayList<String> getHeaders() {
            return this.headers;
        }

        public final void setHeaders(@NotNull ArrayList<String> headers) {
            this.headers = headers;
        }
    }

    /**
     * Not exported, so scripts have no wrapper for it; it only returns the tag built in the
     * constructor.
     */
    public final String getERROR_TAG() {
        return this.ERROR_TAG;
    }

    @NotNull
    public final String get_code() {
        return this._code;
    }

    @NotNull
    public final VarStore get_var() {
        return this._var;
    }
}
