/*
 * Runs JavaScript through Rhino with a set of Java helper methods bridged in, and gives the result
 * back as text. The constructor reflects over the methods marked JsExport and generates JS wrapper
 * functions that call them on javaContext, then appends a crypto script read from assets.
 * runScript puts all of that in front of the caller's script, binds this instance as javaContext
 * and evaluates it. The helpers do HTTP loads, apply text rules through RuleEngine, read and write
 * VarHelper variables and report errors to the StateRecorder.
 */
package cn.wellalix.utils.e2paresr.js;

import android.text.TextUtils;

import app.ui.FileUtils;
import app.net.util.StateRecorder;
import app.rule.RuleEngine;

import cn.wellalix.config.App;
import cn.wellalix.config.AppInfo;
import cn.wellalix.utils.DiaUtils;
import cn.wellalix.utils.e2paresr.VarHelper;
import cn.wellalix.utils.net.NetUtils;
import cn.nr19.mbrowser.R;

import app.ui.AppUtils2;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.mozilla.javascript.ClassShutter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import com.google.gson.Gson;
import com.zhy.http.okhttp.request.GetRequest;
import com.zhy.http.okhttp.request.PostFormRequest;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each instance carries one CODE text, an optional variable store and an optional error recorder,
 * and scripts run by runScript reach them only through the exported methods.
 */
public final class JsUtils implements Serializable {
   @NotNull
   private final String CODE;
   @Nullable
   private final VarHelper varHelper;
   @Nullable
   private final StateRecorder errorListener;
   /**
    * Generated wrappers followed by the crypto library text; runScript puts this in front of every
    * script it runs.
    */
   private String allFunctions = "";
   private final Class<?> clazz = JsUtils.class;
   @NotNull
   private final String ERROR_TAG;
   // Addresses already loaded in the current chain of redirects on this thread.
   private static final ThreadLocal<Set<String>> REDIRECT_SEEN = new ThreadLocal<>();

   public JsUtils(@NotNull String CODE, @Nullable VarHelper varHelper, @Nullable StateRecorder errorListener) {
      this.CODE = CODE;
      this.varHelper = varHelper;
      this.errorListener = errorListener;
      // The wrappers must be built before the asset text is appended, so they come first in the
      // combined source.
      this.allFunctions = this.getAllFunctions();
      this.allFunctions = this.allFunctions + "\n\n" + FileUtils.getAssetsText(App.Companion.getContext(), "js/cryptojs.js");
      this.ERROR_TAG = "JS " + App.Companion.getStringRes(R.string.err);
   }

