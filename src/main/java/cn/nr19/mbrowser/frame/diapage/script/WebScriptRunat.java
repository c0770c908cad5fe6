/*
 * Values for WebScriptItem.run_at; s marks a script that runs only manually.
 */
package cn.nr19.mbrowser.frame.diapage.script;

public interface WebScriptRunat {
    public static final int end = 0;
    public static final int start = 1;
    // 手动执行
    public static final int s = 2;
}
