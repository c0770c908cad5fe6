/*
 * Shared constants: codes for the web view kernel, the downloader type and the page-turn
 * animation, plus a local cache directory string and a help link.
 */
package cn.nr19.mbrowser.core.data;

public interface AppInfo {

    //各种文件的本地储存路径
    String LocalCacheDir = "";

    //webview kernel
    int core_webview = 0;
    int core_x5webview = 1;

    //下载器类型
    int downloader_default = 0;
    int downloader_system = 1;
    int download_idm = 3;
    int download_adm = 2;

    //翻页动画效果
    int PAGEANIM_LEVEL = 0;     //水平
    int PAGEANIM_NONE = 1;      //无动画
    int PAGEANIM_SLIDE = 2;     //竖直

    //常用链接地址
    String helpUrl = "https://help.example/tags-10/";
}