   /**
    * Accepts either JSON with url, head and post, or a bare address. It returns the HttpCallback
    * as JSON, which the type-2 wrapper turns into a JS object.
    */
   @JsExport(
      returnType = 2
   )
   @Nullable
   public final String JZ(@NotNull String obj) {
      HttpCallback callback = new HttpCallback();
      HttpClass config = null;

      try {
         config = new Gson().fromJson(obj, HttpClass.class);
      } catch (Exception ex) {
      }

      // A bare address makes Gson fail or give null. Then only text starting with lower-case
      // "http" is loaded, and anything else returns null.
      if (config == null) {
         if (!StringsKt.startsWith(obj, "http", false)) {
            return null;
         }

         config = new HttpClass();
         config.setUrl(obj);
      }

      // The default User-Agent is added only when no head map was given; a caller's own map is
      // used as it is.
      if (config.getHead() == null) {
         config.setHead(new HashMap<>());
         config.getHead().put("User-Agent", AppInfo.webviewUa);
      }

      RequestCall he;
      // Any post map, even an empty one, turns the request into a form POST.
      if (config.getPost() != null) {
         ArrayList<com.zhy.http.okhttp.builder.PostFormBuilder.FileInput> files = new ArrayList<>();
         he = new RequestCall(new PostFormRequest(config.getUrl(), null, config.getPost(), config.getHead(), files, 0));
      } else {
         he = new RequestCall(new GetRequest(config.getUrl(), null, null, config.getHead(), 0));
      }

      try {
         he.connTimeOut(10000L);
         Response rsp = he.execute();
         callback.setState(rsp.code());
         callback.setCode(rsp.body().string());
         // Headers go into a map, so a name that repeats keeps only its last value.
         for (int hi = 0; hi < rsp.headers().size(); hi++) {
            callback.getHead().put(rsp.headers().name(hi), rsp.headers().value(hi));
         }

         // When the page points to another address, load that one with the current one as referer
         NetUtils nu = NetUtils.INSTANCE;
         String target = nu.resolveRedirect(config.getUrl(), callback.getCode());
         if (target != null) {
            // Only the outermost call on the thread creates the set and removes it in its finally;
            // nested calls reuse it. Example: A points to B and B points back to A. The set
            // becomes {A, B}, B is loaded, and adding A again fails, so B's result is returned.
            Set<String> seen = REDIRECT_SEEN.get();
            boolean outer = seen == null;
            if (outer) {
               seen = new HashSet<>();
               REDIRECT_SEEN.set(seen);
            }
            try {
               // Adding the current address first makes a page that points to itself stop at once.
               seen.add(config.getUrl());
               if (seen.add(target)) {
                  // The head map, including any default User-Agent, is carried into the next
                  // request with the Referer added.
                  config.getHead().put("Referer", config.getUrl());
                  config.setUrl(target);
                  // The config is turned back into JSON so the recursive call takes its JSON
                  // branch.
                  String json = com.blankj.utilcode.util.GsonUtils.toJson(config);
                  // The nested result replaces this response entirely; the finally still runs
                  // after the return.
                  return this.JZ(json);
               }
            } finally {
               if (outer) {
                  REDIRECT_SEEN.remove();
               }
            }
         }
      } catch (Exception ex) {
         // Any failure gives state -1 with the exception text, while code and head keep whatever
         // was filled in before.
         callback.setState(-1);
         callback.setMsg(ex.toString());
         ex.printStackTrace();
      }

      return new Gson().toJson(callback);
   }

