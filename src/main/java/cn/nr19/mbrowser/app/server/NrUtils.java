/*
 * Sends parameters to a server and reads its JSON reply into an OnResult. get joins the
 * parameters, inin parses the text, and getResult chains the two. A failed request and a reply
 * that isn't a JSON object both end as null.
 */
package cn.nr19.mbrowser.app.server;

import cn.nr19.mbrowser.fun.net.Net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
    服务器接口：以表单提交参数，返回 {"code":0,"msg":"","value":...}
*/
public class NrUtils {

    public static class OnResult {
        // 0 为成功
        public int code;
        public String msg;
        // value 为对象或数组时保存其 JSON 文本
        public String value;
    }

    /**
     * 提交参数 (每项 "键=值"，以 & 连接)，失败返回 null
     */
    public static String get(String url, String... params){
        // get(url, "a=1", "b=2") sends "a=1&b=2"; the parts are joined as given, with no encoding
        // added.
        return Net.getHttp(url, String.join("&", params), null);
    }

    // 解析返回内容，不是结果格式时返回 null
    public static OnResult inin(String json){
        if (json == null) return null;
        try {
            // getAsJsonObject throws for arrays or plain values, and the catch below turns that
            // into null.
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            OnResult r = new OnResult();
            // A missing code becomes -1, so it never reads as success.
            r.code = obj.has("code") ? obj.get("code").getAsInt() : -1;
            r.msg = text(obj.get("msg"));
            r.value = text(obj.get("value"));
            return r;
        } catch (Exception e) {
            return null;
        }
    }

    public static OnResult getResult(String url, String... params){
        return inin(get(url, params));
    }

    private static String text(JsonElement e){
        if (e == null || e.isJsonNull()) return null;
        // Strings and numbers come back as their text; objects and arrays come back as JSON, so
        // {"a":1} stays {"a":1}.
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
