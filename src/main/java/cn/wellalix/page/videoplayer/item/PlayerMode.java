/*
 * Thirteen player modes; each ordinal follows declaration order, starting at ijk.
 */
package cn.wellalix.page.videoplayer.item;

public enum PlayerMode {
    ijk,
    x5,
    dlna,
    exo,
    android,
    download, // 下载
    mx, // mx 播放器
    qq,
    uc,
    idm,
    adm,
    nplayer,
    system // 系统播放器
}
