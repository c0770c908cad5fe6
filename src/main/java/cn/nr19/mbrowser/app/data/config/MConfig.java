/*
 * Compile-time constants for the app's server endpoints and its help page.
 */
package cn.nr19.mbrowser.app.data.config;

import android.annotation.SuppressLint;

/*

   App配置
   此配置不可手动修改,请勿修改!

*/
public interface MConfig {

    String LocalCacheDir = "";

    //应用服务器地址
    String url_server = "http://api.example/";

    // 帮助文档
    @SuppressLint("SdCardPath")
    String url_help = "https://help.example/26.html";


    /**
     * url_server ends with a slash. Query endpoints therefore become the server root followed by
     * ?v= and an action, while upfile, download and share are appended as paths.
     */
    String url_reg = url_server + "?v=reg"; // 用户注册
    String url_login = url_server + "?v=login"; // 用户登录
    String url_upload = url_server+"upfile"; // 用户上传文件
    String url_download = url_server+"download"; // 用户下载文件
    String url_getFileText = url_server+"?v=filetext"; // 获取文本内容
    String url_share = url_server+"share"; // 友情分享页面
    String url_delshare = url_server+"?v=delshare"; // 删除文章
    String url_sharepay = url_server+"?v=share"; // 分享Post
    String url_userdata = url_server+"?v=mbrowserinfo"; // 获取用户信息
}
