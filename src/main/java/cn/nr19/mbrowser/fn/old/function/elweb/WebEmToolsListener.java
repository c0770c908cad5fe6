/*
 * A callback that delivers an array of code strings and a request to reload.
 */
package cn.nr19.mbrowser.fn.old.function.elweb;

public interface WebEmToolsListener {
    void value(String[] codes) ;
    void reload() ;
}
