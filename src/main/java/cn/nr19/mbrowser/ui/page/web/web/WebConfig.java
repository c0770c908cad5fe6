/*
 * Holds one shared constant: the base URL used for local script files.
 */
package cn.nr19.mbrowser.ui.page.web.web;

public interface WebConfig {
    //使用本地文件
    String localFileUrl = "https://qq.com/mbrowser/loacal/javascript/";
}
