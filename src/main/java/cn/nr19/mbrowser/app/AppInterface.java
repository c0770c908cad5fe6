/*
 * Two groups of int constants, downloader kinds 0–3 and save locations 0–1, whose values overlap
 * between groups.
 */
package cn.nr19.mbrowser.app;

public interface AppInterface {

    //--------------------- 下载类型

    int DefaultDownloader = 0
        ,SystemDownload   = 1
        ,ADMDownload = 2
        ,IDMDownload = 3
    ;

    //--------------------- 下载到 类型

    int  SdcardDefault = 0
            ,SdcardExt = 1
    ;

}
