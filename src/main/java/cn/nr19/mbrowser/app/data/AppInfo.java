/*
 * Integer codes that select the video player and the browser engine; MSetupUtils falls back to
 * core_webview.
 */
package cn.nr19.mbrowser.app.data;

public interface AppInfo {

    // 视频播放器
    int videoplayer_ijkplayer  = 0;
    int videoplayer_x5webview  = 1;

    // 浏览器内核
    int core_webview = 0; // 系统webview
    int core_x5webview = 1; // x5webview


}
