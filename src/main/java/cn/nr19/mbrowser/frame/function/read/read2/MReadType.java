/*
 * Lists the two reading display modes, webview and recycler.
 */
package cn.nr19.mbrowser.frame.function.read.read2;

public enum MReadType {

    webview,
    recycler
}
