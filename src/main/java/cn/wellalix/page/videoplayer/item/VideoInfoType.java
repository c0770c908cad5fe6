package cn.wellalix.page.videoplayer.item;

/**
 * The err_ and info_ prefixes separate failures from state changes, as the constant comments show.
 */
public enum VideoInfoType {
    err_net,            //播放错误
    err_unsupported,    //不支持的
    err_timer,          //定时休眠
    info_progress_change,//播放进度变化
    info_fullscreen_change,//全屏状态变化
    info_cancel_float,  //取消浮窗
}