   @JsExport(
      returnType = 1
   )
   @Nullable
   public final String get0(@Nullable String url) {
      // Returns null for a null address or any failure. Otherwise it returns the page as Jsoup
      // re-serializes it after parsing, not the raw bytes.
      String result = null;
      if (url != null) {
         Connection conn;
         try {
            conn = Jsoup.connect(url).timeout(10000);
            if (conn == null) {
               return result;
            }
         } catch (Exception ex) {
            return result;
         }

         try {
            conn.sslSocketFactory(AppUtils2.getSslSocketFactory());
            // Without this, Jsoup refuses responses whose content type is not HTML or XML.
            conn.ignoreContentType(true);
            result = conn.get().html();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }

      return result;
   }

   @JsExport(
      returnType = 1
   )
   @Nullable
   public final String get1(@Nullable String url) {
      // A plain GET with fixed Accept and User-Agent headers and a 15-second connect timeout; any
      // failure, including a null address, gives null.
      try {
         Map<String, String> map = new LinkedHashMap<>();
         map.put("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
         map.put("User-Agent", AppInfo.webviewUa);
         GetRequest hr = new GetRequest(url, null, null, map, 0);
         RequestCall he = new RequestCall(hr);
         he.connTimeOut(15000L);
         return he.execute().body().string();
      } catch (Exception ex) {
         return null;
      }
   }

   @JsExport(
      returnType = 1
   )
   @Nullable
   public final String getHttp(@NotNull String obj) {
      // The form is chosen by prefix, checked case-sensitively: "http" loads the address, "mdata"
      // goes to NetUtils.queryMData, and anything else is read as the JSON config used by JZ. Only
      // the body is returned, and redirects are not followed.
      String result = null;
      if (StringsKt.startsWith(obj, "http", false)) {
         try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
            map.put("User-Agent", AppInfo.webviewUa);
            GetRequest hr = new GetRequest(obj, null, null, map, 0);
            RequestCall he = new RequestCall(hr);
            he.connTimeOut(15000L);
            result = he.execute().body().string();
         } catch (Exception ex) {
         }

         // A null result here means the request threw. The failure is recorded with only the
         // address, without the exception text.
         if (result == null) {
            StateRecorder listener = this.errorListener;
            if (listener != null) {
               String msg = String.format(App.Companion.getStringRes(R.string.loadNetFileError), obj);
               listener.addRecord(this.ERROR_TAG, msg, "");
            }
         }

         return result;
      } else if (StringsKt.startsWith(obj, "mdata", false)) {
         return NetUtils.INSTANCE.queryMData(obj);
      } else {
         try {
            // A text that is not valid JSON throws, and the catch below records the input and the
            // exception.
            HttpClass config = new Gson().fromJson(obj, HttpClass.class);
            if (config.getHead() == null) {
               config.setHead(new HashMap<>());
               config.getHead().put("User-Agent", AppInfo.webviewUa);
            }

            RequestCall he;
            if (config.getPost() != null) {
               ArrayList<com.zhy.http.okhttp.builder.PostFormBuilder.FileInput> files = new ArrayList<>();
               he = new RequestCall(new PostFormRequest(config.getUrl(), null, config.getPost(), config.getHead(), files, 0));
            } else {
               he = new RequestCall(new GetRequest(config.getUrl(), null, null, config.getHead(), 0));
            }

            he.connTimeOut(10000L);
            return he.execute().body().string();
         } catch (Exception ex) {
            ex.printStackTrace();
            StateRecorder listener = this.errorListener;
            if (listener != null) {
               String msg = String.format(App.Companion.getStringRes(R.string.loadNetFileError), obj);
               listener.addRecord(this.ERROR_TAG, msg + "\n\n" + ex.toString(), obj);
            }

            return result;
         }
      }
   }

   // Builds a JS function for every exported method that calls it on the script's javaContext
   private final String getAllFunctions() {
      // Example: e2Rex(String, String) with returnType 1 becomes "function
      // e2Rex(param0,param1){var retStr = javaContext.e2Rex(param0,param1);return retStr + '';}".
      Method[] methods = JsUtils.class.getDeclaredMethods();
      String functions = "";
      for (Method method : methods) {
         JsExport annotation = method.getAnnotation(JsExport.class);
         if (annotation != null) {
            String name = method.getName();
            Class<?>[] parmTypeArray = method.getParameterTypes();
            String returnStr = "";
            String typesStr;
            String paramsStr;
            String invokeParams;
            if (parmTypeArray.length > 0) {
               String[] typeNames = new String[parmTypeArray.length];
               String[] parmNameArray = new String[parmTypeArray.length];
               for (int i = 0; i < parmTypeArray.length; i++) {
                  typeNames[i] = parmTypeArray[i].getName();
                  parmNameArray[i] = "param" + i;
               }

               typesStr = String.format(",[%s]", TextUtils.join(",", typeNames));
               paramsStr = TextUtils.join(",", parmNameArray);
               invokeParams = paramsStr;
            } else {
               typesStr = "";
               paramsStr = "";
               invokeParams = "";
            }

            // The return keyword matters only in the default case, so wrappers for void methods
            // return nothing.
            if (!"void".equals(method.getReturnType().getSimpleName())) {
               returnStr = "return";
            }

            String functionStr;
            switch (annotation.returnType()) {
               case 1:
                  // Appending '' turns the Java string into a JS string; a Java null becomes the
                  // text "null".
                  functionStr = String.format(" function %s(%s){var retStr = javaContext.%s(%s);return retStr + '';}",
                        name, paramsStr, name, invokeParams);
                  break;
               case 2:
                  functionStr = String.format(" function %s(%s){var retStr = javaContext.%s(%s);return JSON.parse(retStr);}",
                        name, paramsStr, name, invokeParams);
                  break;
               case 3:
                  // Only the exact text "true" gives true; null and every other text give false.
                  functionStr = String.format(" function %s(%s){var retStr = javaContext.%s(%s);return retStr + '' == 'true';}",
                        name, paramsStr, name, invokeParams);
                  break;
               default:
                  functionStr = String.format(" function %s(%s){%s javaContext.%s(%s);}",
                        name, paramsStr, returnStr, name, invokeParams);
                  break;
            }

            functions = functions + "\n" + functionStr;
         }
      }

      return functions;
   }

   @JsExport
   public final void BC(@NotNull String msg) {
      // Without a recorder the message is dropped.
      StateRecorder listener = this.errorListener;
      if (listener != null) {
         listener.addRecord(this.ERROR_TAG, msg, "");
      }
   }

   @JsExport(
      returnType = 1
   )
   @NotNull
   public final String E2(@NotNull String code, @NotNull String rule) {
      return this.e2Rex(code, rule);
   }

   @JsExport
   public final void alert(@NotNull String value) {
      DiaUtils.showMessage(value);
   }

   @JsExport(
      returnType = 2
   )
   @NotNull
   public final String e2Arr(@NotNull String code, @NotNull String rule) {
      // A recorder is required; without one this throws, so the calling script fails instead of
      // getting a result.
      StateRecorder listener = this.errorListener;
      if (listener == null) {
         throw new NullPointerException();
      }

      // The rule result is serialized to JSON so the type-2 wrapper can parse it back into a JS
      // value.
      return new Gson().toJson(RuleEngine.INSTANCE.applyRule(code, rule, this.varHelper, listener));
   }

   @JsExport(
      returnType = 1
   )
   @NotNull
   public final String e2Rex(@NotNull String code, @NotNull String rule) {
      // Same precondition as e2Arr: a null recorder throws NullPointerException.
      StateRecorder listener = this.errorListener;
      if (listener == null) {
         throw new NullPointerException();
      }

      return RuleEngine.INSTANCE.applyRuleText(code, rule, this.varHelper, listener);
   }

   @NotNull
   public final String getCODE() {
      return this.CODE;
   }

   @JsExport(
      returnType = 1
   )
   @NotNull
   public final String getCode() {
      // Exported twin of getCODE, so scripts can read the text under the name getCode.
      return this.CODE;
   }

   @NotNull
   public final String getERROR_TAG() {
      return this.ERROR_TAG;
   }

   @Nullable
   public final StateRecorder getErrorListener() {
      return this.errorListener;
   }

   @JsExport(
      returnType = 1
   )
   @Nullable
   public final String getVar(@NotNull String sign) {
      VarHelper helper = this.varHelper;
      // Gives null when no VarHelper was supplied.
      return helper != null ? helper.getVar(sign) : null;
   }

   @Nullable
   public final VarHelper getVarHelper() {
      return this.varHelper;
   }

   @JsExport
   public final void putVar(@NotNull String sign, @NotNull String value) {
      VarHelper helper = this.varHelper;
      if (helper != null) {
         // Without a VarHelper the value is silently not stored.
         helper.putEn(sign, value);
      }
   }

   @Nullable
   public final String runScript(@NotNull String js) {
      // trimIndent removes the indentation shared by all lines of the combined text, and wrapper
      // lines start with a space.
      String script = StringsKt.trimIndent(this.allFunctions + "\n\n " + js);
      // Rhino allows a ClassShutter to be set only once per Context, so only the call that opens
      // the thread's first context installs it.
      boolean outermost = Context.getCurrentContext() == null;
      Context rhino = Context.enter();
      // Level -1 runs scripts in the interpreter without generating bytecode, which Android cannot
      // load.
      rhino.setOptimizationLevel(-1);
      // 200 is Rhino's ES6 language level.
      rhino.setLanguageVersion(200);

      try {
         if (outermost) {
            rhino.setClassShutter(new ClassShutter() {
               @Override
               public boolean visibleToScripts(String fullClassName) {
                  return isScriptVisible(fullClassName);
               }
            });
         }

         // A fresh scope on each call means globals from one run never reach the next.
         ScriptableObject scope = rhino.initStandardObjects();
         ScriptableObject.putProperty(scope, "javaContext", Context.javaToJS(this, scope));
         // Error positions count from the start of the wrappers, not from the caller's script.
         Object result = rhino.evaluateString(scope, script, this.clazz.getSimpleName(), 1, null);
         // Java values returned by exported methods come back wrapped, and are unwrapped so the
         // type checks below see the Java object.
         if (result instanceof NativeJavaObject) {
            result = ((NativeJavaObject) result).unwrap();
         }

         // A string, number or boolean result is passed back as its JavaScript text. An undefined
         // result becomes the literal text "undefined", and any other value becomes null.
         if (result instanceof CharSequence || result instanceof Number || result instanceof Boolean) {
            return Context.toString(result);
         }

         if (!(result instanceof Undefined)) {
            return null;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         StateRecorder listener = this.errorListener;
         if (listener != null) {
            // The failure is recorded together with the caller's script, without the wrappers.
            listener.addRecord("执行Js失败", ex.toString(), js);
         }

         return null;
      } finally {
         // Runs on every path, so each enter is matched by one exit.
         Context.exit();
      }

      // Reached only when the result is Undefined.
      return "undefined";
   }

   private static boolean isScriptVisible(String className) {
      // Scripts can reach exactly these two class names; nested classes such as HttpCallback have
      // their own names and so are refused.
      return JsUtils.class.getName().equals(className) || String.class.getName().equals(className);
   }

   @JsExport(
      returnType = 2
   )
   @Nullable
   public final String 加载(@NotNull String obj) {
      // Same behaviour as JZ, exported under this name as well.
      return this.JZ(obj);
   }

   @JsExport
   public final void 报错(@NotNull String msg) {
      // Same behaviour as BC, exported under this name as well.
      this.BC(msg);
   }

   /**
    * The result JZ returns as JSON: state is the HTTP status or -1, msg is the exception text,
    * code is the body and head holds the response headers.
    */
   public static final class HttpCallback implements Serializable {
      private int state;
      @NotNull
      private String msg;
      @NotNull
      private String code;
      @NotNull
      private Map<String, String> head;

      public final int getState() {
         return this.state;
      }

      public final void setState(int state) {
         this.state = state;
      }

      @NotNull
      public final String getMsg() {
         return this.msg;
      }

      public final void setMsg(@NotNull String msg) {
         this.msg = msg;
      }

      @NotNull
      public final String getCode() {
         return this.code;
      }

      public final void setCode(@NotNull String code) {
         this.code = code;
      }

      @NotNull
      public final Map<String, String> getHead() {
         return this.head;
      }

      public final void setHead(@NotNull Map<String, String> head) {
         this.head = head;
      }

      /**
       * Empty defaults mean the JSON always carries msg, code and head, even when nothing was set.
       */
      public HttpCallback() {
         this.msg = "";
         this.code = "";
         this.head = new HashMap<>();
      }
   }

   /**
    * The request config read from script JSON: a non-null post map selects a form POST, and head
    * replaces the default headers.
    */
   public final class HttpClass implements Serializable {
      @Nullable
      private String url;
      @Nullable
      private Map<String, String> head;
      @Nullable
      private Map<String, String> post;

      @Nullable
      public final String getUrl() {
         return this.url;
      }

      public final void setUrl(@Nullable String url) {
         this.url = url;
      }

      @Nullable
      public final Map<String, String> getHead() {
         return this.head;
      }

      public final void setHead(@Nullable Map<String, String> head) {
         this.head = head;
      }

      @Nullable
      public final Map<String, String> getPost() {
         return this.post;
      }

      public final void setPost(@Nullable Map<String, String> post) {
         this.post = post;
      }
   }

   // Marks methods exposed to scripts; returnType: 0 returns the result as is,
   // 1 as a JS string, 2 parsed as JSON, 3 as a boolean
   @Retention(RetentionPolicy.RUNTIME)
   @Target(ElementType.METHOD)
   public @interface JsExport {
      /**
       * Unmarked methods use 0, so the wrapper returns the Java call's result as it is, or nothing
       * for void methods.
       */
      int returnType() default 0;
   }
}
