package cn.nr19.mbrowser.view.main.pageview.web.c;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/*
    xhr Response 数据模型
 */
public class XmlHttpItem implements Serializable {
    /**
     * Fields mirror a browser XMLHttpRequest response. status and statusText default to 200 OK
     * when left unset.
     */
    public String response;

    public String responseText;

    public String responseXML;

    public int readyState ;// UNSENT	0	XMLHttpRequest 代理被创建，但尚未调用 open() 方法。
                           //OPENED	1	open() 方法已经被调用。
                           //HEADERS_RECEIVED	2	send() 方法已经被调用，并且头部和状态已经可获得。
                           //LOADING	3	下载中； responseText 属性已经包含部分数据。
                           //DONE	4	下载操作已完成。

    //响应HTTP状态
    public int status = 200;

    //相应状态名称 默认 OK
    public String statusText = "OK";

    //最终 地址
    public String finalUrl ;

    //返回头
    public Map<String,String> responseHeaders = new HashMap<>();

}
