/*
 * Holds a request's method, URL, body, timeout and headers, with no-op onload and ontimeout
 * methods.
 */
package cn.nr19.mbrowser.view.main.pageview.web.c;

import java.util.Map;

public class XmlHttpRequest {
    public String method; //请求方法
    public String url;
    public String data;
    public long timeout;
    public Map<String, String> headers;
    public void onload(String s) {}
    public void ontimeout() {}
}
