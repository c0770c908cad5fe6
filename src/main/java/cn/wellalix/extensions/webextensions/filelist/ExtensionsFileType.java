/*
 * Enum of entry kinds whose constant names are lowercase, so name() and valueOf() use lowercase
 * text.
 */
package cn.wellalix.extensions.webextensions.filelist;

public enum ExtensionsFileType {
    dir,
    html,
    js,
    json,
    t,
    start//启动文件
}
