package cn.wellalix.exten.webextensions.filelist;

/**
 * valueOf matches these exact lowercase names, including the single-letter t.
 */
public enum ExtensionsFileType {
    /**
     * 文件夹
     */
    dir,
    /**
     * html文件
     */
    html,

    /**
     * js文件
     */
    js,

    /**
     * json 文件
     */
    json,

    /**
     * 普通文本
     */
    t,

    /**
     * 用于开始的json文件
     */
    start
}
