/*
 * Callback interface with a no-argument reload and a delivery of string-array values.
 */
package cn.nr19.mbrowser.fun.elweb;

public interface WebEmToolsListener {
    void reload();
    void value(String[] v);
}
