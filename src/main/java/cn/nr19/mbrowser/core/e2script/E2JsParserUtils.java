/*
 * Runs a JavaScript rule in a new V8 runtime that can call back into Java through a global object
 * M. text() registers four methods of a NativeCase on M. That NativeCase is bound to the source
 * code and variable helper. text() then runs the script, returns its string result and frees both
 * handles. Inside the script, M.e2 runs an E2 rule, M.var reads a variable, M.api loads a bundled
 * library and M.http performs an HTTP request.
 */
package cn.nr19.mbrowser.core.e2script;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.utils.UaUtils;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.J;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Object;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * JS 规则方式
 */
public class E2JsParserUtils {

    /**
     * Each call builds and frees its own runtime, so nothing set by one script survives to the
     * next, and the script must end in a string value for executeStringScript.
     */
    public String text(String code, String script, VarHelper helper) {
        V8 engine = V8.createV8Runtime();

        NativeCase ca = new NativeCase(engine,code,helper);
        // 映射
        V8Object M = new V8Object(engine);
        engine.add("M",M);
        M.registerJavaMethod(ca,"e2","e2",new Class[]{String.class,String.class});
        M.registerJavaMethod(ca,"var","var",new Class[]{String.class});
        M.registerJavaMethod(ca,"api","api",new Class[]{String.class});
        M.registerJavaMethod(ca,"http","http",new Class[]{String.class});

        // 执行js
        String res;
        try {
            res = engine.executeStringScript(script);
        } finally {
            // The finally block frees M and then the runtime even when the script throws.
            M.release();
            engine.release();
        }

        return res;
    }

    public class NativeCase {

        V8 v8;

        String nCode;
        VarHelper nVarManager;

        NativeCase(V8 engine, String code, VarHelper helper) {
            this.v8 = engine;
            nCode = code;
            nVarManager = helper;
        }

        // 执行 E2 规则
        public String e2(String data, String e2 ) {
            // Uses the same variable helper as the script, so a nested rule sees the same
            // variables.
            return E2ParserUtils.text(data,e2,nVarManager);
        }

        // 引用 API库
        public void api(String name) {
            if(name == null) return;
            switch (name) {
                case "cryptojs":
                    String js = UFile.getAssets2String(App.ctx,"js/cryptojs.js");
                    // The library runs in this same runtime, so its globals stay visible to the
                    // rest of the calling script.
                    v8.executeScript(js);
                    break;
                default:
                    App.echo("未知引用："+name);
                    break;
            }
        }

        // 获取变量
        public String var(String name) {
            // The reserved name CODE returns the source text passed to text(); any other name goes
            // to the variable helper.
            if(J.eq(name,"CODE")) return nCode;
            return nVarManager.getVar(name);
        }

        public class HttpClass {
            public String url;
            public Map<String,String> head;
            public Map<String,String> post;
        }

        // http
        public String http(String json) {

            // Expects JSON with url, head and post fields; a post map sends a form POST, and
            // without one a GET is sent.
            HttpClass httpC = new Gson().fromJson(json,HttpClass.class);

            // The default Accept and User-Agent apply only when head is absent; a supplied head
            // map is sent as given.
            if(httpC.head == null) {
                httpC.head = new HashMap<>();
                httpC.head.put("Accept" ,"text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
                httpC.head.put("User-Agent" , UaUtils.getSystemDefaultUa());
            }

            RequestCall reqCall ;

            if(httpC.post != null) {
                reqCall = OkHttpUtils.post().url(httpC.url)
                        .headers(httpC.head).params(httpC.post)
                        .build();
            }else {
                reqCall = OkHttpUtils.get()
                        .url(httpC.url)
                        .headers(httpC.head)
                        .build();
            }

            try {
                Response response = reqCall.execute();
                return response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
                App.log("errrr",e.toString());
            }

            return "";
        }

    }
}
